package com.evtario.corba.orb;

/**
 * The OrbFactory that getOrbFactory("JacORB") loads.
 */
public class JacORBFactory extends OrbFactory
{
}
