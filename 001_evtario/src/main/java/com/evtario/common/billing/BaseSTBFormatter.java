package com.evtario.common.billing;

import com.evtario.LogModule.N2BB_LogClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <B>BaseSTBFormatter</B><br>
 * Abstract base class for vendors that provide SA, DAC, and NAS format ids.
 **/
public abstract class BaseSTBFormatter {

	public static final String myclass = "BaseSTBFormatter";
	
	public static final int HEX = 16;
	public static final int BYTE4_OUTGOING_LEN = 3;
	public static final int BYTE3210_OUTGOING_LEN = 10;
	public static final int BYTE4_INCOMING_LEN = 2;
	public static final int BYTE3210_INCOMING_LEN = 8;
	public static final int CHECKSUM_LEN = 3;
	
	public String vendorName = null;
	
	public BaseSTBFormatter(String vendorName) {
		this.vendorName = vendorName;
		// This fills the static table that all instances share. Each construction rebuilds it with
		// identical values.
		gen_crc_table();
	}		
	
	/**
	 * @return The vendor name for which this object formats to and from.
	 */
	public String getVendor() {
		return this.vendorName;
	}
	
	/**
	 * @param id Internal Equipment ID.
	 * @return Equipment ID in format expected by subclass.
	 */
	public String getSA(String id) 
	throws ConversionException {
		String mymethod = "getSA";
		// Only 12-character lowercase hex ids pass. The SA form is the same value uppercased.
		if (!validateInternalId(id)) throw new ConversionException();
		String formattedId = id.toUpperCase();
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted equipment id: " + id + " to base SA equipment id: " + formattedId);
		return formattedId;
	}
	
	/**
	 * Convert an internal equipment id to a Moto DAC id.
	 * @param id Internal Equipment ID.
	 * @return Base Moto string followed by its checksum. 
	 * @throws ConversionException
	 */
	public String getDAC(String id) 
	throws ConversionException {
		String mymethod = "getDAC";
		if (!validateInternalId(id)) throw new ConversionException();
		// Thirteen decimal digits plus a 3-digit checksum make the 16-digit DAC form.
		String formattedId = getBaseMoto(id) + getMotoChecksum(id);
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted equipment id: " + id + " to base Moto DAC equipment id: " + formattedId);
		return formattedId;
	}
	
	/**
	 * Convert an internal equipment id to a Moto NAS id.
	 * @param id Internal Equipment ID.
	 * @return Base Moto string with dashes.
	 * @throws ConversionException
	 */
	public String getNAS(String id) 
	throws ConversionException {
		String mymethod = "getNAS";
		if (!validateInternalId(id)) throw new ConversionException();
		// The NAS form is the same 13 digits with dashes and no checksum, 15 characters in all.
		String formattedId = addDashes(getBaseMoto(id));
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted equipment id: " + id + " to base Moto NAS equipment id: " + formattedId);
		return formattedId;
	}
	
	/**
	 * @param macAddr Internal Equipment ID
	 * @return Checksum for the Moto ID as a three digit string.
	 */
	
	protected String getMotoChecksum(String macAddr) {
		String mymethod = "getMotoChecksum";
		byte tempMacAddr[] = stringToByteArray(macAddr);
		// The CRC covers bytes 1 to 5 only. Byte 0 is skipped, and getBaseMoto requires it to be
		// 00.
		int calc_crc = update_crc(tempMacAddr, 1, tempMacAddr.length - 1);
		String crcStr = crcToString(calc_crc);
		N2BB_LogClient.instance().debug(myclass, mymethod, "Calculated id checksum of: " + crcStr + " from Moto equipment id: " + macAddr);
		return crcStr;
	}
	
	/**
	 * @return First 13 characters of a Motorola ID.
	 * @param id Internal equipment id. 
	 */
	protected String getBaseMoto(String id) 
	throws ConversionException {
		
		String mymethod = "getBaseMoto";
		
		String formattedId = null;
		
		if (!id.substring(0,2).equals("00")) {
			N2BB_LogClient.instance().debug(myclass, mymethod, "Internal equipment id: " + id + " is not valid. all Moto ids must start with '00'");
			throw new ConversionException();
		}
		
		// Byte 4 becomes up to 3 decimal digits (max 255) and bytes 3 to 0 up to 10 (max
		// 4294967295), each left-padded with zeros. For example, 001a0000ffff gives 026 and
		// 0000065535, so 0260000065535.
		String byte4 = Long.toString(Long.parseLong(id.substring(2, 4), HEX));
		String byte3210 = Long.toString(Long.parseLong(id.substring(4), HEX));
		
		if (byte4.length() != BYTE4_OUTGOING_LEN) byte4 = padWithZeros(byte4, BYTE4_OUTGOING_LEN);
		if (byte3210.length() != BYTE3210_OUTGOING_LEN) byte3210 = padWithZeros(byte3210, BYTE3210_OUTGOING_LEN);
		
		formattedId = byte4 + byte3210;
		
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted internal equipment id: " + id + " to base Moto equipment id: " + formattedId);
		
		return formattedId;
	}
	
	/**
	 * Validates an internal equipment id.
	 * @param id string to validate.
	 * @return True / False
	 */
	protected boolean validateInternalId(String id) {
		// find() alone would accept a match inside a longer string. The length check against this
		// fixed-width pattern makes it a whole-string match. Uppercase hex fails.
		Pattern p = Pattern.compile(EquipmentIdPattern.INTERNAL.regex());
		Matcher m = p.matcher(id);
		return ( ((m.find()) && (id.length() == EquipmentIdPattern.INTERNAL.length())) ? true : false );
	}
	
	/**
	 * @param id 13 character base Motorola id.
	 * @return 15 character NAS style Moto id.
	 */
	protected String addDashes(String id) {
		StringBuilder formattedId = new StringBuilder(id);
		// The second index counts the first dash, so 0260000065535 becomes 026-00000-65535.
		formattedId.insert(3, "-");
		formattedId.insert(9, "-");
		return formattedId.toString();
	}
	
	protected String addColons(String id) {
		// Each index counts the colons already inserted, so 001a0000ffff becomes
		// 00:1a:00:00:ff:ff.
		StringBuilder formattedId = new StringBuilder(id);
		formattedId.insert(2, ":");
		formattedId.insert(5, ":");
		formattedId.insert(8, ":");
		formattedId.insert(11, ":");
		formattedId.insert(14, ":");
		return formattedId.toString();
	}
	
	/**
	 * @param id 
	 * @return Internal equipment id.
	 */
	public abstract String parseEquipmentId(String id) 
	throws ConversionException;
	
	/**
	 * Parse an SA number. 
	 * @param id ID to parse.
	 * @return ID in lower case. 
	 */
	public String parseSA(String id) {
		String mymethod = "parseSA";
		// No validation happens here; the input is only lowercased.
		String formattedId = id.toLowerCase();
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted SA equipment id: " + id + " to internal equipment id: " + formattedId);
		return formattedId;
	}
	
	/**
	 * Parse a Moto DAC Number.
	 * @param id DAC to parse.
	 * @return Internal equipment id if the checksum matches.
	 * @throws ConversionException
	 */
	public String parseDAC(String id) 
	throws ConversionException {
		String mymethod = "parseDAC";
		
		// Characters 13 to 15 of a 16-digit DAC are the checksum. A shorter id throws
		// StringIndexOutOfBoundsException rather than ConversionException.
		String checksum = id.substring(13);
		String formattedId = parseBaseMoto(stripChecksum(id));
		
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted Moto DAC equipment id: " + id + " to internal equipment id: " + formattedId);

		// The checksum is recomputed from the recovered internal id and compared as a 3-digit
		// string.
		if (checkChecksum(formattedId, checksum))
			return formattedId;
		else {
			N2BB_LogClient.instance().error(myclass, mymethod, "Invalid checksum: " + checksum + " for equipment id: " + formattedId);
			throw new ConversionException();
		}
		
	}
	
	/**
	 * Parse a Moto NAS Number.
	 * @param id String to parse.
	 * @return Converted ID
	 * @throws ConversionException
	 */
	public String parseNAS(String id) 
	throws ConversionException {
		String mymethod = "parseNAS";
		// NAS ids carry no checksum, so none is checked.
		String formattedId = parseBaseMoto(stripDashes(id));
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted Moto NAS equipment id: " + id + " to internal equipment id: " + formattedId);
		return formattedId;
	}
	
	/**
	 * Determines which of the enumerated equipment id types is passed by matching the regex.
	 * @param id String or equipment to check.
	 * @return EquipmentIDPattern
	 * @throws ConversionException
	 */
	public EquipmentIdPattern getEquipmentIdType(String id) 
	throws ConversionException {
		
		String mymethod = "getEquipmentIdType";
		
		// Patterns are tried in declaration order and the first hit wins. A 12-digit all-numeric
		// id is typed SA_NO_COLONS, never INTERNAL.
		for (EquipmentIdPattern pattern: EquipmentIdPattern.values()) {
			
			Pattern p = Pattern.compile(pattern.regex());
			Matcher m = p.matcher(id);
			
			if ( (m.find()) && (pattern.length() == id.length()) )
				return pattern;
		
		}
		
		N2BB_LogClient.instance().error(myclass, mymethod, "Invalid Equipment ID received - ID: " + id + " not matched by any regex for known Equipment ID types");
		throw new ConversionException();
		
	}
	
	/**
	 * Convert a base Moto equipment id to an internal one. 
	 * @param id string to convert.
	 * @return internal equipment id. 
	 */
	protected String parseBaseMoto(String id) {
		String mymethod = "parseBaseMotoId";
		String formattedId = null;
		// This reverses getBaseMoto: the first 3 digits become 2 lowercase hex characters and the
		// rest become 8. For example, 0260000065535 gives 001a0000ffff. Values over 255 or
		// 4294967295 give longer hex, and padding does not cut it.
		String byte4 = Long.toHexString(Long.parseLong(id.substring(0, BYTE4_INCOMING_LEN + 1)));
		String byte3210 = Long.toHexString(Long.parseLong(id.substring(BYTE4_INCOMING_LEN + 1)));
		if (byte4.length() != BYTE4_INCOMING_LEN) byte4 = padWithZeros(byte4, BYTE4_INCOMING_LEN);
		if (byte3210.length() != BYTE3210_INCOMING_LEN) byte3210 = padWithZeros(byte3210, BYTE3210_INCOMING_LEN);
		formattedId = "00" + byte4 + byte3210;	
		N2BB_LogClient.instance().debug(myclass, mymethod, "Converted base Moto equipment id: " + id + " to internal equipment id: " + formattedId);
		return formattedId;
	}
	
	/**
	 * @param id Internal equipment id.
	 * @param checksum Three digit CRC string.
	 * @return true / false
	 */
	protected boolean checkChecksum(String id, String checksum) {
		return getMotoChecksum(id).equals(checksum);
	}
	
	/**
	 * @param id string to strip colons out of.
	 */
	protected String stripColons(String id) {
		return id.replaceAll(":", "");
	}
	
	/**
	 * @param id string to strip dashes out of.
	 */
	protected String stripDashes(String id) {
		return id.replaceAll("-", "");
	}
	
	/**
	 * @param id string to strip checksum off of.
	 */
	protected String stripChecksum(String id) {
		return id.substring(0, 13);
	}
	
	/**
	 * Pads on the left only. A string already at or over padLength comes back unchanged.
	 */
	protected String padWithZeros(String id, int padLength) {
		
		StringBuilder formattedId = new StringBuilder();
		
		for (int i = 0; i < padLength - id.length(); i++)
			formattedId.append("0");
			
		formattedId.append(id);
		return formattedId.toString();
	}
	
	//********** CRC-8 Generator **********
	//
	// Computes an 8-bit CRC using 9B hex as the polynomial,
	// starting from FF hex.
	//
	
	protected final byte INIT_VALUE = (byte) 0xFF;	
	protected static final byte POLYNOMIAL = (byte) 0x9B;
	protected static byte [] crc_table = new byte[256];	// CRC lookup table array
	
	/**
	 * Entry i is the CRC of byte value i, shifted most significant bit first. The 0xFF masks drop
	 * bits above 8, including the sign extension of negative bytes and of POLYNOMIAL.
	 */
	protected static void gen_crc_table () {
		// generate a 256 entry crc lookup table
		for ( int i=0; i<256; i++ )
			{
			byte crc_accum = (byte)(i & 0xFF);
			int temp_crc = crc_accum;

			for ( int j=0; j<8; j++ )
				{
				if ( (temp_crc & 0x80) == 0x80 )
					{
					temp_crc <<= 1;
					temp_crc ^= POLYNOMIAL;
					temp_crc &= 0xFF;}
				else
					{
					temp_crc <<= 1;}
				}
			crc_accum = (byte)(temp_crc & 0xFF);
			crc_table[i] = crc_accum;
			}
	}
	
	protected int update_crc ( byte[] data_blk, int offset, int data_blk_size )
	{
		// Update the CRC on the data block one byte at a time.
		// This version of the CRC routine uses a lookup table
		// which was generated using the gen_crc_table() routine
		// above.
		int crc_accum = INIT_VALUE;

		// INIT_VALUE widens to -1, but the & 0xFF makes the first step use 0xFF. With a size of 0
		// the loop is skipped and -1 is returned.
		for ( int j=0; j<data_blk_size; j++ )
		{
			int i = (crc_accum ^ data_blk[offset + j]) & 0xFF;
			crc_accum = crc_table[i]&0xFF;
	    }
		return crc_accum;
	}
	
	/**
	 * Reads length/2 hex pairs into a fixed 6-byte array. A 12-character id fills it, a shorter
	 * one leaves trailing zeros, and one longer than 12 throws ArrayIndexOutOfBoundsException. An
	 * odd last character is ignored.
	 */
	protected static byte[] stringToByteArray(String macAddr) {
		byte macBytes[] = new byte[6];
		int size = macAddr.length()/2;
		int start = 0;
		int i = 0;
		while( i < size ) {
			macBytes[i] = (byte)Long.parseLong(macAddr.substring( start, start+2 ), HEX);
			start+=2;
			i++;
		}
		return macBytes;
	}
	
	/**
	 * Convert a CRC value into a zero-padded string of three digits.
	 * @param crc
	 */
	protected String crcToString(int crc){
		// The CRC is 0 to 255, so this always yields 3 digits; for example, 7 becomes 007.
		return (crc < 100 ? "0" : "") + (crc < 10 ? "0" : "") + crc;
	}
}
