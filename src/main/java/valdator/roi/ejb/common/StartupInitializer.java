/*
 * Builds static caches of class definitions, attribute definitions grouped by class, and format
 * objects keyed by extension, then gives each session controller its own cloned copies. The first
 * init call reads the database and fills the calling session controller's own tables, which the
 * static fields then point to. Later calls find the caches set and only clone their beans into the
 * calling session's tables. Any failed load step sets a flag, and init then drops all caches so
 * the next call starts again from the database.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.SystemSessionEJB;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.interfaces.home.AttributeObjectEntityHome;
import valdator.roi.ejb.interfaces.home.AttributeObjectHome;
import valdator.roi.ejb.interfaces.home.ClassObjectEntityHome;
import valdator.roi.ejb.interfaces.home.ClassObjectHome;
import valdator.roi.ejb.interfaces.remote.AttributeObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.AttributeObjectRemote;
import valdator.roi.ejb.interfaces.remote.ClassObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.ClassObjectRemote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.rmi.PortableRemoteObject;

public class StartupInitializer {

  /**
   * Class id (Long) to a Hashtable of upper-cased attribute name to AttributeObjectClientBean; on
   * first load this is the loading session's own table until that session gets a separate copy.
   */
  private static Hashtable effectiveAttributes = null;
  /**
   * Upper-cased file extension to FormatObjectClientBean, so "pdf" and "PDF" share one key.
   */
  private static Hashtable allFormatObjects = null;
  private static Hashtable allClassObjects = null;
  /**
   * Upper-cased class name to the same bean held in allClassObjects; a later class with the same
   * upper-cased name replaces the earlier one.
   */
  private static Hashtable allClassObjectsByName = null;
  /**
   * Class id to a Hashtable of attribute name to AttributeObjectClientBean, filled by
   * SystemSessionEJB.getAllAttributes; its keys match those of allClassObjects.
   */
  private static Hashtable allAttributes = null;
  
  /**
   * Set at the end of every init, even after a failed load, so it tells that init has run rather
   * than that the caches hold data.
   */
  private static boolean initialized = false;
  /**
   * Set by the catch of any load step and cleared by init once the caches have been dropped.
   */
  private static boolean loadFailed = false;
  
  public static synchronized boolean isInitialized() {
	  return initialized;
  }
  
  
  /**
   * Before the cache is loaded the call does nothing. Copies already cloned into sessions are not
   * updated.
   */
  public static synchronized void addFormat(String extension, FormatObjectClientBean formatObject) {
	  if (allFormatObjects !=null) {
		  allFormatObjects.put(extension.toUpperCase(), formatObject);
	  }
	  
  }
  
  public static synchronized void init(SessionController sessionController,
                                       SystemSessionEJB sessEJB)
                                throws Exception
  {
    try
    {
      // The order matters: initClassObjects calls reInitEffectiveAttributes and
      // cloneEffectiveAttributes, which need effectiveAttributes as set by
      // initEffectiveAttributes.
      System.err.println("init effective attr");
      initEffectiveAttributes(sessionController);
      System.err.println("initClassObjects");
      initClassObjects(sessionController);
      System.err.println("init format objects");
      initFormatObjects(sessionController, sessEJB);
      System.err.println("finished init");
    }
    finally
    {
    	// A failed step leaves the caches partly filled; dropping all of them makes the next init
    	// reload everything instead of cloning incomplete data. This runs in finally, so it also
    	// happens when an exception leaves a step.
    	if (loadFailed)
    	{
    	  loadFailed = false;
    	  effectiveAttributes = null;
    	  allFormatObjects = null;
    	  allClassObjects = null;
    	  allClassObjectsByName = null;
    	  allAttributes = null;
    	}
    	initialized=true;
    }
  }
  
  public static synchronized void reInit(SessionController sessionController,
                                       SystemSessionEJB sessEJB)
                                throws Exception
  {
	  // Does nothing before the first init. Clearing the static fields makes every init step take
	  // its database branch; tables already given to other sessions are left as they are.
	  if (!initialized) return;
	  initialized = false;
	  effectiveAttributes = null;
	  allFormatObjects = null;
	  allClassObjects = null;  
	  allClassObjectsByName = null;
	  allAttributes = null;
	  init(sessionController,sessEJB);
  }

  //initialisiert das Objekt mit allen effektiven
  //Attribut-Definitionen aller Klassen
  private static synchronized void initEffectiveAttributes(SessionController sessionController)
                                         throws Exception
   {
     // Later sessions take this branch and get copies instead of reading the database.
     if (effectiveAttributes != null)
     {
       //Clone EffectiveAttributes
       cloneEffectiveAttributes(sessionController);
       return ;
     }

     // The cache takes the calling session's own table, so the loop fills this session's effective
     // attributes directly.
     effectiveAttributes = sessionController.getEffectiveAttributes().getHashtable();
     Connection conn = null;
     PreparedStatement pstmt = null;
     ResultSet rs = null;
     ConnectionUtils cu = null;

     try
     {
       cu = new ConnectionUtils(sessionController);
       conn = cu.getConnection();
       // Each active row with CLASSID 10 becomes one AttributeObjectClientBean.
       pstmt = conn.prepareStatement("select ID from DATABASEOBJECT where ACTIVE = 1 and CLASSID=10");

       rs = pstmt.executeQuery();

       AttributeObjectEntityHome home= (AttributeObjectEntityHome) EJBHomeHolder.getHome("ejb/AttributeObjectEntity");

       Object objref = EJBHomeHolder.getHome("ejb/AttributeObject");
       AttributeObjectHome attributeHomeEJB = (AttributeObjectHome)PortableRemoteObject.narrow(objref, AttributeObjectHome.class);
       // One session bean is created here and shared by every client bean the loop builds.
       AttributeObjectRemote attributeRemoteEJB = attributeHomeEJB.create();
       
       while (rs.next())
       {
           Long id = new Long(rs.getLong(1));
           DbPrimaryKey pk = new DbPrimaryKey(sessionController);
           pk.id = id;

           AttributeObjectEntityRemote remote = null;
           try
           {
             remote = home.findByPrimaryKey(sessionController,pk, pk.getAttributes());
           }
           catch(Exception e)
           {
             ExceptionUtils.handleException(e);
           }

           Hashtable allAttributes = remote.getAttributeObjectHash();
           AttributeObjectClientBean clientBean = new AttributeObjectClientBean();
           // initialisiere Client Objekt
           clientBean.init(attributeRemoteEJB, remote, sessionController, id);
           
           // Copies every attribute value of the entity into the client bean before its class and
           // name are read below.
           Enumeration keys = allAttributes.keys();
           while(keys.hasMoreElements())
           {
             String attrName = keys.nextElement().toString();
             AttributeValue value = (AttributeValue) allAttributes.get(attrName);
             clientBean.setAttributeInternal(attrName, value);
           }

           // The id held by the class attribute is the class the definition belongs to, and it
           // becomes the outer key.
           AttributeValueDataBaseObjectClientBean av = (AttributeValueDataBaseObjectClientBean)clientBean.getAttribute(AttributeObjectClientBean.CLASS_ATTRIBUTE);
           Long classId = av.getId();
           clientBean.getAttribute(AttributeObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE);
           String attrName = clientBean.getAttribute(AttributeObjectClientBean.NAME_ATTRIBUTE).getString();
           // Upper-casing makes lookups case-insensitive: "Title" on class 42 is stored as
           // effectiveAttributes[42]["TITLE"], and a second definition with the same upper-cased
           // name on that class replaces the first.
           attrName = attrName.toUpperCase();

           Hashtable subHash = null;
           if (!effectiveAttributes.containsKey(classId))
           {
             subHash = new Hashtable();
             effectiveAttributes.put(classId, subHash);
           }
           else
           {
             subHash = (Hashtable) effectiveAttributes.get(classId);
           }
           subHash.put(attrName, clientBean);
       }
     }
     catch(Exception e)
     {
       // Marks the whole init as failed, so init clears every cache in its finally block.
       loadFailed = true;
       ExceptionUtils.handleException(e);
     }
     finally
     {
       // Each close has its own empty catch, so a failure, or a null left by an earlier failed
       // step (no result set when getConnection threw), does not stop the remaining closes.
       try
       {
         rs.close();
         rs = null;
       }
       catch(Exception ex)
       {
       }

       try
       {
         pstmt.close();
         pstmt = null;
       }
       catch(Exception ex)
       {
       }

       try
       {
         cu.closeConnection();
       }
       catch(Exception ex)
       {
       }
     }
   }

   private static synchronized void initFormatObjects(SessionController sessionController,
                                                      SystemSessionEJB sessEJB)
                                       throws Exception
   {
     if (allFormatObjects!= null)
     {
       //Clone FormatObjects
       cloneFormatObjects(sessionController);
       return ;
     }

     // This also starts as the calling session's own table, but no clone step follows the load, so
     // this session keeps sharing its table with the cache.
     allFormatObjects = sessionController.getAllFormatObjects().getHashtable();
     Connection conn = null;
     PreparedStatement pstmt = null;
     ConnectionUtils cu = null;
     ResultSet rs = null;

     try
     {
       cu = new ConnectionUtils(sessionController);
       conn = cu.getConnection();

       // Each row is loaded through the session bean and must come back as a
       // FormatObjectClientBean; otherwise the cast throws and the load is marked failed.
       String select = "select ID from INTERNALOBJECT where CLASSID=26";
       pstmt = conn.prepareStatement(select);
       rs = pstmt.executeQuery();

       while (rs.next())
       {
         Long id = new Long(rs.getLong(1));
         FormatObjectClientBean clientBean = (FormatObjectClientBean)
                                             sessEJB.
                                             getInternalObjectById(sessionController, id);
         // Two formats with the same upper-cased extension leave only the last one read.
         allFormatObjects.put(clientBean.getExtension().toUpperCase(), clientBean);
       }
     }
     catch(Exception e)
     {
       loadFailed = true;
       ExceptionUtils.handleException(e);
     }
     finally
     {
       try
       {
         rs.close();
       }
       catch(Exception ex)
       {
       }

       try
       {
         pstmt.close();
       }
       catch(Exception ex)
       {
       }

       try
       {
         cu.closeConnection();
       }
       catch(Exception ex)
       {
       }
     }
   }

   private static synchronized void initClassObjects(SessionController sessionController)
                                       throws Exception
   {
     if (allClassObjects!= null)
     {
       //clone ClassObjects
       cloneClassObjects(sessionController);
       return ;
     }
     // These are the session controller's own tables, so the loop below fills that session's
     // tables too, until they are replaced with clones at the end.
     allClassObjects = sessionController.getAllClassObjects().getHashtable();
     allClassObjectsByName = sessionController.getAllClassObjectsByName().getHashtable();
     allAttributes = sessionController.getAllAttributes().getHashtable();
          
     Connection conn = null;
     PreparedStatement pstmt = null;
     ConnectionUtils cu = null;
     ResultSet rs = null;

     try
     {
       cu = new ConnectionUtils(sessionController);
       conn = cu.getConnection();

       // Each active row with CLASSID 9 becomes one ClassObjectClientBean.
       String select = "select ID from DATABASEOBJECT where ACTIVE = 1 and CLASSID=9";
       pstmt = conn.prepareStatement(select);

       rs = pstmt.executeQuery();

       ClassObjectEntityHome home= (ClassObjectEntityHome) EJBHomeHolder.getHome("ejb/ClassObjectEntity");
       
       Object objref = EJBHomeHolder.getHome("ejb/ClassObject");
          

       ClassObjectHome homeEJB = (ClassObjectHome) PortableRemoteObject.narrow(objref, ClassObjectHome.class);
       // One session bean is shared by every client bean built in the loop.
       ClassObjectRemote remoteEJB = homeEJB.create();

       
       while (rs.next())
       {
         Long id = new Long(rs.getLong(1));
         DbPrimaryKey pk = new DbPrimaryKey(sessionController);
         pk.id = id;

         ClassObjectEntityRemote remote = null;
         try
         {
           remote = home.findByPrimaryKey(sessionController, pk, pk.getAttributes());
           remote.getId(sessionController);
         }
         catch(Exception e)
         {
           ExceptionUtils.handleException(e);
         }

         ClassObjectClientBean clientBean = new ClassObjectClientBean();
         clientBean.init(remoteEJB, remote, sessionController, pk.id);
         
         // Each class goes into three tables; class 7 named "Document" gives allClassObjects[7],
         // allClassObjectsByName["DOCUMENT"] and an empty allAttributes[7] that is filled later.
         allClassObjects.put(clientBean.getId(), clientBean);
         String className = clientBean.getName().toUpperCase();
         System.err.println("Classname = "+className);
         allClassObjectsByName.put(className, clientBean);
         allAttributes.put(clientBean.getId(), new Hashtable());
       }
       // Gives every loaded class an entry in effectiveAttributes, even a class with no attribute
       // rows, so cloneEffectiveAttributes copies one possibly empty table per class.
       reInitEffectiveAttributes(sessionController);

       // Runs only after all classes are loaded, so each call to getAllAttributes can fill that
       // class's table in allAttributes.
       Enumeration coEnum = allClassObjects.keys();
       while(coEnum.hasMoreElements())
       {
         Object key = coEnum.nextElement();
         ClassObjectClientBean co = (ClassObjectClientBean)allClassObjects.get(key);
         Hashtable allAttrHash = (Hashtable)allAttributes.get(co.getId());

         SystemSessionEJB.getAllAttributes(sessionController,
        		                                	co,
                                              allAttrHash);
       }
       // Gives this session cloned class tables; from here on the static tables are no longer this
       // session's own.
       cloneClassObjects(sessionController);
       // The session's effective attribute table is still the cache itself; replacing it with an
       // empty table first makes cloneEffectiveAttributes write the clones there instead of back
       // into the cache it reads from.
       sessionController.setEffectiveAttributes(new ApplicationHashtable(
           sessionController, new Hashtable(), 6));
       cloneEffectiveAttributes(sessionController);
     }
     catch(Exception e)
     {
       // Any failure in this step, including one inside the cloning calls, drops all caches
       // through init.
       loadFailed = true;
       ExceptionUtils.handleException(e);
     }
     finally
     {
       try
       {
         rs.close();
         rs = null;
       }
       catch(Exception ex)
       {
       }

       try
       {
         pstmt.close();
         pstmt = null;
       }
       catch(Exception ex)
       {
       }

       try
       {
         cu.closeConnection();
       }
       catch(Exception ex)
       {
       }

     }
   }
  
  /**
   * Needs allClassObjects and effectiveAttributes to be set. Adds an empty inner table for each
   * class id that has none and leaves existing ones untouched. It is not synchronized itself but
   * is only called from the synchronized initClassObjects.
   */
  private static void reInitEffectiveAttributes(SessionController sessionController)
                                         throws RemoteException, Exception

  {


    Enumeration coEnum = allClassObjects.keys();
    while(coEnum.hasMoreElements())
    {
      Long classId = (Long)coEnum.nextElement();

      if (!effectiveAttributes.containsKey(classId))
      {
        Hashtable subHash = new Hashtable();
        effectiveAttributes.put(classId, subHash);
      }
    }
  }

  /**
   * Merges a session clone of every cached attribute bean into the session's current table and
   * then wraps that table anew. Entries the session already had are kept unless a clone with the
   * same class id and name replaces them.
   */
  private static void cloneEffectiveAttributes(SessionController sessionController)
                                    throws Exception

  {

    Hashtable myEffectiveAttributes = sessionController.getEffectiveAttributes().getHashtable();
    Enumeration enumer = effectiveAttributes.keys();
    while (enumer.hasMoreElements())
    {
      Long classId = (Long)enumer.nextElement();

      Hashtable mySubHash = null;
      if (!myEffectiveAttributes.containsKey(classId))
      {
        mySubHash = new Hashtable();
        myEffectiveAttributes.put(classId, mySubHash);
      }
      else
      {
        mySubHash = (Hashtable)myEffectiveAttributes.get(classId);
      }

      Hashtable subHash = (Hashtable) effectiveAttributes.get(classId);
      Enumeration enumSub = subHash.keys();
      while(enumSub.hasMoreElements())
      {
        String attrName = enumSub.nextElement().toString();
        AttributeObjectClientBean clientBean = (AttributeObjectClientBean)
                                               subHash.get(attrName);
        mySubHash.put(attrName, clientBean.clone(sessionController));
      }
    }

    sessionController.setEffectiveAttributes(new ApplicationHashtable(
        sessionController, myEffectiveAttributes, 6));
  }

  /**
   * Merges clones into the session's existing format table under the same upper-cased keys, then
   * wraps that table anew.
   */
  private static void cloneFormatObjects(SessionController sessionController)
                                    throws Exception
  {
    Hashtable myAllFormatObjects = sessionController.getAllFormatObjects().getHashtable();
    Enumeration enumer = allFormatObjects.keys();
    while (enumer.hasMoreElements())
    {
      String key = enumer.nextElement().toString();
      FormatObjectClientBean clientBean = (FormatObjectClientBean)
                                          allFormatObjects.get(key);
      myAllFormatObjects.put(key, clientBean.clone(sessionController));
    }

    sessionController.setAllFormatObjects(new ApplicationHashtable(
        sessionController, myAllFormatObjects, 2));
  }

  /**
   * Unlike the other clone methods, this builds new tables, so class entries the session held
   * before are not carried over.
   */
  private static void cloneClassObjects(SessionController sessionController)
                                    throws Exception
  {
    Hashtable myAllClassObjects = new Hashtable();
    Hashtable myAllClassObjectsByName = new Hashtable();
    Hashtable myAllAttributes = new Hashtable();

    Enumeration enumer = allClassObjects.keys();
    while (enumer.hasMoreElements())
    {
      Long id = (Long)enumer.nextElement();
      ClassObjectClientBean clientBean = (ClassObjectClientBean)allClassObjects.get(id);
      ClassObjectClientBean clon = (ClassObjectClientBean) clientBean.clone(sessionController);
      myAllClassObjects.put(id, clon);
      // The by-name table uses the clone, so id and name lookups in the session return the same
      // object.
      String className = clon.getName().toUpperCase();
      myAllClassObjectsByName.put(className, clon);
      // Seeds an empty table per class so the lookup below finds one; this relies on allAttributes
      // having only keys that are also in allClassObjects, which initClassObjects ensures by
      // filling both for each row.
      myAllAttributes.put(id, new Hashtable());
    }

    Enumeration enumer1 = allAttributes.keys();
    while (enumer1.hasMoreElements())
    {
      Long id = (Long)enumer1.nextElement();
      Hashtable subHash = (Hashtable)allAttributes.get(id);
      Hashtable mySubHash = (Hashtable)myAllAttributes.get(id);

      Enumeration enumer2 = subHash.keys();
      while (enumer2.hasMoreElements())
      {
        String attrName = enumer2.nextElement().toString();
        AttributeObjectClientBean clientBean = (AttributeObjectClientBean) subHash.get(attrName);
        mySubHash.put(attrName, clientBean.clone(sessionController));
      }
    }

    sessionController.setAllClassObjects(new ApplicationHashtable(
        sessionController, myAllClassObjects, 1));
    sessionController.setAllClassObjectsByName(new ApplicationHashtable(
        sessionController, myAllClassObjectsByName, 4));
    sessionController.setAllAttributes(new ApplicationHashtable(
        sessionController, myAllAttributes, 3));
  }
}
