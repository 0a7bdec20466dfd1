package com.evtario.common.billing;

/**
 * <B>ConversionException</B><br>
 * Thrown if an error occurs during equipment id conversion between internal
 * equipment id format and vendor format.
 */
public class ConversionException extends Exception {

	/**
	 * This carries no message or cause, so any context exists only in what was logged before the
	 * throw.
	 */
	public ConversionException() {
		super();
	}
	
}
