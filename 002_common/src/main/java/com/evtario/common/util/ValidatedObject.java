package com.evtario.common.util;

/**
 * An object that can tell whether the data it holds is good.
 */
public interface ValidatedObject
{
	/**
	 * @return true if the data is good
	 */
	boolean validate();
}
