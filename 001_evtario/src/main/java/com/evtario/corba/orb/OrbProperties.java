/*
 * Declares the ORB-specific property builders and loads one by type name at run time. Callers get
 * an instance from getInstance and then build properties from it.
 */
package com.evtario.corba.orb;

import java.util.Properties;

public abstract class OrbProperties
{
  static final String JACORB = "JacORB";
  static final String ORBACUS = "ORBacus";

  /**
   * Example: "ORBacus" loads com.evtario.corba.orb.ORBacusProperties through its public no-argument
   * constructor. Returns null if the class is missing or cannot be instantiated.
   */
  public static OrbProperties getInstance(String orbType)
  {
    OrbProperties op = null;

    // Example: JACORB gives com.evtario.corba.orb.JacORBProperties.
    String name = "com.evtario.corba.orb." + orbType + "Properties";
    try
    {
      Class c = Class.forName(name);
      // A loaded class that does not extend OrbProperties throws ClassCastException here, which is
      // not caught.
      op = (OrbProperties)c.newInstance();
    } 
    catch (ClassNotFoundException cnf) { } 
    catch (InstantiationException ie) { } 
    catch (IllegalAccessException ia) { }

    return op;
  }

  public abstract Properties getProperties();

  public abstract Properties getProperties(String orbID);

  public abstract Properties getProperties(String nameServerRef, String timeout);

  public abstract Properties getProperties(String nameServerRef, String timeout, String orbID);

  public abstract Properties replaceOrbID(Properties props, String orbID);

  public abstract String extractOrbID(Properties props);
  
  public abstract String getDefaultOrbID();
}
