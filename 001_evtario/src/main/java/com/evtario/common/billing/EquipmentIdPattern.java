/*
 * Pairs each received equipment id shape with a regex and its exact length; the shown callers use
 * an unanchored find() plus a length check, so declaration order decides ties.
 */
package com.evtario.common.billing;

/**
 * <B>EquipmentIdPattern</B><br>
 * Enumerated constants used to describe possible types of received equipment ids.
 **/
public enum EquipmentIdPattern {
	SA_WITH_COLONS						("[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}", 17),
	SA_NO_COLONS 						("[0-9A-F]{12}", 12),
	MOTO_DAC							("\\d{16}", 16),
	MOTO_DAC_ZERO_PADDED				("0000\\d{16}", 20),
	MOTO_NAS_NO_CHECKSUM				("\\d{3}-\\d{5}-\\d{5}", 15),
	MOTO_NAS_WITH_CHECKSUM				("\\d{3}-\\d{5}-\\d{5}-\\d{3}", 19),
	/**
	 * An all-digit 12-character id also fits SA_NO_COLONS, which is declared earlier and wins.
	 */
	INTERNAL							("[0-9a-f]{12}", 12);
	
	private final String regex;
	private final int length;
	
	EquipmentIdPattern(String regex, int length) {
		this.regex = regex;
		this.length = length;
	}
	
	public String regex() {
		return regex;
	}
	
	public int length() {
		return length;
	}
}
