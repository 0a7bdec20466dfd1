/*
 * Converts IPv4 addresses between dotted-quad strings and their unsigned 32-bit value held in a
 * long, and logs entry, result and exit through the shared log client.
 */
package com.evtario.common.util;

import com.evtario.LogModule.N2BB_LogClient;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class provides a set of static methods to handle data type 
 * conversion.
 */
public class ConversionUtil
{
	static final String myclass = "ConversionUtil";
	
	public static String longToIPAddr(long longValue)
	{
		String mymethod = "longToIPAddr";
		N2BB_LogClient.instance().LogMethodEntry(myclass, mymethod, ""+longValue);
		int indx01 = 0;
		int indx02 = 8;
		byte[] byteArray = new byte[4];

		String binaryString=Long.toBinaryString(longValue);
		String mask="0000000000000000000000000000000000000000000000000000000000000000";

		// Left-pads the binary string with zeros to 32 digits. For example, 16909060 has 25 binary
		// digits and gets 7 zeros, and the four 8-digit slices then give 1.2.3.4. A negative value
		// or one above 2^32-1 has more than 32 digits, which makes the substring bounds invalid,
		// so the call throws.
		binaryString=mask.substring(32,64-binaryString.length())+binaryString;	
		 
		for(int i=0; i<4; i++)
		{
			byteArray[i]=(byte)Short.parseShort(binaryString.substring(indx01,indx02),2);
			indx01+=8; indx02+=8;
		}
		String ipAddr = "";
		
		try
		{
			InetAddress ia = InetAddress.getByAddress(byteArray);
			ipAddr = (ia.getHostAddress());
			N2BB_LogClient.instance().debug(myclass, mymethod, "IPAddress: "+ ipAddr);
		}
		catch(UnknownHostException e)
		{
			N2BB_LogClient.instance().debug(myclass, mymethod, "unexpected exception caught in InetAddress class "+ e.getMessage());
		}
		finally
		{
			N2BB_LogClient.instance().LogMethodExit(myclass, mymethod, ""+longValue);
			// Because the return is inside finally, the exit is always logged, and the empty
			// string is returned if the lookup fails.
			return ipAddr;
		}
		
	}
	//----------------------------------------------------------------------------

	/**
	  Converts an IP address string into a long value.

	  @param ipAddr String IP address to be converted

	  @return long representation of IP address, or 0 if the string is invalid
	*/
	public static long ipAddrToLong(String ipAddr)
	{
	   String mymethod = "ipAddrToLong";
	   N2BB_LogClient.instance().LogMethodEntry(myclass, mymethod, ""+ipAddr);
	   
	   byte[] temp_addr={0, 0, 0, 0};
		
		try
		{
	       	InetAddress temp_ia = InetAddress.getByName(ipAddr);
			temp_addr = temp_ia.getAddress();
		}
		catch (Exception e)
		{
			N2BB_LogClient.instance().debug(myclass, mymethod, "Invalid IPAddr string: " + ipAddr + " ,returning 0");
			return 0;
		}
		long inet_address = 0;
		inet_address = (long)(temp_addr[0]&0xff)<<24;
		inet_address += (long)(temp_addr[1]&0xff)<<16;
		inet_address += (long)(temp_addr[2]&0xff)<<8;
		inet_address += (long)(temp_addr[3]&0xff);
		N2BB_LogClient.instance().debug(myclass, mymethod, "IPAddress as long: " + inet_address);
		N2BB_LogClient.instance().LogMethodExit(myclass, mymethod, ""+ipAddr);
		return (inet_address);
	}
}
