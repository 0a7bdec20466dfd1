/*
 * Checks the set-top-box id formatters of four billing vendors. Each vendor's getSA, getDAC and
 * getNAS turn the internal twelve-digit hex id into that vendor's form, and parseEquipmentId must
 * turn every such form back into the same id. The CBI update formatter is only parsed, and it
 * accepts the forms of all the other vendors. Ids that are malformed, forms whose final digit is
 * wrong, and forms of another vendor must raise ConversionException.
 */
package com.evtario.common.billing;

import static org.junit.Assert.*;

import com.evtario.common.billing.cbiupdate.CBIUpdateSTBFormatter;
import com.evtario.common.billing.convergys.ConvergysSTBFormatter;
import com.evtario.common.billing.csg.CSGSTBFormatter;
import com.evtario.common.billing.dst.DSTSTBFormatter;

import org.junit.Test;

public class STBFormatterTest
{
	/**
	 * The internal id in lower-case hex; every round trip must end at exactly this string, case
	 * included.
	 */
	private static final String ID = "001a0000ffff";

	/**
	 * The form is compared first, so a wrong conversion fails on the form rather than on the
	 * parse.
	 */
	private static void assertRoundTrip(BaseSTBFormatter f, String expectedForm, String form) throws Exception
	{
		assertEquals(expectedForm, form);
		assertEquals(ID, f.parseEquipmentId(form));
	}

	private static void assertRefused(BaseSTBFormatter f, String id)
	{
		try {
			f.parseEquipmentId(id);
			// Reached only when parsing did not throw; the message names the vendor and the id.
			fail(f.getVendor() + " parsed " + id);
		} catch (ConversionException expected) {
		}
	}

	@Test
	public void vendorFormsParseBackToTheInternalId() throws Exception
	{
		ConvergysSTBFormatter convergys = new ConvergysSTBFormatter();
		assertRoundTrip(convergys, "00:1A:00:00:FF:FF", convergys.getSA(ID));
		assertRoundTrip(convergys, "0260000065535224", convergys.getDAC(ID));
		assertRoundTrip(convergys, "026-00000-65535", convergys.getNAS(ID));

		CSGSTBFormatter csg = new CSGSTBFormatter();
		assertRoundTrip(csg, "00:1A:00:00:FF:FF", csg.getSA(ID));
		assertRoundTrip(csg, "00000260000065535224", csg.getDAC(ID));
		assertRoundTrip(csg, "026-00000-65535-224", csg.getNAS(ID));

		DSTSTBFormatter dst = new DSTSTBFormatter();
		// DST's SA form is the upper-case id with no colons, unlike the colon-separated SA of the
		// other two vendors.
		assertRoundTrip(dst, "001A0000FFFF", dst.getSA(ID));
		assertRoundTrip(dst, "0260000065535224", dst.getDAC(ID));

		CBIUpdateSTBFormatter cbi = new CBIUpdateSTBFormatter();
		// The form is the assertion message, so a failure names the form the CBI update formatter
		// could not parse.
		for (String form : new String[] {"00:1A:00:00:FF:FF", "001A0000FFFF", "0260000065535224",
				"00000260000065535224", "026-00000-65535", "026-00000-65535-224"})
			assertEquals(form, ID, cbi.parseEquipmentId(form));
	}

	@Test
	public void invalidIdsAndChecksumsAreRefused()
	{
		BaseSTBFormatter csg = new CSGSTBFormatter();
		// An upper-case id, an eleven-digit one and one whose second digit differs: getDAC must
		// refuse each of them.
		for (String bad : new String[] {"001A0000FFFF", "001a0000fff", "011a0000ffff"}) {
			try {
				csg.getDAC(bad);
				fail("converted " + bad);
			} catch (ConversionException expected) {
			}
		}
		try {
			// DST has no NAS form at all, so getNAS fails even for a valid id.
			new DSTSTBFormatter().getNAS(ID);
			fail("DST has no NAS form");
		} catch (ConversionException expected) {
		}
		// Differs from the valid DAC only in its last digit, so the check on that digit is what
		// must refuse it.
		assertRefused(new CBIUpdateSTBFormatter(), "0260000065535225");
		assertRefused(csg, "026-00000-65535-225");
		assertRefused(csg, "not an equipment id");
		assertRefused(new ConvergysSTBFormatter(), "00000260000065535224");
		assertRefused(new DSTSTBFormatter(), "00:1A:00:00:FF:FF");
		assertRefused(new DSTSTBFormatter(), "001A0000FFGH");
	}
}
