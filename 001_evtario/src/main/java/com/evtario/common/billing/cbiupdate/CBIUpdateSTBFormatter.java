/*
 * Converts ids from generic CBI billing vendors into the internal 12-character lowercase hex form
 * by detecting the incoming shape and routing to the matching parser. The vendor-format getters
 * all refuse by throwing ConversionException.
 */
package com.evtario.common.billing.cbiupdate;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.common.billing.BaseSTBFormatter;
import com.evtario.common.billing.ConversionException;
import com.evtario.common.billing.csg.CSGSTBFormatter;

/**
 * <B>CBIUpdateSTBFormatter</B><br>
 * Billing formatter for generic CBI vendors.
 * Identifies the format of a received equipment id string and converts it
 * to the internal equipment id. Conversion to vendor formats is not supported.
 */
public class CBIUpdateSTBFormatter extends BaseSTBFormatter {
	
    public static final String myclass = "CBIUpdateSTBFormatter";
	public static final String VENDOR_NAME = "Generic CBI";
	public CSGSTBFormatter csgFormatter = null;

	public CBIUpdateSTBFormatter() {
		super(VENDOR_NAME);
		// Used only for NAS ids that carry a trailing checksum group.
		csgFormatter = new CSGSTBFormatter();
	}
	
	@Override
	public String getSA(String id) throws ConversionException {
		throw new ConversionException();
	}
	
	@Override
	public String getDAC(String id) throws ConversionException {
		throw new ConversionException();
	}
	
	@Override
	public String getNAS(String id) throws ConversionException {
		throw new ConversionException();	
	}
	
	@Override 
	public String parseEquipmentId(String id) throws ConversionException {
		
		String mymethod = "parseEquipmentId";
		String formattedId = null;
		
		// Unmatched input already throws inside getEquipmentIdType, so the default branch is
		// reached only by INTERNAL, such as a 12-character lowercase hex id containing letters.
		switch (super.getEquipmentIdType(id)) {
			// Removing the colons leaves 12 uppercase hex characters, which parseSA lowercases.
			case SA_WITH_COLONS						: formattedId = super.parseSA(super.stripColons(id));
													  break;
			case SA_NO_COLONS 						: formattedId = super.parseSA(id);
													  break;
			case MOTO_DAC							: formattedId = super.parseDAC(id);
													  break;
			// Dropping the four leading zeros leaves the 16-digit DAC: 13 base digits plus a
			// 3-digit checksum that parseDAC verifies.
			case MOTO_DAC_ZERO_PADDED				: formattedId = super.parseDAC(id.substring(4));
													  break;
			case MOTO_NAS_WITH_CHECKSUM				: formattedId = csgFormatter.parseNAS(id);
													  break;
			case MOTO_NAS_NO_CHECKSUM				: formattedId = super.parseNAS(id);
													  break;
			default									: N2BB_LogClient.instance().error(myclass, mymethod, "Generic CBI STB Formatter recieved an unknown id type from a CBI billing vendor");
													  throw new ConversionException();
		}
		
		return formattedId;
	}
	
}
