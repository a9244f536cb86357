/*
 * Caches resolved access levels per ACL id and user or group id, and keeps a second map from a
 * group id to the ACL ids resolved for it, so that removal can also drop dependent entries. Every
 * read and write runs while holding the lock object that AclUserResolver.getSyncObject returns for
 * the ACL id passed in. A single shared instance is created on first use.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AclUserResolverCache
{
  private Map<Long,Map<Long,Long>> aclCache = new HashMap<Long,Map<Long,Long>>();
  private Map<Long,Map<Long,String>> aclGroupCache = new HashMap<Long,Map<Long,String>>();
  private static AclUserResolverCache resolverCache = null;
  
  public static AclUserResolverCache getInstance()
  {
    if(resolverCache == null)
    {
      // An AclCacheInvalidator is constructed only together with the first instance, and no
      // reference to it is kept here.
      resolverCache = new AclUserResolverCache();
      new AclCacheInvalidator();
    }
    return resolverCache;
  }
  
  /**
   * @return resolved access level or -1 if not cached
   */
  public long getResolvedAccessLevel(Long aclId, Long userGroupId)
  {
    // -1 means "not cached". It is also returned when the ACL has no inner map or the stored level
    // is null.
    long accessLevel = -1;
    Object syncObj = AclUserResolver.getSyncObject(aclId);
    synchronized (syncObj)
    {
      if(aclCache.containsKey(aclId))
      {
        Map<Long,Long> userGroupHash = aclCache.get(aclId);

        if(userGroupHash != null)
        {
          if(userGroupHash.containsKey(userGroupId))
          {
            Long level = userGroupHash.get(userGroupId);
            if(level != null)
            {
              accessLevel = level.longValue();
            }
          }
        }
      }
      return accessLevel;
    }
  }
  
  public void storeResolvedAccessLevel(Long aclId, Long userGroupId, long accessLevel)
  {
    Object syncObj = AclUserResolver.getSyncObject(aclId);
    synchronized (syncObj)
    {
      Map<Long,Long> userGroupHash = null;
      if(aclCache.containsKey(aclId))
      {
        
        userGroupHash = aclCache.get(aclId);
      }
      else
      {
        userGroupHash = new HashMap<Long,Long>();
        aclCache.put(aclId, userGroupHash);
      }

      // A later store for the same ACL and user or group pair replaces the earlier level.
      if(userGroupHash.containsKey(userGroupId))
      {
        userGroupHash.remove(userGroupId);
      }
      userGroupHash.put(userGroupId, new Long(accessLevel));      
    }
  }
  
  public void rememberAclGroupRelation(Long aclId, Long groupId)
  {
    Object syncObj = AclUserResolver.getSyncObject(aclId);
    synchronized (syncObj)
    {
      Map<Long,String> aclIdList = null;
      if(aclGroupCache.containsKey(groupId))
      {
        aclIdList = aclGroupCache.get(groupId);
      }
      else
      {
        aclIdList = new HashMap<Long,String>();
        aclGroupCache.put(groupId, aclIdList);
      }

      if(aclIdList.containsKey(aclId) == false)
      {
        // The values are empty strings, so the inner map is used only as a set of ACL ids for this
        // group.
        aclIdList.put(aclId,"");
      }
    }
  }

  public void removeAcl(AccessControlListObjectClientBean acl) throws Exception
  {
    Long objectId = acl.getId();
    Object syncObj = AclUserResolver.getSyncObject(objectId);
    synchronized (syncObj)
    {
      if(aclCache.containsKey(objectId))
      {
        aclCache.remove(objectId);
      }
      
      // The acl's own id is also looked up as a group key. For example, if ACL ids 7 and 9 are
      // listed under id 5, removing 5 clears the cached levels of 7 and 9 and then drops the list
      // for 5.
      if(aclGroupCache.containsKey(objectId))
      {
        Map<Long,String> ht = aclGroupCache.get(objectId);
        Set<Long> enumer = ht.keySet();

        Iterator<Long> itr = enumer.iterator();
        
        while(itr.hasNext())
        {
          Long id = itr.next();
          if(aclCache.containsKey(id))
          {
            aclCache.remove(id);
          }
        }
        aclGroupCache.remove(objectId);
      }
    }
  }
}
