/*
 * Keeps attribute-object relations in step with folder membership, so that an inheritable
 * attribute object attached to a folder is related to everything below it. The public entry points
 * first switch the beans to an admin session. They then walk folder contents recursively through
 * add or remove. Both of those go through relate, which changes the relation, drops the object
 * from the client cache and sends a path update event. attributeObjectChanged only sends an
 * inheritance update message.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class AttributeXMLObjectUtils{

  public static void attributeObjectAdded(GlobalObjectClientBean obj, AttributeXMLObjectClientBean attributeObj) throws Exception{
    obj = asAdmin(obj);
    attributeObj = asAdmin(attributeObj);
    // Only a folder that has the attribute object attached directly and marked inheritable passes
    // it on to its items.
    if (obj instanceof FolderObjectClientBean && attributeObj.isDirectAttached(obj) && attributeObj.isInheritable()){
      FolderObjectClientBean folder = (FolderObjectClientBean) obj;
      for(GlobalObjectClientBean item : folder.items()){
        add(item, attributeObj);
      }
    }
  }

  public static void attributeObjectChanged(AttributeXMLObjectClientBean attributeObj) throws Exception{
    new MessageUtils().sendUpdateToMetaDataInheritanceEvent(attributeObj, null);
  }

  public static void itemAdded(GlobalObjectClientBean parent, GlobalObjectClientBean obj) throws Exception{
    parent = asAdmin(parent);
    AttributeXMLObjectClientBean[] attributeObjs = parent.getAllAttributeXmlObjects(false, true, false);
    // A null array means there is nothing to propagate, and obj is then not reloaded.
    if(attributeObjs == null){
      return;
    }
    obj = asAdmin(obj);
    for(AttributeXMLObjectClientBean attributeObj : attributeObjs){
      add(obj, attributeObj);
    }
  }

  public static void itemRemoved(GlobalObjectClientBean parent, GlobalObjectClientBean obj) throws Exception{
    parent = asAdmin(parent);
    AttributeXMLObjectClientBean[] attributeObjs = parent.getAllAttributeXmlObjects(false, true, false);
    if(attributeObjs == null){
      return;
    }
    obj = asAdmin(obj);
    for(AttributeXMLObjectClientBean attributeObj : attributeObjs){
      // The parent being left is passed as ignoreParent, because its own relation would otherwise
      // keep obj related.
      remove(obj, attributeObj, parent);
    }
  }

  private static void add(GlobalObjectClientBean obj, AttributeXMLObjectClientBean attributeObj) throws Exception{
    // An existing relation stops the descent, so a subtree that is already related, or a folder
    // reached a second time, is not walked again.
    if(isRelated(obj, attributeObj)){
      return;
    }
    relate(obj, attributeObj, true);
    if(obj instanceof FolderObjectClientBean){
      for (GlobalObjectClientBean item : ((FolderObjectClientBean)obj).items()){
        add(item, attributeObj);
      }
    }
  }

  private static void remove(GlobalObjectClientBean obj, AttributeXMLObjectClientBean attributeObj,
      GlobalObjectClientBean ignoreParent) throws Exception{
    // keep the relation if another parent still carries the attribute object
    for(GlobalObjectClientBean parent : obj.parents()){
      // Any other parent that is still related keeps obj's relation. For example, an item in
      // folders A and B that leaves A stays related while B carries the attribute object.
      if(ignoreParent != null && ignoreParent.equals(parent)){
        continue;
      }
      if(isRelated(parent, attributeObj)){
        return;
      }
    }
    relate(obj, attributeObj, false);
    if(obj instanceof FolderObjectClientBean){
      for (GlobalObjectClientBean item : ((FolderObjectClientBean)obj).items()){
        // Deeper levels pass null, so every parent counts, including obj, which is already
        // unrelated at this point.
        remove(item, attributeObj, null);
      }
    }
  }

  private static boolean isRelated(GlobalObjectClientBean obj, AttributeXMLObjectClientBean attributeObj) throws Exception{
    RelationObjectClientBean[] relations = obj.getRelations(
        AttributeRelationObjectClientBean.CLASS_NAME,
        RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
        RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
        attributeObj);
    // A null or empty array means no attribute relation links obj to this attribute object.
    return (relations != null && relations.length > 0);
  }

  private static void relate(GlobalObjectClientBean obj, AttributeXMLObjectClientBean attributeObj, boolean add) throws Exception{
    if (add) {
      AttributeRelationObjectClientBeanDefinition def =
          new AttributeRelationObjectClientBeanDefinition(obj.getSessionController());
      def.setSystemOption("doNotEA", "");
      def.setSystemOption("doNotLeaveMainObject", "true");
      obj.addRelationship(attributeObj, def);
    } else {
      obj.removeRelationship(attributeObj, AttributeRelationObjectClientBean.CLASS_NAME);
      // A single removal may leave further relations of this class, so removal repeats until
      // isRelated finds none.
      while(isRelated(obj, attributeObj)){
        obj.removeRelationship(attributeObj, AttributeRelationObjectClientBean.CLASS_NAME);
      }
    }
    SuperObjectClientCachedBean.invalidateCachedObject(obj.getId());
    new MessageUtils().sendUpdatePathEvent(obj, null);
  }

  @SuppressWarnings("unchecked")
  private static <T extends GlobalObjectClientBean> T asAdmin(T obj) throws Exception{
    SessionController sessionController = obj.getSessionController();
    // An admin-enabled session is used as it is. Otherwise the object is fetched again by id
    // through the admin session and cast back to T.
    if (sessionController.isAdminEnabled()) {
      return obj;
    }
    return (T) sessionController.asAdmin().getGlobalObjectById(obj.getId());
  }

}
