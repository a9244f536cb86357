/*
 * Creates a configured tree of folders below a root folder, filling folder names and metadata from
 * request data, from placeholder values read from the root, and from optional before and after
 * scripts. create resolves and checks the root, fills data, runs jsBefore, builds each top-level
 * folder through the recursive createFolder, runs jsAfter and returns script results plus folder
 * ids for the client. createFolder relies on allFields having been loaded by create, and it
 * records the folder marked as branch destination in instance state.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.commons.tuple.Pair;
import valdator.filingassistant.v2.common.ScriptCache;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Map;

public class CreateFolderStructureHandler extends FolderHandler{

   /**
    * Field definitions by name, loaded in create and used by createFolder to turn configured field
    * names into mapped attribute names.
    */
   private Map<String,Metadata.Field> allFields;

   /**
    * Set by createFolder to a folder flagged branchDestination; the last one visited in
    * depth-first order wins, and create adds its id to the result.
    */
   private FolderObject branchDestination;

   @Override
   public PropertyArray create(final Handler.Request request) throws ApiException{

      FolderObject folderObj = request.folder;
      final PropertyMap structure = request.config;
      final PropertyArray folder = structure.getArray("structure");
      // The structure array is required; placeholder defaults to an empty map so the later loop
      // runs zero times.
      if(folder == null){ throw new ApiInternalServerErrorException("Error while getting folder structure"); }

      PropertyMap placeholder = new PropertyMap();
      if(structure.getMap("placeholder") != null){
         placeholder = structure.getMap("placeholder");
      }

      final SessionController sessionController      = request.sessionController;
      final SessionController sessionControllerAdmin = request.sessionControllerAdmin;

      final boolean asAdmin = structure.getBoolean("asAdmin", false);
      try{
         final String targetFolder = structure.getString("targetFolder");
         if(targetFolder != null && !targetFolder.isEmpty()){
            // When given, targetFolder replaces the request folder and is looked up with the admin
            // session if asAdmin is set; otherwise asAdmin re-reads the request folder through the
            // admin session so later writes go through that session's object.
            folderObj = (FolderObject)Objects.find(asAdmin ? sessionControllerAdmin : sessionController, targetFolder);
         }
         else if(asAdmin){
            folderObj = (FolderObject)Objects.find(sessionControllerAdmin, folderObj.id());
         }
         if(!(folderObj instanceof FolderObjectClientBean)){
            throw new ApiInvalidParameterException(folderObj == null
                                                   ? "Fehlender Wurzelordner"
                                                   : "Dieser Ordner ist kein gültiger Wurzelordner: " + folderObj.id());
         }
         // Only non-admin requests are checked for effective access with mask 16384 on the root
         // folder.
         if(!asAdmin && !((FolderObjectClientBean) folderObj).checkEffectiveAccess(16384L)){
            throw new ApiAccessDeniedException("Sie haben keine Berechtigung, an dieser Stelle einen Ordner anzulegen");
         }
      }
      catch(final Exception e){
         throw ApiException.get(e);
      }

      Map<String,Object> data = convert(sessionController, request.data);

      allFields = Metadata.getFieldsMap(sessionController);

      // Placeholders fill only keys that the request data leaves null, reading the field's mapped
      // attribute from the root folder; an unknown key or a read failure aborts with an error
      // naming the key.
      for(final String key : placeholder.keySet()){
         try{
            if(data.get(key) != null){ continue; }
            final Object value = Property.unwrap(Beans.get(sessionController, folderObj, allFields.get(key).getMappedName()));
            if(value instanceof AttributeValue[]){ // Arrays holen nur die Daten des ersten Eintrags
               data.put(key, ((AttributeValue[])value)[0].getObject());
               continue;
            }
            if(value instanceof AttributeValue){
               data.put(key, ((AttributeValue)value).getObject());
               continue;
            }
            data.put(key, value);
         }
         catch(final Exception e){
            throw new ApiInternalServerErrorException("Error while handling placeholder '" + key + "'", ApiException.get(e));
         }
      }

      try{
         final PropertyArray result = new PropertyArray();

         Pair<Object,Object> scriptResult;
         // Runs after placeholders are filled so the script sees them; an empty script returns
         // null and data is left as is.
         scriptResult = ScriptCache.eval(sessionController, sessionControllerAdmin, folderObj, data, structure.getString("jsBefore"));
         if(scriptResult != null){
            ScriptCache.append(result, scriptResult.getFirst());
            // Data returned by the script replaces the current data, converted with the admin
            // session, so folder names and metadata use the script's changes.
            data = convert(sessionControllerAdmin, (Map<String,Object>)scriptResult.getSecond());
         }

         for(final Property item : folder){
            createFolder((FolderObjectClientBean) folderObj, item.getMap().getMap("data"), item.getMap().getArray("children"), data,
                         sessionController);
         }

         // jsAfter sees the final data, but only its return value is used.
         scriptResult = ScriptCache.eval(sessionController, sessionControllerAdmin, folderObj, data, structure.getString("jsAfter"));
         if(scriptResult != null){
            ScriptCache.append(result, scriptResult.getFirst());
         }
         if(branchDestination != null){
            result.add(branchDestination.id());
         }
         // The refresh entry names the root folder and is added only when at least one top-level
         // folder was configured.
         if(folder.size()>0){
            result.add("refresh:"+folderObj.id());
         }
         return result;
      }
      catch(final Exception e){
         throw ApiException.get(e);
      }
   }

   // Creates the folder with its metadata and, recursively, its children
   private GlobalObjectClientBean createFolder(final FolderObjectClientBean parent, final PropertyMap itemData, final PropertyArray itemChildren, final Map<String,Object> data,
                                   final SessionController sessionController) throws ApiException{

      // Names with placeholders are filled from data before createPath; any failure reports the
      // name as it stood at that point.
      String name = itemData.getString("name");
      FolderObjectClientBean focb;

      try{
         if(TemplateUtil.hasPlaceholders(name)){
            name = TemplateUtil.fillTemplate(data, name);
         }
         focb = parent.createPath(name);
      }
      catch(final Exception e){ throw new ApiInternalServerErrorException("Error while creating folder '" + name + "' (" + ApiException.get(e) + ")"); }

      final PropertyMap mapped = new PropertyMap();
      final PropertyArray folderMetadata = itemData.getArray("metadata");
      if(folderMetadata != null){
         for(final Property property : folderMetadata){
            final PropertyMap item = property.getMap();

            final String itemName = item.getString("name");
            final String fixedValue = item.getString("fixedValue");

            final Metadata.Field f = allFields.get(itemName);
            // A non-empty fixedValue is a template filled from data; otherwise the field's value
            // is copied from data under the item name, and either way it is stored under the
            // mapped name.
            if(fixedValue != null && !fixedValue.isEmpty()){
               try{
                  mapped.put(f.getMappedName(), TemplateUtil.fillTemplate(data, fixedValue));
               }
               catch(final Exception e){
                  throw new ApiInternalServerErrorException("Error while mapping field: " + ( f == null ? "<null>" : f.getName() ), e);
               }
            }
            else{
               mapped.put(f.getMappedName(), data.get(itemName));
            }
         }
         // The update runs only when a metadata array is configured, even if that array is empty.
         BeanHandler.getHandler(sessionController, focb, null).update(mapped, new ArrayList<String>());
      }

      if(itemData.getBoolean("branchDestination", false)){
         branchDestination = focb;
      }

      // Children receive the same data and are created under the new folder, depth first.
      if(itemChildren != null && !itemChildren.isEmpty()){
         for(final Property item : itemChildren){
            createFolder(focb, item.getMap().getMap("data"), item.getMap().getArray("children"), data, sessionController);
         }
      }

      return focb;
   }
}
