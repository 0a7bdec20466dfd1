package com.evtario.corba.orb;

import com.evtario.LogModule.N2BB_LogClient;

import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * A utility class for obtaining an OrbAccessory
 */
public class OrbUtility {

	/************************************************************************************
	 * Fields
	 ************************************************************************************/
	public static final String myclass = "OrbUtility";
	
	/**
	 * Keyed by orbID alone, without the ORB type. Two vendors whose properties use the same orbID
	 * share one entry, and whichever is built first wins.
	 */
	Hashtable<String, OrbAccessory> m_orbMap = new Hashtable<>();  //  All OrbAccessory objects are kept here by orbID
	
	String m_defOrb = "JacORB";
	
	
	/************************************************************************************
	 * Static Attribute 
	 ************************************************************************************/
	private static OrbUtility m_instance = null;
	
	
	/************************************************************************************
	 * Constructors 
	 ************************************************************************************/
	private OrbUtility(String defaultOrb)
	{
		m_defOrb = defaultOrb;
	}
	private OrbUtility()
	{
	}
	
	
	/************************************************************************************
	 * Public Methods 
	 ************************************************************************************/
    
    /**
     * Returns the shared instance, creating it on first use
     */
	public static OrbUtility instance()
	{
		// Whichever instance() overload runs first fixes the default vendor. A later
		// instance(String) call does not change it.
		if (m_instance == null)
			m_instance = new OrbUtility();
    	
    	return m_instance;
	}
	
    /**
     *  OrbUtility that has a default ORB vendor configured
     *  (only applied if the shared instance does not exist yet)
     */
	public static OrbUtility instance(String defOrbVendor)
	{
		// If the shared instance already exists, defOrbVendor is ignored and the existing default
		// stays.
		if (m_instance == null)
			m_instance = new OrbUtility(defOrbVendor);
    	
    	return m_instance;
	}
    
	/**
     * Creates and OrbAccessory, given the orbID and an instance of
     * an orb 
     * 
     *  @param  orbID 
     *  @param  orbRef Reference to the ORB
     *  
     *  @precondition orbID must exist in the properties text file.  
     *  @return OrbAccessory
	 *  @throws InvalidName
     */
    OrbAccessory createOrbAccessory(String orbID, ORB orbRef) throws InvalidName
    {
        // Builds a new accessory on every call and does not touch the cache. getOrb handles
        // storing it.
        return new OrbAccessory(orbID, orbRef);
    } 
	    
    /**
     * Returns an OrbAccessory using the default ORB Vendor configured
     * for this OrbUtility instance. The OrbAccessory can be used to 
     * obtain an ORB object or POA object.
     * 
     * @return an OrbAccessory containing an ORB and a Naming Context
     */
	public OrbAccessory getOrb()
	{
		// Uses the default vendor, which is "JacORB" unless the instance was first created through
		// instance(String).
		return getOrb(m_defOrb);
	}
    
    
    /**
     * Returns an OrbAccessory for the default ORB ID of the given ORB type,
     * creating and caching it if it does not exist yet.
     * 
     * @param  orbType defines which ORB implementation to use
     * @precondition ORB must be defined in the properties text file.
     * @return an OrbAccessory
     */
	public OrbAccessory getOrb(String orbType)
	{
		ORB orb = null;
		
		OrbProperties op = OrbProperties.getInstance(orbType);
		String orbID = op.getDefaultOrbID();
		
		// The lookup comes before initialization, so each orbID gets at most one ORB per
		// OrbUtility instance.
		OrbAccessory oa = m_orbMap.get(orbID);  // no orbID specified, use default Orb ID
		if (oa == null)   // get it from props and build it
		{
			Properties props = op.getProperties(orbID);
			N2BB_LogClient.instance().debug(myclass, "getOrb", "preparing to create a new orb with props: " + props);
			
			// The ORB is initialized before the accessory is built. If createOrbAccessory throws,
			// the error is logged, the ORB is destroyed, nothing is cached and null is returned. A
			// later call for the same orbID then initializes another ORB. Callers must check for null.
			orb = initializeOrb(props);
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Orb initialized...");

			try{
				oa = createOrbAccessory(orbID, orb);
				N2BB_LogClient.instance().debug(myclass, "getOrb", "OrbAccessory is created for orbID: " + orbID);				
				// An entry is stored only after the accessory was created, so the map never holds
				// null values.
				m_orbMap.put(orbID, oa);
			} catch (Exception ex) {
				N2BB_LogClient.instance().error(myclass, "getOrb", "Exception in getOrb.  " + ex.getMessage());
				ex.printStackTrace();
				orb.destroy();
			}
		}
	    
		return oa;
	}
    
    
    /**
     * Returns an OrbAccessory that is containing an ORB created from the
     * Orb Properties object or existing object if Orb exists with the 
     * same orbID input.
     * 
     * @postcondition      OrbID exists.
     * @param  orbType     The provider's implementation of ORB (JacORB, Orbacus, etc.)
     * @param  orbID       The ORB ID to look for defined in the properties
     * @return             An OrbAccessory 
     */
	public OrbAccessory getOrb(String orbType, String orbID)
	{
		ORB orb = null;
			
		N2BB_LogClient.instance().debug(myclass, "getOrb", "trying to obtain OrbAccessory for orbID: " + orbID);
				
		// Both null and "" fall back to the default orbID of orbType. Any other value, including
		// an unknown ID, is looked up as given.
		if (orbID == null || orbID.equals(""))
		{  // no orbID specified, use default Orb ID
			OrbProperties op = OrbProperties.getInstance(orbType);
			orbID = op.getDefaultOrbID();
		}
		
		OrbAccessory oa = m_orbMap.get(orbID);
		if (oa == null)  // get it from props and build it
		{
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Could not find existing OrbAccessory for orbID: " + orbID);
			OrbProperties op = OrbProperties.getInstance(orbType);
			Properties props = op.getProperties(orbID);

			N2BB_LogClient.instance().debug(myclass, "getOrb", "preparing to create a new orb with props: " + props);
			
			orb = initializeOrb(props);
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Orb initialized...");
			
			try{
				oa = createOrbAccessory(orbID, orb);
				N2BB_LogClient.instance().debug(myclass, "getOrb", "OrbAccessory is created for orbID: " + orbID);				
				m_orbMap.put(orbID, oa);
			} catch (Exception ex) {
				N2BB_LogClient.instance().error(myclass, "getOrb", "Exception in getOrb.  " + ex.getMessage());
				ex.printStackTrace();
				orb.destroy();
			}
		}
	    
		return oa;
		
	}	
    
    /**
     * Returns an OrbAccessory for the default ORB ID; if none exists yet,
     * a new ORB is initialized using the command args.
     * 
     * @return OrbAccessory
     */
    public OrbAccessory getOrb(String orbType, String[] args)
    {
    	OrbProperties op = OrbProperties.getInstance(orbType);
    	String orbID = op.getDefaultOrbID();    	
    	// The same as passing the default orbID explicitly. The args are used only if no accessory
    	// for it exists yet.
    	return getOrb(orbType, orbID, args);
    	
    }
    
    
    /**
     * Returns an OrbAccessory for the passed in ORB ID; if none exists yet,
     * a new ORB is initialized using the command args.
     * 
     * @return OrbAccessory
     */
    public OrbAccessory getOrb(String orbType, String orbID, String[] args)
    {
    	ORB orb = null;
    	// Unlike the other overloads, a null or empty orbID is not replaced by the default here.
    	// Hashtable.get throws NullPointerException on a null key, so callers must pass a real ID.
    	OrbAccessory oa = m_orbMap.get(orbID);
		if (oa == null)
		{
	    	OrbProperties op = OrbProperties.getInstance(orbType);
			Properties props = op.getProperties(orbID);
			N2BB_LogClient.instance().debug(myclass, "getOrb", "preparing to create a new orb with props: " + props);
			// The args only take effect when this orbID has no cached accessory yet. Once an entry
			// exists, later args are ignored.
			orb = initializeOrb(args, props);
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Orb initialized...");

			try{
				oa = createOrbAccessory(orbID, orb);
				N2BB_LogClient.instance().debug(myclass, "getOrb", "OrbAccessory is created for orbID: " + orbID);				
				m_orbMap.put(orbID, oa);
			} catch (Exception ex) {
				N2BB_LogClient.instance().error(myclass, "getOrb", "Exception in getOrb.  " + ex.getMessage());
				ex.printStackTrace();
				orb.destroy();
			}
		}
		return oa;
    }
    
    /**
     * Returns an OrbAccessory with the orb that has orbID in the id position of the properties.
     * If no orb exists for that orbID below, then one will be created and returned.
     * 
     * @param props contains an ORB ID to be extracted and used to look for an existing ORB
     *        in the OrbAccessory if the orb exists, it will be returned. 
     *        otherwise, a new orb will be created and initialized from the 
     *        props.  And that orb will be returned 
     */
	public OrbAccessory getOrb(String orbType, Properties props)
	{
		OrbProperties op = OrbProperties.getInstance(orbType);
		String orbID = op.extractOrbID(props);
		
		N2BB_LogClient.instance().debug(myclass, "getOrb", "Trying to obtain OrbAccessory with orbID: " + orbID);
		
		// If an accessory already exists for the extracted orbID, the remaining props are not
		// applied. The cached ORB is returned as it was first configured.
		OrbAccessory oa = m_orbMap.get(orbID);
		if (oa == null)
		{
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Could not find existing OrbAccessory for orbID: " + orbID);
			ORB orb = initializeOrb(props);
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Orb initialized...");
			try{
				oa = createOrbAccessory(orbID, orb);
				N2BB_LogClient.instance().debug(myclass, "getOrb", "OrbAccessory is created for orbID: " + orbID);				
				m_orbMap.put(orbID, oa);
			} catch (Exception ex) {
				N2BB_LogClient.instance().error(myclass, "getOrb", "Error occurred while creating OrbAccessory.  " + ex.getMessage());
				ex.printStackTrace();
				orb.destroy();
			}
		}
		else
		{
			N2BB_LogClient.instance().debug(myclass, "getOrb", "Found existing OrbAccessory for orbID: " + orbID + ".  Use the existing orb.");						
		}
	    
		return oa;
		
	}    
    
    
    
    /**
     * Initializes a new ORB from the given properties, with no command args.
     * 
     * @param  props  Properties used to configure the ORB
     * @return        An ORB reference
     */
    public ORB initializeOrb(Properties props)
    {
    	// An empty array rather than null, so the ORB is configured from props alone.
    	String[] args = new String[0];    	
		return initializeOrb(args, props);	
    }
    
	/**
     * Initializes a new ORB from the given command args and properties.
     * 
     * @param  args  command args passed to the ORB
     * @param  props Properties used to configure the ORB
     * @return an ORB
     */
    public ORB initializeOrb(String[] args, Properties props)
    {
		N2BB_LogClient.instance().debug(myclass, "initializeOrb", "Trying to initialize orb with props: " + props);
		// Each call creates a new ORB. Caching, and so reuse, happens only in the getOrb
		// overloads.
		return ORB.init(args, props);
    }
	
    
	/**
	 *  Testing this Utility Class
	 */
	public static void main(String[] args)
	{
        try
		{
            System.out.println("Creating the OrbUtility.....");
            OrbUtility ou = OrbUtility.instance();

			System.out.println("Using the OrbUtility to get the OrbAccessory.....");
            OrbAccessory oa = ou.getOrb("JacORB", "TestJacorb", args);
            
            String[] strPath = { "Factories", "PackageFactory" };            
            if (oa != null)
            {
            	System.out.println("Got the OrbAccessory....now, let's check the naming context...");            
				if (oa.getNamingContext() != null)
					System.out.println("Got the naming context!!!!! Check the package factory now....");
            	org.omg.CORBA.Object obj = oa.getFactoryObject(strPath);
                if (obj != null)
                	System.out.println("Able to resolve NameService and obtain a factory object from there!!!!!");	
                else
                	System.out.println("Unable to resolve NameService and obtain a factory object from there");	            	
            }   
            
            System.out.println("----------------------------------------------------");
            System.out.println("Second Go Through........\n");

            System.out.println("22222 Using the OrbUtility to get the OrbAccessory.....");
            // This call resolves through the vendor's default orbID. It returns the accessory from
            // the first lookup only if that default is "TestJacorb". Otherwise it builds a second
            // ORB.
            OrbAccessory oa2 = ou.getOrb("JacORB", args);
            if (oa2 != null)
            {
            	System.out.println("22222 Got the OrbAccessory....now, let's check the naming context...");            
				if (oa2.getNamingContext() != null)
					System.out.println("22222 Got the naming context!!!!! Check the package factory now....");
            	org.omg.CORBA.Object obj = oa2.getFactoryObject(strPath);
                if (obj != null)
                	System.out.println("22222 Able to resolve NameService and obtain a factory object from there!!!!!");	
                else
                	System.out.println("22222 Unable to resolve NameService and obtain a factory object from there");	            	
            }  
            
	        System.out.println("************************************");
            System.out.println("Trying the first connectione again");
            // Reuses the first accessory after the second lookup, to check that it still resolves
            // names.
            if (oa != null)
            {
            	if (oa.getNamingContext() != null)
					System.out.println("11111111 Got the naming context!!!!! Check the package factory now....");
            	org.omg.CORBA.Object obj = oa.getFactoryObject(strPath);
                if (obj != null)
                	System.out.println("11111111 Able to resolve NameService and obtain a factory object from there!!!!!");	
                else
                	System.out.println("11111111 Unable to resolve NameService and obtain a factory object from there");	            	
            }              
		}
		catch (Exception ex)
		{
			System.out.println("Caught exception : " + ex.toString());
			ex.printStackTrace();
		}
	}

}
