/*
 * Builds the java.util.Properties handed to ORB initialization so that the ORBacus ORB and ORB
 * singleton classes are selected. Each getProperties overload returns a new object, and the longer
 * overloads add an ORB id, a NameService initial reference or a timeout. replaceOrbID and
 * extractOrbID write and read the same id key that those overloads set.
 */
package com.evtario.corba.orb;

import java.util.Properties;

public class ORBacusProperties extends OrbProperties
{
	/**
	 * Returned by extractOrbID when props has no id key, and by getDefaultOrbID.
	 */
	final String m_defOrbID = "orbacus";
	
	public Properties getProperties()
	{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.ooc.CORBA.ORBSingleton");
		
		return props;
	}
	
	public Properties getProperties(String orbID)
	{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.ooc.CORBA.ORBSingleton");
		// Properties.put rejects null, so a null orbID throws NullPointerException.
		props.put("ooc.orb.id.property", orbID);
		
		return props;
	}
	
	public Properties getProperties(String nameServerRef, String timeout)
	{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.ooc.CORBA.ORBSingleton");
		props.put("ORBInitRef.NameService", nameServerRef);
		// One timeout string sets all three timeout policy keys.
		props.put("ooc.orb.policy.timeout", timeout);
		props.put("ooc.orb.policy.connect_timeout", timeout);
		props.put("ooc.orb.policy.request_timeout", timeout);
		
		return props;
	}
	
	public Properties getProperties(String nameServerRef,
									String timeout,
									String orbID)
	{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.ooc.CORBA.ORBSingleton");
		props.put("ORBInitRef.NameService", nameServerRef);
		props.put("ooc.orb.policy.timeout", timeout);
		props.put("ooc.orb.policy.connect_timeout", timeout);
		props.put("ooc.orb.policy.request_timeout", timeout);
		props.put("ooc.orb.id.property", orbID);
		
		return props;
	}
	
	public Properties replaceOrbID(Properties props, String orbID)
	{
		// Changes the caller's object in place and overwrites any earlier id.
		props.setProperty("ooc.orb.id.property", orbID);
		
		return props;
	}
	
	public String extractOrbID(Properties props)
	{
		// With no id key, the result is "orbacus".
		return props.getProperty("ooc.orb.id.property", m_defOrbID);
	}
	
	public String getDefaultOrbID()
	{
		return m_defOrbID;
	}
}
