package com.evtario.corba.orb;

/**
 * The OrbFactory that getOrbFactory("ORBacus") loads.
 */
public class ORBacusFactory extends OrbFactory
{
}
