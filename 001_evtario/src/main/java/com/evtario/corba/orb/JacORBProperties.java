package com.evtario.corba.orb;

import java.util.Properties;

public class JacORBProperties extends OrbProperties
{
	/**
	 * Returned by extractOrbID when props carry no "ORBid" entry, and by getDefaultOrbID. JacORB
	 * refuses the orb ids "jacorb" and "orb".
	 */
	final String m_defOrbID = "JacORB";
	
	/**
	 * Every set carries jacorb.implname, without which JacORB makes no PERSISTENT POA; it is the
	 * orb id, or the default one.
	 */
	public Properties getProperties()
	{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		props.put("jacorb.implname", m_defOrbID);
		
		return props;
	}
	
	public Properties getProperties(String orbID)
	{
		return replaceOrbID(getProperties(), orbID);
	}
	
	public Properties getProperties(String nameServerRef, String timeout)
	{
		Properties props = getProperties();
		props.put("ORBInitRef.NameService", nameServerRef);
		props.put("jacorb.connection.client.connect_timeout", timeout);
		props.put("jacorb.connection.client.pending_reply_timeout", timeout);
		
		return props;
	}
	
	public Properties getProperties(String nameServerRef,
									String timeout,
									String orbID)
	{
		return replaceOrbID(getProperties(nameServerRef, timeout), orbID);
	}
	
	/**
	 * Changes the given object in place and returns that same instance.
	 */
	public Properties replaceOrbID(Properties props, String orbID)
	{
		props.setProperty("ORBid", orbID);
		props.setProperty("jacorb.implname", orbID);
		
		return props;
	}
	
	public String extractOrbID(Properties props)
	{
		return props.getProperty("ORBid", m_defOrbID);
	}
	
	public String getDefaultOrbID()
	{
		return m_defOrbID;
	}
}
