package com.evtario.corba.orb;

import com.evtario.LogModule.N2BB_LogClient;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * The OrbAccessory class provides a corba orb. This class is designed to be inheritted
 * by other classes.
 * 
 * It is used to create a connection to the ORB and a Naming Service. It will obtain the
 * Naming Service from the InitRef after the ORB is initialized, falling back to a
 * default corbaloc reference if the InitRef is not available.
 */
public class OrbAccessory
{
	public static final String myclass = "OrbAccessory";
	
	private ORB m_orb = null;
	private String m_orbID = "";
	private NamingContextExt m_nameCtxExt = null;
	
	protected static final String DEFAULTNAMESERVICE = "corbaloc::NameServer:5000/NameService";
	
	/**
	 * A null orb skips the lookup, leaving the naming context null; the naming methods that use it
	 * then throw NullPointerException.
	 */
	public OrbAccessory(String orbID, ORB orb) throws InvalidName
	{
		N2BB_LogClient.instance().debug(myclass, "OrbAccessory", "init");
		m_orb = orb;
		m_orbID = orbID;
	
		if ( m_orb != null)
		{
			try
			{
				// The InitRef is tried first; only an InvalidName from it falls back to
				// DEFAULTNAMESERVICE.
				org.omg.CORBA.Object ns = m_orb.resolve_initial_references("NameService");
				N2BB_LogClient.instance().debug(myclass, "OrbAccessory", "resolved initial reference.");
				m_nameCtxExt = NamingContextExtHelper.narrow(ns);
				N2BB_LogClient.instance().debug(myclass, "OrbAccessory", "narrowed naming context.");
			}
			catch (InvalidName in)
			{
				N2BB_LogClient.instance().debug(
					myclass, "OrbAccessory", "couble not obtain naming context.  using default instead: " + DEFAULTNAMESERVICE);
				
				try
				{
					org.omg.CORBA.Object ns = m_orb.string_to_object(DEFAULTNAMESERVICE);
					m_nameCtxExt = NamingContextExtHelper.narrow(ns);
					N2BB_LogClient.instance().debug(myclass, "OrbAccessory", "narrowed naming context for default name service.");
				}
				catch (Exception exc)
				{
					N2BB_LogClient.instance().error(myclass, "OrbAccessory", "Error occurred: " + exc.getMessage());
					// The fallback's own exception is only logged; the caller receives the
					// original InvalidName.
					throw in;
				}
			}
		}
	}
	
	/**
	 * All objects inheritting OrbAccessory must invoke this method when their own
	 * destroy method is called.
	 */
	public void destroy()
	{
		// Subclasses that override destroy must call this, or their ORB is never destroyed.
		destroyORB();
	}
	
	/**
	 * Destroys the ORB connection.
	 * The user of this interface is responsible for calling the Destroy methods contained within..
	 */
	protected void destroyORB()
	{
		N2BB_LogClient.instance().debug(myclass, "destroyORB", "trying to destroy orb...");
		if ( m_orb != null)
		{
			m_orb.destroy();
			N2BB_LogClient.instance().debug(myclass, "destroyORB", "orb is destroyed.");
		}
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
		// Walks nc one component at a time from the root, resolving each intermediate context or
		// creating it on NotFound. Example: nc = [a, b, c] makes a and a/b contexts and binds c
		// inside b. An empty nc skips the loop and then throws ArrayIndexOutOfBoundsException on
		// nc[-1].
		NameComponent[] currentName = new NameComponent[1];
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
					// bind_new_context returns the new context, so the walk continues inside it.
					currentContext = currentContext.bind_new_context(currentName);
				}
				catch (NotFound nf2) {}
				catch (AlreadyBound ab)
				{
					// Another client created the context meanwhile, so the walk continues inside it.
					try { currentContext = NamingContextHelper.narrow(currentContext.resolve(currentName)); }
					catch (NotFound nf3) {}
				}
			}
		}

		currentName[0] = nc[nc.length - 1];
		try
		{
			// rebind replaces an existing binding for the last component instead of failing with
			// AlreadyBound.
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
		// The whole compound name is resolved from the root context in one call.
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
		// got from DEFAULTNAMESERVICE is used. Returns null after logging on any failure.
		org.omg.CORBA.Object namingObj    = null;
		NamingContextExt     ctx       = null;

		// Retrieve the NameService Pointer
		N2BB_LogClient.instance().debug(myclass, "getNamingContext", "Trying to get the Naming context.");
		try
		{
			namingObj = m_orb.resolve_initial_references("NameService");
		}
		catch (Exception e)
		{
           N2BB_LogClient.instance().error(myclass, "getNamingContext", "Can not find the naming service.");
           namingObj = m_nameCtxExt;
		}

		if (namingObj == null)
		{
			N2BB_LogClient.instance().error(myclass, "getNamingContext", "Naming Service Object is null.");
		}

		try
		{
			// Try to narrow the object to a naming context
			ctx = NamingContextExtHelper.narrow(namingObj);

			// Report a little
			if (ctx == null)
				N2BB_LogClient.instance().error(
					myclass, "getNamingContext", "Naming Service Object is null.  This object does not implement a NamingContext");
			else
				N2BB_LogClient.instance().debug(myclass, "getNamingContext", "Naming Context Acquired...");
		}
		catch (Exception e)
		{
			N2BB_LogClient.instance().error(myclass, "getNamingContext", "Attempt to narrow naming object failed..." + e.getMessage());
		}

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
		// Example: ["apps", "video", "Player"] yields the context apps/video, both of kind
		// "Context"; "Player" is left for the factory name. An empty array gives a length of -1,
		// which throws inside the try and returns null.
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

			// All len components form one compound name, which is resolved or bound in a single
			// call.
			for (int i = 0; i < len; ++i )
				nameComponents[i] = new NameComponent(
										fullPath[i],
										"Context");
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
					// AlreadyBound means the context appeared between the resolve and the bind, so
					// it is resolved again.
					namingCtx = ctx.resolve(nameComponents);
				}
				catch (Exception exp) {}
			}
		    catch (Exception ex) {}
			
			// A null namingCtx narrows to null, which is the failure result.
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

			// If ctx is null, the NullPointerException is caught and null is returned.
			return ctx.resolve(nameComponents);
		}
		catch (Exception ex) { }

		return null;
	}

	/**
	 * Example: ["apps", "video", "Player"] gives the single component Player of kind "Factory",
	 * resolved relative to apps/video.
	 */
	private static  NameComponent[] getFactoryNameComponents(String[] fullPath)
	{
		return new NameComponent[]{
				new NameComponent(
					fullPath[fullPath.length - 1],
					"Factory")};
	}
    
	/**
	 * <ol>
	 * <li>Each context will be of kind equal to "Context".
	 * <li>The factory is of kind "Factory".
	 * </ol>
	 */
	public void bindFactoryObject(
		String[] fullPath, org.omg.CORBA.Object obj) throws Exception
	{
		// Creates any missing context along the path first; any failure, including a null ctx, is
		// thrown to the caller.
		NamingContextExt ctx = createNamingContext(fullPath);

		try
		{
			NameComponent nameComponents[] = getFactoryNameComponents(fullPath);
			ctx.rebind(nameComponents, obj);
		}
	    catch (Exception ex)
	    {
	    	throw new Exception("Unable to bind the factory object " + String.join("/", fullPath), ex);
	    }
	}
    
	public void unbindFactoryObject(String[] fullPath)
	{
		// The context is created even when only unbinding; failures, including a missing binding,
		// are ignored.
		NamingContextExt ctx = createNamingContext(fullPath);

		try
		{
			NameComponent nameComponents[] = getFactoryNameComponents(fullPath);
			ctx.unbind(nameComponents);
		}
	    catch (Exception ex) {}
	}
}
