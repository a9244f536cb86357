/*
 * Provides shared helpers for filing handlers: a lazily connected admin session shared by all
 * instances, an upload-area check, removal from uploads or from a parent folder, and adding an
 * object to a folder with a name-conflict strategy. Plain adds, renamed adds and an object already
 * present in the folder all end with the object taking over the folder's ACL, while overwrite
 * instead copies content into the existing item. file and prepare throw
 * ApiNotImplementedException, leaving them to subclasses.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.commons.logging.Log;
import valdator.filingassistant.common.FilingAssistantUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class BaseFilingHandler extends FilingHandler{

   /**
    * Static, so one admin session serves every instance; it is only created or checked while
    * holding syncObject.
    */
   private static SessionController sessionControllerAdmin;
   private static Object syncObject = new Object();

   private static void connectAdmin() throws Exception{

      final RoiProperties rp = new RoiProperties();
      final CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      // Logs in as the ROI system user with a service auth interface; the result replaces the
      // static admin session.
      credential.setModulInfo("BaseFileHandler");
      credential.setAuthInterface(new ServiceAuthInterface());
      sessionControllerAdmin = SessionController.connect(credential);
   }

   private static void isConnected() throws Exception{

      // Locking makes concurrent callers share one connect attempt; a failed reconnect falls back
      // to a fresh connect.
      synchronized(syncObject){
         if(sessionControllerAdmin == null){
            connectAdmin();
         }
         else{
            try{
               sessionControllerAdmin.reconnectIfNeeded();
            }
            catch(final Exception e){
               connectAdmin();
            }
         }
      }
   }

   private SessionController getSessionControllerAdmin() throws Exception{

      isConnected();
      return sessionControllerAdmin;
   }

   protected boolean isInUploadArea(final SessionController sessionController, final GlobalObjectClientBean object) throws ApiException{

      // A failure to find the uploads folder is logged and treated as not being in the upload area
      // rather than thrown.
      Long baseFolderId = null;
      try{
         baseFolderId = FilingAssistantUtils.getUserUploadsFolder(sessionController).getId();
      }
      catch(final Exception e){
         Log.warning(e);
      }
      if(baseFolderId == null){ return false; }
      try{
         return object.insideFolder(baseFolderId, true);
      }
      catch(final Exception e){
         throw new ApiInternalServerErrorException("Could not determine location of object " + Objects.getId(object), e);
      }
   }

   protected void removeFromUploads(final SessionController sessionController, final GlobalObjectClientBean object) throws Exception{

      FilingAssistantUtils.removeFromUploads(sessionController, getSessionControllerAdmin(), object);
   }

   protected void removeFromParent(final SessionController sessionController, final GlobalObjectClientBean object, final PropertyMap parameters) throws Exception{

      final PropertyMap context  = parameters.getMap("context");
      // The parent comes from parameters.context.id; with no id nothing is removed, and the object
      // is removed only when the id resolves to a FolderObjectClientBean.
      final String parentFolderId = context.getString("id", null);
      if(parentFolderId != null){
         final FolderObject parentFolder = (FolderObject) Objects.findObject(sessionController, parentFolderId);
         if(parentFolder instanceof FolderObjectClientBean){
            parentFolder.remove(object);
         }
      }
   }

   protected void add(final FolderObjectClientBean folder,
                      final GlobalObjectClientBean object,
                      final String strategy) throws Exception{

      // Without a strategy no name-conflict check is made before adding.
      if(strategy == null){
         add(folder, object);
         return;
      }

      final GlobalObjectClientBean other = folder.getItem(object.getName());
      if(other == null){
         add(folder, object);
         return;
      }

      // The same object already in the folder is not added again, only given the folder's ACL.
      if(other.equals(object)){
         inherit(folder, object);
         return;
      }

      if("rename".equals(strategy)){

         // Splits at the last dot and counts up until a free name is found, e.g. 'report.pdf' with
         // 'report (1).pdf' taken becomes 'report (2).pdf'; a name without a dot gets no
         // extension.
         String name = object.getName();
         String extension = "";
         int i = name.lastIndexOf(".");
         if(i>=0){
            extension = name.substring(i);
            name = name.substring(0,i);
         }
         i = 0;
         String newName;
         do{
            newName = name+" ("+(++i)+")"+extension;
         }
         while(folder.hasItem(newName));
         object.setName(newName);
         add(folder, object);
      }
      else if("overwrite".equals(strategy)){

         ((ContentInterface)other).setContent(((ContentInterface)object).getContentStream());
         // The existing item receives the new content; the uploaded object is deleted only when it
         // has no parents, with the SetExpirationDateInsteadOfDelete option set.
         if(object.parents().length <= 0){
            final SuperObjectClientBeanDefinition def = object.getNewDefinition(object.getSessionController());
            def.setSystemOption("SetExpirationDateInsteadOfDelete","");
            object.delete(def);
         }
      }
      else{ throw new ApiInvalidParameterException("Unknown conflict resolution strategy: " + strategy); }
   }

   private void add(final FolderObjectClientBean folder, final GlobalObjectClientBean object) throws ApiException{

      try{
         folder.add(object);
      }
      catch(final Exception e){
         ApiException.handle(e);
      }
      inherit(folder, object);
   }

   private void inherit(final FolderObjectClientBean folder, final GlobalObjectClientBean object) throws ApiException{

      try{
         // Sets the folder's ACL on the object; the leaveAclToObjectsWithThisAcl option is passed
         // as true with the update.
         final SuperObjectClientBeanDefinition def = object.getNewDefinition(object.getSessionController());
         def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(folder.getAcl()));
         def.setSystemOption("leaveAclToObjectsWithThisAcl", "true");
         object.update(def);
      }
      catch(final Exception e){
         throw new ApiInternalServerErrorException("Could not set the object's ACL", e);
      }
   }

   @Override
   public PropertyArray file(final Handler.Request request,
                             final List<GlobalObjectClientBean> objects) throws ApiException{

      // Subclasses must override file and prepare; this base only supplies helpers.
      throw new ApiNotImplementedException();
   }

   @Override
   public List<String> prepare(final Handler.Request request, final List<String> names) throws ApiException{

      throw new ApiNotImplementedException();
   }

}
