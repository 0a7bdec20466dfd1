/*
 * Sends a file through EncryptedKeyBlock's "name | contents" text and back unchanged, and checks
 * that stringToFile writes only inside the folder it is given.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptedKeyBlockTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileToStringThenStringToFileGivesTheSameFile() throws Exception
	{
		File in = tmp.newFile("key.xml");
		Files.write(in.toPath(), "<key>a|b</key>\n".getBytes());
		String block = EncryptedKeyBlock.fileToString(in);
		// Only the first " | " splits the name from the content, so the "|" inside the XML stays
		// in the content.
		assertEquals("key.xml | <key>a|b</key>\n", block);

		File out = EncryptedKeyBlock.stringToFile(block, tmp.newFolder("out").getPath());
		assertEquals(new File(tmp.getRoot(), "out/key.xml"), out);
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void namesOutsideTheTargetFolderAreRefused() throws Exception
	{
		String dest = tmp.newFolder("out").getPath();
		// A parent-folder name, a block without a separator and an empty block must each raise
		// IOException. The check after the loop confirms that nothing was written one level up.
		for (String block : new String[] {"../x | data", "no name separator", ""}) {
			try {
				EncryptedKeyBlock.stringToFile(block, dest);
				fail("accepted " + block);
			} catch (IOException expected) {
			}
		}
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}
