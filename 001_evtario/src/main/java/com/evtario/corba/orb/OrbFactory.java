package com.evtario.corba.orb;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

public class OrbFactory
{
	protected ORB orb = null;
	
	public static OrbFactory getOrbFactory(String orbname)
	{
		OrbFactory of = null;
		
		// Example: "ORBacus" loads com.evtario.corba.orb.ORBacusFactory, which needs a public
		// no-argument constructor. Returns null if the class is missing or cannot be instantiated.
		String name = "com.evtario.corba.orb." + orbname + "Factory";
		try
		{
			Class c = Class.forName(name);
			of = (OrbFactory)c.newInstance();
		}
		catch (ClassNotFoundException cnf) { }
		catch (InstantiationException ie) { }
		catch (IllegalAccessException ia) { }
		
		return of;
	}
	
	public ORB createOrb(String[] args, Properties props)
	{
		orb = ORB.init(args, props);
		return orb;
	}

	public void destroyOrb(ORB orb)
	{
		orb.destroy();
	}

	public OrbManager createOrbManager(String[] args, Properties props) throws InvalidName
	{
		// The new ORB replaces this.orb and becomes the OrbManager singleton's ORB; init destroys
		// the previous singleton's ORB.
		orb = createOrb(args, props);
		return OrbManager.init(orb);
	}

	public void destroyOrbManager(OrbManager orbManager)
	{
		OrbManager.destroy();
	}
}
