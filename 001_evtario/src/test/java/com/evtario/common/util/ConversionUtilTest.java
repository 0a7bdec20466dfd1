/*
 * Checks ConversionUtil's conversion between dotted IPv4 text and a long, both ways.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConversionUtilTest
{
	@Test
	public void ipAddressAsLongAndBack()
	{
		// 10·16777216 + 1·65536 + 2·256 + 3 = 167838211.
		assertEquals(167838211L, ConversionUtil.ipAddrToLong("10.1.2.3"));
		assertEquals("10.1.2.3", ConversionUtil.longToIPAddr(167838211L));
		// All 32 bits set gives 4294967295, which is past int range and so needs the long.
		assertEquals(4294967295L, ConversionUtil.ipAddrToLong("255.255.255.255"));
		assertEquals("255.255.255.255", ConversionUtil.longToIPAddr(4294967295L));
		assertEquals("0.0.0.0", ConversionUtil.longToIPAddr(0));
	}

	@Test
	public void invalidAddressGivesZero()
	{
		// Text that cannot be parsed as an address gives 0 instead of throwing.
		assertEquals(0, ConversionUtil.ipAddrToLong("[not-an-address"));
	}
}
