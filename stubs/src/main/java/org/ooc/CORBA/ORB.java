/*
 * Stand-in for the ORBacus ORB class (org.ooc.CORBA.ORB), which cannot be had here. ORB.init
 * creates it from ORBacusProperties and calls set_parameters, where it creates a JacORB ORB from
 * the same arguments and properties (orb id from "ooc.orb.id.property", also given as
 * jacorb.implname) and hands on to it the calls the project makes on an ORB:
 * resolve_initial_references, string_to_object and destroy.
 */
package org.ooc.CORBA;

import java.util.Properties;

import org.omg.CORBA.ORBPackage.InvalidName;

public class ORB extends org.jacorb.orb.ORBSingleton
{
	private org.omg.CORBA.ORB m_orb = null;

	protected void set_parameters(String[] args, Properties props)
	{
		Properties jacorbProps = new Properties();
		if (props != null)
			jacorbProps.putAll(props);
		jacorbProps.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		jacorbProps.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		String orbID = jacorbProps.getProperty("ooc.orb.id.property");
		if (orbID != null)
		{
			jacorbProps.setProperty("ORBid", orbID);
			jacorbProps.setProperty("jacorb.implname", orbID);
		}
		m_orb = org.omg.CORBA.ORB.init(args, jacorbProps);
	}

	public org.omg.CORBA.Object resolve_initial_references(String identifier) throws InvalidName
	{
		return m_orb.resolve_initial_references(identifier);
	}

	public org.omg.CORBA.Object string_to_object(String str)
	{
		return m_orb.string_to_object(str);
	}

	public void destroy()
	{
		m_orb.destroy();
	}
}
