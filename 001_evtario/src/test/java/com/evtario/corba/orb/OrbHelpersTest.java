/*
 * Starts a JacORB naming server as a separate Java process, waits until its port accepts
 * connections and points client ORBs at it, then checks per-vendor ORB properties, OrbUtility's
 * cache of accessories, OrbAccessory and OrbManager naming and POA calls, and OrbFactory for each
 * vendor. Tests run in name order. stopNameServer clears the system properties, kills the process
 * and deletes its database directory and log.
 */
package com.evtario.corba.orb;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocatorPOA;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * OrbProperties, OrbUtility, OrbAccessory, OrbManager and OrbFactory, against a JacORB naming
 * server started on 127.0.0.1 with a free port and a fresh db_dir. Client ORBs find it through the
 * ORBInitRef.NameService system property. OrbManager is one shared instance whose init destroys
 * the previous ORB, so the manager test runs before the factory test, which ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrbHelpersTest
{
	private static Process nameServer;
	private static File dbDir;
	private static String nameServiceRef;

	@BeforeClass
	public static void startNameServer() throws Exception
	{
		// A free port is found by opening and closing a server socket; the naming server is then
		// started on it.
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		dbDir = Files.createTempDirectory("ns").toFile();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Same JVM and class path as the test, with address, port and database directory passed as
		// system properties; all output goes to a log file beside the directory.
		nameServer = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-DOAIAddr=127.0.0.1", "-DOAPort=" + port, "-Djacorb.naming.db_dir=" + dbDir,
				"org.jacorb.naming.NameServer").redirectErrorStream(true)
				.redirectOutput(new File(dbDir.getParentFile(), dbDir.getName() + ".log")).start();
		// Polls for up to 30 seconds; if the process exits first, the wait ends at once with a
		// failure.
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
				break;
			} catch (Exception notYet) {
				assertTrue("naming server did not start", System.currentTimeMillis() < deadline && nameServer.isAlive());
				Thread.sleep(200);
			}
		}
		nameServiceRef = "corbaloc::127.0.0.1:" + port + "/NameService";
		System.setProperty("OAIAddr", "127.0.0.1");
		System.setProperty("ORBInitRef.NameService", nameServiceRef);
	}

	@AfterClass
	public static void stopNameServer() throws Exception
	{
		System.clearProperty("OAIAddr");
		System.clearProperty("ORBInitRef.NameService");
		nameServer.destroy();
		nameServer.waitFor();
		// The directory must be emptied before delete can remove it.
		for (File f : dbDir.listFiles())
			f.delete();
		dbDir.delete();
		new File(dbDir.getParentFile(), dbDir.getName() + ".log").delete();
	}

	/**
	 * An ORB without a NameService InitRef, whose DEFAULTNAMESERVICE reference reaches the naming
	 * server of this test.
	 */
	public static class NoInitRefOrb extends org.ooc.CORBA.ORB
	{
		/**
		 * Refusing NameService forces OrbAccessory onto its DEFAULTNAMESERVICE fallback.
		 */
		public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName
		{
			if (id.equals("NameService"))
				throw new InvalidName();
			return super.resolve_initial_references(id);
		}

		public org.omg.CORBA.Object string_to_object(String str)
		{
			// Only the DEFAULTNAMESERVICE string is swapped for this test's naming server
			// reference; any other string passes through unchanged.
			return super.string_to_object(str.equals(OrbAccessory.DEFAULTNAMESERVICE) ? nameServiceRef : str);
		}
	}

	/**
	 * Builds a name with one component per id and an empty kind.
	 */
	private static NameComponent[] name(String... ids)
	{
		NameComponent[] nc = new NameComponent[ids.length];
		for (int i = 0; i < ids.length; i++)
			nc[i] = new NameComponent(ids[i], "");
		return nc;
	}

	@Test
	public void orbPropertiesPerVendor()
	{
		// getInstance picks the properties class by vendor name and gives null for an unknown one.
		OrbProperties jacorb = OrbProperties.getInstance("JacORB");
		Properties p = jacorb.getProperties("corbaloc::127.0.0.1:1/NameService", "5000", "Billing");
		assertEquals("org.jacorb.orb.ORB", p.getProperty("org.omg.CORBA.ORBClass"));
		assertEquals("corbaloc::127.0.0.1:1/NameService", p.getProperty("ORBInitRef.NameService"));
		assertEquals("5000", p.getProperty("jacorb.connection.client.connect_timeout"));
		assertEquals("Billing", jacorb.extractOrbID(p));
		// The orb id is also written as jacorb.implname.
		assertEquals("Billing", p.getProperty("jacorb.implname"));
		// replaceOrbID changes p itself, so p now carries Other.
		assertEquals("Other", jacorb.extractOrbID(jacorb.replaceOrbID(p, "Other")));
		assertEquals("JacORB", jacorb.extractOrbID(jacorb.getProperties()));
		assertEquals("JacORB", jacorb.getDefaultOrbID());

		OrbProperties orbacus = OrbProperties.getInstance("ORBacus");
		p = orbacus.getProperties("corbaloc::127.0.0.1:1/NameService", "5000", "Billing");
		assertEquals("org.ooc.CORBA.ORB", p.getProperty("org.omg.CORBA.ORBClass"));
		assertEquals("5000", p.getProperty("ooc.orb.policy.request_timeout"));
		assertEquals("Billing", orbacus.extractOrbID(p));
		// ORBacus's default orb id is orbacus.
		assertEquals("orbacus", orbacus.extractOrbID(orbacus.getProperties()));
		assertNull(OrbProperties.getInstance("NoSuchVendor"));
	}

	@Test
	public void orbUtilityCachesOneAccessoryPerOrbId()
	{
		OrbUtility ou = OrbUtility.instance();
		// The default accessory must reach the naming server.
		OrbAccessory def = ou.getOrb();
		assertNotNull(def.getNamingContext());
		// The vendor alone, an empty orb id and empty args all give the same cached default
		// accessory.
		assertSame(def, ou.getOrb("JacORB"));
		assertSame(def, ou.getOrb("JacORB", ""));
		assertSame(def, ou.getOrb("JacORB", new String[0]));

		// A named orb id gets its own accessory, found again by the id alone or by properties made
		// for that id.
		OrbAccessory named = ou.getOrb("JacORB", "UtilityTest", new String[0]);
		assertNotSame(def, named);
		assertSame(named, ou.getOrb("JacORB", "UtilityTest"));
		assertSame(named, ou.getOrb("JacORB", OrbProperties.getInstance("JacORB").getProperties("UtilityTest")));

		// ORBacus runs on its stand-in, which hands the work on to JacORB.
		OrbAccessory orbacus = ou.getOrb("ORBacus");
		assertNotNull(orbacus.getNamingContext());
		assertSame(orbacus, ou.getOrb("ORBacus", "orbacus"));
		// Each accessory's ORB is destroyed before the next test.
		for (OrbAccessory oa : new OrbAccessory[] {def, named, orbacus})
			oa.destroy();
	}

	@Test
	public void orbAccessoryNamingCalls() throws Exception
	{
		// An accessory built directly on an ORB of its own, outside OrbUtility's cache.
		OrbAccessory oa = new OrbAccessory("AccessoryTest",
				ORB.init(new String[0], OrbProperties.getInstance("JacORB").getProperties("AccessoryTest")));
		org.omg.CORBA.Object obj = oa.getRootNamingContextExt();
		try {
			// The database directory is fresh, so binding this three-level name must create the
			// two missing contexts on the way; the root naming context itself serves as the object
			// bound.
			oa.bindObject(name("accessory", "deep", "root"), obj);
			assertTrue(obj._is_equivalent(oa.resolveObject(name("accessory", "deep", "root"))));
			oa.deleteObjectBinding(name("accessory", "deep", "root"));
			try {
				// After the delete, resolving the name must throw NotFound.
				oa.resolveObject(name("accessory", "deep", "root"));
				fail("binding still there");
			} catch (NotFound expected) {
			}

			String[] path = {"AccessoryFactories", "PackageFactory"};
			assertNotNull(oa.createNamingContext(path));
			// A path with nothing bound gives null rather than an exception.
			assertNull(oa.getFactoryObject(path));
			oa.bindFactoryObject(path, obj);
			assertTrue(obj._is_equivalent(oa.getFactoryObject(path)));
			oa.unbindFactoryObject(path);
			assertNull(oa.getFactoryObject(path));

			// A three-level path and a one-level path bound at the root context.
			for (String[] p : new String[][] {{"AccessoryDeep", "Level2", "DeepFactory"}, {"RootFactory"}}) {
				oa.bindFactoryObject(p, obj);
				assertTrue(obj._is_equivalent(oa.getFactoryObject(p)));
				oa.unbindFactoryObject(p);
			}
		} finally {
			oa.destroy();
		}
		// After destroy the bind must throw rather than report success.
		try {
			oa.bindFactoryObject(new String[] {"AccessoryFactories", "PackageFactory"}, oa.getRootNamingContextExt());
			fail("a factory bound through a destroyed ORB was reported as bound");
		} catch (Exception expected) {
		}
	}

	@Test
	public void orbAccessoryFallsBackToTheDefaultNameService() throws Exception
	{
		Properties props = new Properties();
		props.setProperty("org.omg.CORBA.ORBClass", NoInitRefOrb.class.getName());
		// NoInitRefOrb as the ORB class leaves NameService without an initial reference, so the
		// accessory must resolve DEFAULTNAMESERVICE instead.
		OrbAccessory oa = new OrbAccessory("FallbackTest", ORB.init(new String[0], props));
		try {
			assertNotNull(oa.getNamingContext());
			assertNotNull(oa.createNamingContext(new String[] {"FallbackFactories", "PackageFactory"}));
		} finally {
			oa.destroy();
		}
	}

	@Test
	public void managerPoasAndNaming() throws Exception
	{
		ORB orb = ORB.init(new String[0], OrbProperties.getInstance("JacORB").getProperties("ManagerTest"));
		// init makes the shared manager for this ORB, which getInstance then returns.
		OrbManager mgr = OrbManager.init(orb);
		assertSame(mgr, OrbManager.getInstance());
		POA root = mgr.getRootPOA();
		assertNotNull(root);
		// No servant locator is given for this POA.
		POA plain = mgr.createPOA(root, "plain", null);
		assertEquals("plain", plain.the_name());

		final List<String> calls = new ArrayList<>();
		// The locator records each call and throws OBJECT_NOT_EXIST, which _non_existent reports
		// as true; this shows requests on the located POA go through the locator.
		ServantLocatorPOA locator = new ServantLocatorPOA() {
			public Servant preinvoke(byte[] oid, POA adapter, String operation, CookieHolder cookie) {
				calls.add(new String(oid) + ":" + operation);
				throw new OBJECT_NOT_EXIST();
			}

			public void postinvoke(byte[] oid, POA adapter, String operation, Object cookie, Servant servant) {
			}
		};
		POA located = mgr.createPOA(root, "located", locator);
		// A reference made from an id only, with no servant activated; the locator is asked for a
		// servant at call time.
		org.omg.CORBA.Object ref = located.create_reference_with_id("item7".getBytes(), "IDL:Item:1.0");
		assertTrue(ref._non_existent());
		// Exactly one call, carrying the object id and the _non_existent operation.
		assertEquals(List.of("item7:_non_existent"), calls);

		mgr.bindObject(name("manager", "item7"), ref);
		assertTrue(ref._is_equivalent(mgr.resolveObject(name("manager", "item7"))));
		mgr.deleteObjectBinding(name("manager", "item7"));
		String[] path = {"ManagerFactories", "Item"};
		mgr.bindFactoryObject(path, ref);
		assertTrue(ref._is_equivalent(mgr.getFactoryObject(path)));
		mgr.unbindFactoryObject(path);
		assertNull(mgr.getFactoryObject(path));
		for (String[] p : new String[][] {{"ManagerDeep", "Level2", "DeepItem"}, {"RootItem"}}) {
			mgr.bindFactoryObject(p, ref);
			assertTrue(ref._is_equivalent(mgr.getFactoryObject(p)));
			mgr.unbindFactoryObject(p);
		}
		// orbFactoryPerVendor's createOrbManager destroys this ORB.
	}

	@Test
	public void orbFactoryPerVendor() throws Exception
	{
		// An unknown vendor gives null.
		assertNull(OrbFactory.getOrbFactory("NoSuchVendor"));
		for (String vendor : new String[] {"JacORB", "ORBacus"}) {
			OrbFactory factory = OrbFactory.getOrbFactory(vendor);
			Properties props = OrbProperties.getInstance(vendor).getProperties("Factory" + vendor);
			ORB orb = factory.createOrb(new String[0], props);
			// The properties carry no NameService entry, so this reference comes from the
			// ORBInitRef.NameService system property set above.
			assertNotNull(orb.resolve_initial_references("NameService"));
			factory.destroyOrb(orb);

			// Each vendor's manager becomes the shared instance in turn.
			OrbManager mgr = factory.createOrbManager(new String[0], props);
			assertSame(mgr, OrbManager.getInstance());
			assertNotNull(mgr.getNamingContext());
		}
		// Ends the last shared manager, so no ORB from this class outlives it.
		OrbFactory.getOrbFactory("JacORB").destroyOrbManager(OrbManager.getInstance());
	}
}
