/*
 * Checks that 5000 keys made one after another by UniqueKey.genUniqueKey are all different.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UniqueKeyTest
{
	@Test
	public void keysMadeInARowAreDistinct()
	{
		Set<String> keys = new HashSet<>();
		// Set.add returns false on a repeat, so any duplicate fails here.
		for (int i = 0; i < 5000; i++)
			assertTrue(keys.add(UniqueKey.genUniqueKey()));
	}
}
