package valdator.roi.ejb.common;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.search.SearchClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Utility methods for the Access-Counter-Service
 */
public class AccessCounterUtils implements Serializable
{
  /**
   * The serial version is fixed so that serialized instances stay readable after changes to this
   * class.
   */
  private static final long serialVersionUID = 8144170932553921949L;
  /**
   * Every public method checks this controller's cluster mode first. In cluster mode, lookups give
   * null or false and updates do nothing.
   */
  private SessionController sessionController = null;

  /**
   * Instantiates a new AccessCounterUtils.
   * 
   * @param sessionController
   *          a valid session controller
   */
  public AccessCounterUtils(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  /**
   * The AccessCounterObject for the given object.
   * 
   * @param contentInterface
   *          the object for which the counter should be fetched
   * 
   * @return the access counter for the object or null
   * 
   * @throws Exception
   */
  public AccessCounterObjectClientBean getAccessCounterObject(ContentInterface contentInterface) throws Exception
  {
    // Only objects whose createAccessCounterObject() is true can have an object counter. For all
    // others this overload returns null without searching.
    if (sessionController.isInClusterMode())
      return null;

    if (contentInterface.createAccessCounterObject())
      return getAccessCounterObject(contentInterface.getId());
    else
      return null;
  }

  /**
   * The AccessCounterObject for object with the given id.
   * 
   * @param id
   *          the object id for which the counter should be fetched
   * 
   * @return the access counter for the object or null
   * 
   * @throws Exception
   */
  public AccessCounterObjectClientBean getAccessCounterObject(Long id) throws Exception
  {
    // Unlike the ContentInterface overload, this one does not check createAccessCounterObject().
    // Callers passing a raw id skip that check.
    if (sessionController.isInClusterMode())
      return null;

    try
    {
      InternalObjectClientBean[] accb = null;

      SearchClass sc = new SearchClass(sessionController);

      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterObjectClientBean.CLASS_NAME, null);

      // The result is restricted to counter entries whose REFERENCEOBJECT is the given id.
      sc.setAttributeEQUAL(AccessCounterObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
      sc.setSearchClauseAND();

      sc.openSearch(InternalObjectClientBean.CLASS_NAME);

      accb = sc.getItemsInternalObject();
      sc.closeSearch();

      // A null search result means no counter entry exists yet for this object.
      if (accb == null)
        return null;

      JavaUtil ju = new JavaUtil();

      AccessCounterObjectClientBean[] a_ret = (AccessCounterObjectClientBean[]) ju.convertArray(accb, AccessCounterObjectClientBean.class.getName());

      // Only the first hit is returned. If several entries reference the same object, the others
      // are not seen here.
      return a_ret[0];

    } catch (Exception e)
    {
      // Errors are passed to ExceptionUtils.handleException. If that returns normally, the method
      // falls through and returns null.
      ExceptionUtils.handleException(e);
    }

    return null;
  }

  /**
   * Get all access counter for each user. If no access object is available null is returned.
   * 
   * @param clientBean
   *          the object for which all access counters should be evaluated
   * 
   * @return an array of access counter objects, null if no one have read the object till now or if object type does not support access counter
   * 
   * @throws Exception
   */
  public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObject(ContentInterface clientBean) throws Exception
  {
    if (sessionController.isInClusterMode())
      return null;

    // Objects without access counting give null here, the same result as an object nobody has
    // read.
    if (clientBean.createAccessCounterObject() == false)
      return null;

    try
    {
      InternalObjectClientBean[] accb = null;

      SearchClass sc = new SearchClass(sessionController);

      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", clientBean.getId(), false);
      sc.setSearchClauseAND();

      sc.openSearch(InternalObjectClientBean.CLASS_NAME);
      accb = sc.getItemsInternalObject();
      sc.closeSearch();

      if (accb == null)
        return null;

      JavaUtil ju = new JavaUtil();

      AccessCounterUserObjectClientBean[] a_ret = (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());

      return a_ret;

    } catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }

    return null;
  }

  /**
   * move all access counter to target object
   * 
   * @param from
   *          source object
   * @param to
   *          target object
   * @throws Exception
   */
  public void moveAccessCounterUserObjects(ContentInterface from, ContentInterface to)
      throws Exception
  {
    if (sessionController.isInClusterMode())
      return;
    // An empty or null result leaves both objects unchanged, and the modify date is not copied
    // either.
    AccessCounterUserObjectClientBean[] userAccessCouter = getAllAccessCounterUserObject(from);
    if (userAccessCouter != null)
    {
      int len = userAccessCouter.length;
      for(int i = 0;i<len;i++)
      {
        // This cast requires the target to be a GlobalObjectClientBean; any other type throws
        // ClassCastException.
        userAccessCouter[i].setReferenceObject((GlobalObjectClientBean)to);
        // The source's content modify date is copied so that entries compared against it keep
        // their read state on the target. LASTACCESSDATE must stay later than this date. The same
        // value is written once per entry.
        to.setLastContentModifyDate(from.getLastContentModifyDate());
      }
    }
  }
  
  /**
   * The access count of the given object of one user.
   * 
   * @param contentInterface
   *          the object for which a access counter is requestet
   * @param user
   *          the user for which the access counter is requested
   * 
   * @return the access counter or null
   * 
   * @throws Exception
   */
  public AccessCounterUserObjectClientBean getAccessCounterUserObject(ContentInterface contentInterface, DirectoryUserObjectClientBean user) throws Exception
  {
    if (sessionController.isInClusterMode())
      return null;

    if (contentInterface.createAccessCounterObject() == false)
      return null;

    // The ContentInterface and the user are reduced to their ids; the lookup is done by the Long
    // overload.
    return getAccessCounterUserObject(contentInterface.getId(), user.getId());
  }

  /**
   * The access count of the given object of one user.
   * 
   * @param id
   *          the object for which a access counter is requestet
   * @param userId
   *          the user for which the access counter is requested
   * 
   * @return the access counter or null
   * 
   * @throws Exception
   */
  public AccessCounterUserObjectClientBean getAccessCounterUserObject(Long id, Long userId) throws Exception
  {
    if (sessionController.isInClusterMode())
      return null;

    try
    {
      InternalObjectClientBean[] accb = null;

      SearchClass sc = new SearchClass(sessionController);

      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
      sc.setSearchClauseAND();
      // Both the object and the user must match, so at most one entry per object and user is
      // expected. Only the first is returned.
      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", userId, false);
      sc.setSearchClauseAND();

      sc.openSearch(InternalObjectClientBean.CLASS_NAME);

      accb = sc.getItemsInternalObject();
      sc.closeSearch();

      if (accb == null)
        return null;

      JavaUtil ju = new JavaUtil();

      AccessCounterUserObjectClientBean[] a_ret = (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());

      return a_ret[0];

    } catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }

    return null;
  }

  /**
   * Get all access counter which set by a user. If none is available null is returned.
   * 
   * @param user
   *          the user
   * 
   * @return the access counter set by this user or null
   * 
   * @throws Exception
   * 
   */
  public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObject(DirectoryUserObjectClientBean user) throws Exception
  {
    if (sessionController.isInClusterMode())
      return null;

    try
    {
      InternalObjectClientBean[] accb = null;

      SearchClass sc = new SearchClass(sessionController);

      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);
      // The user bean itself is passed as the match value, while the id overloads pass Long ids.
      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", user, false);
      sc.setSearchClauseAND();

      sc.openSearch(InternalObjectClientBean.CLASS_NAME);

      accb = sc.getItemsInternalObject();
      sc.closeSearch();

      if (accb == null)
        return null;

      JavaUtil ju = new JavaUtil();
      AccessCounterUserObjectClientBean[] a_ret = (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());

      return a_ret;

    } catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }

    return null;
  }

  /**
   * True if user has read the GOCB after its last content modification
   * 
   * @param contentInterface
   *          the GOCB
   * @param user
   *          the user
   * @return true if the user has read the current content
   * @throws Exception
   */
  public boolean hasUserContentRead(ContentInterface contentInterface, DirectoryUserObjectClientBean user) throws Exception
  {
    if (sessionController.isInClusterMode())
      return false;

    if (contentInterface.createAccessCounterObject() == false)
      return false;

    // This stays false when the search throws, so an error reads as "not read".
    boolean bRet = false;

    try
    {
      InternalObjectClientBean[] accb = null;

      SearchClass sc = new SearchClass(sessionController);

      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "ACCESSUSER", user, false);
      sc.setSearchClauseAND();
      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", contentInterface.getId(), false);
      sc.setSearchClauseAND();
      // The comparison is strictly greater. An access stamped exactly at the last content
      // modification does not count as read.
      sc.setAttributeGREATER_THAN(AccessCounterUserObjectClientBean.CLASS_NAME, "LASTACCESSDATE", contentInterface.getLastContentModifyDate(), false);
      sc.setSearchClauseAND();

      sc.openSearch(InternalObjectClientBean.CLASS_NAME);

      accb = sc.getItemsInternalObject();
      sc.closeSearch();

      if (accb == null)
      {
        // without a newer access entry the last modifier counts as reader if the object is configured so
        if (contentInterface.getUserReadWatchLastModifier() && ((GlobalObjectClientBean) contentInterface).getLastModifier().getId().longValue() == user.getId().longValue())
          bRet = true;
        else
          bRet = false;
      }
      else
      {
        // Any entry newer than the last content modification is enough to count as read.
        bRet = true;
      }
    } catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    return bRet;
  }

  /**
   * Get all access counter which has read the GOCB.
   * 
   * @param contentInterface
   *          the GOCB
   * @return access counter of contentInterface
   * @throws Exception
   */
  public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjectRead(ContentInterface contentInterface) throws Exception
  {
    if (sessionController.isInClusterMode())
      return null;

    if (contentInterface.createAccessCounterObject() == false)
      return null;

    // This flag is never read in this method.
    boolean bRet = false;

    try
    {
      InternalObjectClientBean[] accb = null;

      SearchClass sc = new SearchClass(sessionController);

      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, AccessCounterUserObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, AccessCounterUserObjectClientBean.CLASS_NAME, null);

      sc.setAttributeEQUAL(AccessCounterUserObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", contentInterface.getId(), false);
      sc.setSearchClauseAND();
      // Only users whose last access is strictly after the last content modification are returned.
      // Users who read an older version are left out.
      sc.setAttributeGREATER_THAN(AccessCounterUserObjectClientBean.CLASS_NAME, "LASTACCESSDATE", contentInterface.getLastContentModifyDate(), false);
      sc.setSearchClauseAND();

      sc.openSearch(InternalObjectClientBean.CLASS_NAME);

      accb = sc.getItemsInternalObject();
      sc.closeSearch();

      if (accb == null)
      {
        return null;
      }
      else
      {
        JavaUtil ju = new JavaUtil();
        AccessCounterUserObjectClientBean[] a_ret = (AccessCounterUserObjectClientBean[]) ju.convertArray(accb, AccessCounterUserObjectClientBean.class.getName());

        return a_ret;
      }
    } catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * Delete the AccessCounterObject of one object.
   * 
   * @param clientBean
   *          the object for which the access history should be deleted
   * 
   * @throws Exception
   */
  public void deleteAccessCounterObject(ContentInterface clientBean) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    AccessCounterObjectClientBean acocb = null;

    // The lookup uses the id overload, so it runs even when createAccessCounterObject() is false.
    acocb = getAccessCounterObject(clientBean.getId());

    if (acocb != null)
      acocb.delete();
  }

  /**
   * Deletes ALL AccessCounterUserObjects which object references to.
   * 
   * @param clientBean
   *          the object where all access counter should be deleted
   * 
   * @throws Exception
   */
  public void deleteAllAccessCounterUserObjects(ContentInterface clientBean) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    AccessCounterUserObjectClientBean[] acoucb = null;

    acoucb = getAllAccessCounterUserObject(clientBean);

    if (acoucb != null)
    {
      int len = acoucb.length;
      // Null entries in the converted array are skipped.
      for (int i = 0; i < len; i++)
        if (acoucb[i] != null)
          acoucb[i].delete();
    }
  }

  /**
   * Deletes ALL AccessCounterUserObjects which user has set on objects
   * 
   * @param user
   *          whose AccessCounterUserObjects should be deleted
   * 
   * @throws Exception
   */
  public void deleteAllAccessCounterUserObjects(DirectoryUserObjectClientBean user) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    AccessCounterUserObjectClientBean[] acoucb = null;

    acoucb = getAllAccessCounterUserObject(user);

    if (acoucb != null)
    {
      int len = acoucb.length;
      for (int i = 0; i < len; i++)
        if (acoucb[i] != null)
          acoucb[i].delete();
    }
  }

  /**
   * Raises the AccessCounter of object and user
   * 
   * @param clientBean
   *          the object which has been accessed by the user
   * @param userId
   *          the user
   * @param dat
   *          date to set or null
   * @throws Exception
   */
  public void setAccessCounter(ContentInterface clientBean, Long userId, Date dat) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    // Objects without access counting are left untouched; neither the object counter nor the user
    // counter changes.
    if (clientBean.createAccessCounterObject() == false)
      return;

    AccessCounterObjectClientBean acocb = getAccessCounterObject(clientBean.getId());

    // Without an explicit date, the current time is used. Both counters then get the same
    // timestamp.
    if(dat == null)
      dat = new Date();
    
    // The user counter is only maintained while an object counter exists. Without one, nothing is
    // written and no user entry is created.
    if (acocb != null)
    {
      try
      {
        long lastCounter = acocb.getAccessCounter();

        // The count is read, raised by one and written back through a new definition. For example,
        // a stored count of 4 is written as 5.
        lastCounter++;

        AccessCounterObjectClientBeanDefinition acocbDef = (AccessCounterObjectClientBeanDefinition) acocb.getNewDefinition(sessionController);

        acocbDef.setLastAccessDate(dat);
        acocbDef.setAttribute("LASTACCESSOR", new AttributeValueDirectoryObjectClientBean(userId));
        acocbDef.setAccessCounter(lastCounter);
        acocb.update(acocbDef);

        // The object counter has already been written at this point. A failure below leaves the
        // object count raised while the user count is not.
        AccessCounterUserObjectClientBean acuocb = getAccessCounterUserObject(clientBean.getId(), userId);

        if (acuocb != null)
        {
          lastCounter = acuocb.getAccessCounter();

          lastCounter++;

          AccessCounterUserObjectClientBeanDefinition acuocbDef = (AccessCounterUserObjectClientBeanDefinition) acuocb.getNewDefinition(sessionController);

          acuocbDef.setLastAccessDate(dat);
          acuocbDef.setAccessCounter(lastCounter);
          acuocb.update(acuocbDef);
        }
        else
        {
          // The new user entry gets REFERENCEOBJECT, ACCESSUSER and the access date, which the
          // read checks compare with the content's last modification. Its count is not set by
          // this call.
          createAccessCounterUserObject(clientBean.getId(), userId, dat);
        }
      } catch (Exception e)
      {
        // errors while updating the counters are ignored
      }
    }
  }

  /**
   * Raises the AccessCounter of object and user
   * 
   * @param clientBean
   *          the object which has been accessed by the user
   * @param userId
   *          the user
   * @throws Exception
   */
  public void setAccessCounter(ContentInterface clientBean, Long userId) throws Exception
  {
    setAccessCounter(clientBean, userId, null);
  }

  
  /**
   * Reset the AccessTime and AccessCount of the given User/Content
   * @param id GocbId
   * @param userId User Id
   * @throws Exception 
   */
  public void resetUserAccessCounter(Long id,Long userId) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    AccessCounterUserObjectClientBean acuocb = getAccessCounterUserObject(id, userId);
    
    if (acuocb != null)
    {
      try
      {
        long lastCounter = acuocb.getAccessCounter();
        lastCounter++;
        AccessCounterUserObjectClientBeanDefinition acuocbDef = (AccessCounterUserObjectClientBeanDefinition) acuocb.getNewDefinition(sessionController);
        // The last access date is set to the epoch, so the strictly-greater check against any
        // later content modify date fails. The user then counts as not having read the object,
        // while the access count still goes up by one, e.g. 7 to 8.
        acuocbDef.setLastAccessDate(new Date(0l));
        acuocbDef.setAccessCounter(lastCounter);
        acuocb.update(acuocbDef);
      } catch (Exception e)
      {
        // errors while updating the counter are ignored
      }
    }
    
  }
  
  /**
   * Deletes the AccessCounterUserObjects of the given object and user
   * 
   * @param id
   *          id of the content
   * @param userId
   *          the user whose AccessCounterUserObject should be deleted
   * 
   * @throws Exception
   */
  public void deleteAccessCounterForUser(Long id, Long userId) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    AccessCounterUserObjectClientBean acuocb = getAccessCounterUserObject(id, userId);

    if (acuocb != null)
      acuocb.delete();
  }

  /**
   * Creates the AccessCounterUserObject for the given object and user
   * 
   * @param id
   *          id of the content
   * @param userId
   *          the user
   * @param dat
   *          date of the access
   * @throws Exception
   */
  private void createAccessCounterUserObject(Long id, Long userId, Date dat) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    try
    {
      GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
      if (gocb == null)
        return;

      // This check is repeated on the freshly loaded global object, because the id alone says
      // nothing about whether counting applies.
      if (gocb.createAccessCounterObject())
      {
        AccessCounterUserObjectClientBeanDefinition acuocbDef = new AccessCounterUserObjectClientBeanDefinition(sessionController);

        acuocbDef.setAttribute("REFERENCEOBJECT", new AttributeValueGlobalObjectClientBean(id));
        acuocbDef.setAttribute("ACCESSUSER", new AttributeValueDirectoryObjectClientBean(userId));
        acuocbDef.setLastAccessDate(dat);

        sessionController.createInternalObject(acuocbDef);
      }
    } catch (Exception e)
    {
      // Creation errors are only printed to standard error. The caller continues as if the entry
      // existed.
      e.printStackTrace(System.err);
    }
  }

  /**
   * This sends the read event with the access counter service not ignored.
   */
  public void sendReadEvent(ContentInterface contentInterface) throws Exception
  {
    sendReadEvent(contentInterface, false);
  }

  public void sendReadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception
  {
    // A Boolean.TRUE stored under this key in the current Transaction suppresses the whole read
    // event, including download quota counting. A missing value or FALSE lets it through.
    Boolean ignore = (Boolean) Transaction.get("AccessCounterReadDisabled");
    // Unlike sendUnreadEvent, this method does not check cluster mode.
    if ((ignore == null) || (ignore.booleanValue() == false))
    {
      // Events and quota are applied to the object returned by getAccessCounterContentObject(),
      // not necessarily to the object passed in.
      ContentInterface realContentInterface = contentInterface.getAccessCounterContentObject();
      // Objects reporting a negative content size produce no event and no quota entry.
      if (realContentInterface.getContentSize(true) >= 0)
      {
        // This cast requires the counted object to be a GlobalObjectClientBean.
        GlobalObjectClientBean obj = (GlobalObjectClientBean)realContentInterface;
        // The download quota is recorded before the event is sent, and only for objects with
        // countDownloadQuota() set.
        if (obj.countDownloadQuota())
          DownloadQuota.getInstance(sessionController).addObject(sessionController, realContentInterface);

        MessageUtils mu = new MessageUtils();
        mu.sendReadEvent(sessionController, realContentInterface, ignoreAccessCounterService);
      }
    }
  }

  public void sendUnreadEvent(ContentInterface contentInterface) throws Exception
  {
    sendUnreadEvent(contentInterface, false);
  }

  /**
   * Unread events are dropped in cluster mode, and also when the content size is negative.
   */
  public void sendUnreadEvent(ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception
  {
    if (sessionController.isInClusterMode())
      return;

    ContentInterface realContentInterface = contentInterface.getAccessCounterContentObject();
    if (realContentInterface.getContentSize(true) >= 0)
    {
      MessageUtils mu = new MessageUtils();
      mu.sendUnreadEvent(sessionController, realContentInterface, ignoreAccessCounterService); 
    }
  }

}
