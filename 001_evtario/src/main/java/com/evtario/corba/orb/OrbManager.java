package com.evtario.corba.orb;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPOA;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * The OrbManager class provides a corba orb and poa.
 * 
 * It is used to create a connection to the ORB and a Naming Service. It will obtain the
 * Naming Service from the InitRef after the ORB is initialized, falling back to a
 * default corbaloc reference if the InitRef is not available.
 */
public class OrbManager
{
	private ORB              m_orb             = null;
	private POA              rootPOA      = null;
	private NamingContextExt m_nameCtxExt   = null;
	
	/**
	 * Shared by all callers; getInstance returns null until init succeeds.
	 */
	protected static OrbManager m_orbMgr = null;
		
	protected static final String DEFAULTNAMESERVICE = "corbaloc::NameServer:5000/NameService";
	
	protected OrbManager(ORB orb) throws InvalidName
	{
		m_orb = orb;
		
		try
		{
			// The root POA's manager is activated so servants under it can receive requests. Any
			// failure, including a null orb, leaves rootPOA null without an error.
			rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			rootPOA.the_POAManager().activate();
		} catch (Exception exc) { }
	
		if ( m_orb != null)
		{
			try
			{
				// The InitRef is tried first; only an InvalidName from it falls back to
				// DEFAULTNAMESERVICE.
				org.omg.CORBA.Object ns = m_orb.resolve_initial_references("NameService");
				m_nameCtxExt = NamingContextExtHelper.narrow(ns);
			} catch (InvalidName in) {
				try {
					org.omg.CORBA.Object ns = m_orb.string_to_object(DEFAULTNAMESERVICE);
					m_nameCtxExt = NamingContextExtHelper.narrow(ns);
				} catch (Exception exc) {
					// The caller receives the original InvalidName, not the fallback's exception.
					throw in;
				}
			}
		}
	}
	
	/**
	 * Destroys the current singleton's ORB before building the new instance.
	 */
	public static OrbManager init(ORB orb) throws InvalidName
	{
		if ( m_orbMgr != null)
		{
			m_orbMgr.destroyORB();
		}
		m_orbMgr = new OrbManager(orb);
		
		return OrbManager.getInstance();
	}
	
	public static OrbManager getInstance()
	{
		return m_orbMgr;
	}
   
	/**
	 * Destroys the ORB but keeps m_orbMgr set, so getInstance still returns this instance
	 * afterwards.
	 */
	public static void destroy()
	{
		if ( m_orbMgr != null) 
		{
			m_orbMgr.destroyORB();
		}
	}

	/**
	 * Destroys the ORB connection.
	 * The user of this interface is responsible for calling the Destroy methods contained within..
	 */
	protected void destroyORB()
	{
		if (m_orb != null) { m_orb.destroy(); }
	}
	
	/**
	 * Returns an orb.
	 * 
	 * @return orb的連結
	 */
	public ORB getORB()
	{
		return m_orb;
	}

	/**
	 * Returns the root poa
	 * 
	 * @return rootPOA
	 */
	public POA getRootPOA()
	{
		return rootPOA;
	}
	
	/**
	 * Both variants use USER_ID, NO_IMPLICIT_ACTIVATION and PERSISTENT. With a locator, NON_RETAIN
	 * plus USE_SERVANT_MANAGER make the POA ask the locator for a servant on every request. The
	 * child shares parentPOA's POAManager, so activating it also activates the parent.
	 */
	public POA createPOA(
		POA parentPOA, String poaName, ServantLocatorPOA servantLocator)
	throws AdapterAlreadyExists,
		   WrongPolicy,
		   AdapterInactive,
		   InvalidPolicy
	{
		POA poa = null;
		Policy[] policies = null;
		try
		{
			if (servantLocator != null)
			{
				policies = new Policy[6];
				policies[0] = parentPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
				policies[1] = parentPOA.create_implicit_activation_policy(ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION);
				policies[2] = parentPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
				policies[3] = parentPOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN);
				policies[4] = parentPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER);
				policies[5] = parentPOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID);
				
				poa = parentPOA.create_POA(poaName, parentPOA.the_POAManager(), policies);
				
				// set_servant_manager takes an object reference, so the locator servant is turned
				// into one with _this().
				ServantLocator locator = servantLocator._this();
				poa.set_servant_manager(locator);
				poa.the_POAManager().activate();
			}
			else
			{
				policies = new Policy[3];
				policies[0] = parentPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
				policies[1] = parentPOA.create_implicit_activation_policy(ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION);
				policies[2] = parentPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
				
				poa = parentPOA.create_POA(poaName, parentPOA.the_POAManager(), policies);
				poa.the_POAManager().activate();
			}
		}
		finally
		{
			// create_POA keeps its own copies of the policies, so the local ones are destroyed in
			// every path, including when creation throws.
			for (int i = 0; i < policies.length; ++i)
			policies[i].destroy();
		}
		
		return poa;
	}
	
	/**
	 * Returns the root naming context
	 * 
	 * @return the root naming context
	 */
	public NamingContextExt getRootNamingContextExt()
	{
		return m_nameCtxExt;
	}
	
	/**
	 * Bind a NameComponent to the object on the Name Service Host
	 *
	 * @param NameComponent[] nc - the NameComponent to bind to
	 * @param org.omg.CORBA.Object object - the object to bind
	 * @throws CannotProceed
	 * @throws org.omg.CosNaming.NamingContextPackage.InvalidName
	 */
	public synchronized void bindObject(NameComponent[] nc,
									    org.omg.CORBA.Object object) 
	throws CannotProceed,
		   org.omg.CosNaming.NamingContextPackage.InvalidName
	{
		NameComponent[] currentName = new NameComponent[1];
		// Walks nc one component at a time, resolving each intermediate context or creating it on
		// NotFound. Example: nc = [a, b, c] makes a and a/b contexts and binds c in b. An empty nc
		// throws ArrayIndexOutOfBoundsException on nc[-1].
		NamingContext currentContext = m_nameCtxExt;

		// Bind or create the context of the name
		for (int i = 0; i < nc.length - 1; i++)
		{
			currentName[0] = nc[i];
			try
			{
				org.omg.CORBA.Object nextContext = currentContext.resolve(currentName);
				currentContext = NamingContextHelper.narrow(nextContext);
			}
			catch (NotFound nf)
			{
				try
				{
					// The returned new context becomes the parent for the next component.
					currentContext = currentContext.bind_new_context(currentName);
				}
				catch (NotFound nf2) {}
				catch (AlreadyBound ab)
				{
					// Another client created the context meanwhile, so it becomes the parent.
					try { currentContext = NamingContextHelper.narrow(currentContext.resolve(currentName)); }
					catch (NotFound nf3) {}
				}
			}
		}

		currentName[0] = nc[nc.length - 1];
		try
		{
			// rebind replaces an existing binding rather than failing with AlreadyBound.
			currentContext.rebind(currentName, object);
		}
		catch (NotFound nf) {}
	}

	/**
	 * Resolve an object reference from a NameComponet
	 *
	 * @param NameComponent[] nc - the NameComponent to resolve
	 * @throws NotFound
	 * @throws CannotProceed
     * @throws InvalidName
	 */
	public org.omg.CORBA.Object resolveObject(NameComponent[] nc) 
	throws NotFound,
		   CannotProceed,
		   org.omg.CosNaming.NamingContextPackage.InvalidName
	{
		return m_nameCtxExt.resolve(nc);
	}
	
	/**
	 * Remove the binding of a NameComponet
	 *
	 * @param NameComponent[] nc - the NameComponent to unbind
	 * @throws NotFound
	 * @throws CannotProceed
     * @throws InvalidName
	 */
	public void deleteObjectBinding(NameComponent[] nc) 
	throws NotFound,
		   CannotProceed,
		   org.omg.CosNaming.NamingContextPackage.InvalidName
	{
		m_nameCtxExt.unbind(nc);
	}
	
	/**
	 * This is a utility method that provides access to the name service context.
	 */
	public NamingContextExt getNamingContext()
	{
		// Resolves a fresh reference through the InitRef; without one, the context the constructor
		// got from DEFAULTNAMESERVICE is used. No logging; returns null on any failure.
		org.omg.CORBA.Object namingObj    = null;
		NamingContextExt     ctx       = null;

		// Retrieve the NameService Pointer
		try
			{ namingObj = m_orb.resolve_initial_references("NameService"); }
		catch (Exception e) { namingObj = m_nameCtxExt; }

		try
		{
			// Try to narrow the object to a naming context
			ctx = NamingContextExtHelper.narrow(namingObj);
		}
	    catch (Exception e) { }

		return ctx;
	}


	/**
	 * This utility method creates a naming context based on the fullPath parameter.
	 *
	 * <ol>
	 * <li>Each context will be of kind equal to "Context".
	 * <li>A null value is returned if the ctx cannot be resolved or created.
	 * <li>The value at fullPath[fullPath.length - 1] is not treated as a context.
	 * </ol>
	 */
	public NamingContextExt createNamingContext(String[] fullPath)
	{
		// Example: ["apps", "video", "Player"] yields apps/video; the last element is reserved for
		// the factory name. An empty array throws inside the try and returns null.
		return createNamingContext(fullPath, fullPath.length - 1);
	}


	private NamingContextExt createNamingContext(String[] fullPath, int len)
	{
		NamingContextExt ctx = getNamingContext();

		org.omg.CORBA.Object  namingCtx = null;

		try
		{
			// A factory at the root has no context path; the root context holds it.
			if (len == 0) return ctx;

			// Build the context name from the first len path elements.
			NameComponent nameComponents[] = new NameComponent[len];

			for (int i = 0; i < len; ++i )
				nameComponents[i] = new NameComponent(fullPath[i], "Context");
			try
			{
				namingCtx = ctx.resolve(nameComponents);
			}
			catch (NotFound ex)
			{
				try
				{
					// The parent context is made first, so every level of the path exists.
					if (len > 1) createNamingContext(fullPath, len - 1);
					ctx.bind_new_context(nameComponents);
					namingCtx = ctx.resolve(nameComponents);
				}
				catch (AlreadyBound already)
				{
					// AlreadyBound means the context appeared after the failed resolve, so it is
					// resolved again.
					namingCtx = ctx.resolve(nameComponents);
				}
				catch (Exception exp) { }
			}
		    catch (Exception ex) { }
			
			// Narrowing a null reference returns null, which is the failure result.
			return NamingContextExtHelper.narrow(namingCtx);
		}
		catch (Exception ex) { }

		return null;
	}


	/**
	 * This utility method resolves a factory from a naming context and a fullPath parameter.
	 *
	 * <ol>
	 * <li>A null value is returned if the ctx cannot be resolved or created.
	 * <li>The factory is of kind "Factory".
	 * </ol>
	 */
	public org.omg.CORBA.Object getFactoryObject(String[] fullPath)
									throws Exception
	{
		// Get the context holding the factory from the name service.
		NamingContextExt ctx = createNamingContext(fullPath);

		try
		{
			// The last element of fullPath is a factory name.
			// Get an object reference from the naming context.
			NameComponent nameComponents[] = getFactoryNameComponents(fullPath);

			// A null ctx raises NullPointerException, which is caught so null is returned.
			return ctx.resolve(nameComponents);
		}
		catch (Exception ex) { }

		return null;
	}


	private static  NameComponent[] getFactoryNameComponents(String[] fullPath)
	{
		// Example: ["apps", "video", "Player"] gives Player of kind "Factory", looked up relative
		// to apps/video.
		return new NameComponent[]{new NameComponent(fullPath[fullPath.length - 1], "Factory")};
	}
	
	/**
	 * <ol>
	 * <li>Each context will be of kind equal to "Context".
	 * <li>The factory is of kind "Factory".
	 * </ol>
	 */
	public void bindFactoryObject(String[] fullPath, org.omg.CORBA.Object obj) throws Exception
	{
		// Missing contexts along the path are created first; a failure is thrown to the caller.
		NamingContextExt ctx = createNamingContext(fullPath);

		try
		{
			NameComponent nameComponents[] = getFactoryNameComponents(fullPath);
			ctx.rebind(nameComponents, obj);
		}
	    catch (Exception ex) { throw new Exception("Unable to bind the factory object " + String.join("/", fullPath), ex); }
	}
    
	public void unbindFactoryObject(String[] fullPath)
	{
		// The path contexts are created even for an unbind; a missing binding is ignored.
		NamingContextExt ctx = createNamingContext(fullPath);

		try
		{
			NameComponent nameComponents[] = getFactoryNameComponents(fullPath);
			ctx.unbind(nameComponents);
		}
	    catch (Exception ex) { }
	}
}
