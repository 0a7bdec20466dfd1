/*
 * Stand-in for org.omg.PortableServer.ServantLocatorPOA, which JacORB's OMG API jar lacks. The
 * served jars that hold one repeat JacORB's whole org.omg API, and their _this() gives a remote
 * reference that JacORB's ServantLocatorHelper.narrow refuses. This one is a local servant
 * locator: _this() returns the locator itself, so poa.set_servant_manager(locator._this()) works
 * under JacORB. Subclasses supply preinvoke and postinvoke.
 */
package org.omg.PortableServer;

public abstract class ServantLocatorPOA extends _ServantLocatorLocalBase
{
	public ServantLocator _this()
	{
		return this;
	}
}
