package valdator.roi.ejb.common;

import java.util.Date;

/**
 * An object as the API and the selectors see it: a global object, or an object standing for one
 * (e.g. a folder of the MetaDb).
 */
public interface BaseObject {

   /** the id as text (a global object's id) */
   public String id() throws Exception;

   public Object getId() throws Exception;

   public String getName() throws Exception;

   public void setName(String name) throws Exception;

   public String getDisplayName() throws Exception;

   public String getDescription() throws Exception;

   public void setDescription(String description) throws Exception;

   public BaseObject getMainObject() throws Exception;

   public BaseObject getMainObj() throws Exception;

   /** whether the object may be changed */
   public boolean isMutable() throws Exception;

   public boolean isOrdinaryFolder() throws Exception;

   public boolean getIsFolder() throws Exception;

   public Date getCreateDate() throws Exception;

   public Date getUpdateDate() throws Exception;

   public Date getLastModifyDate() throws Exception;

   /** the folders holding the object */
   public FolderObject[] parents() throws Exception;

   public boolean hasAttachments() throws Exception;

   public BaseObject[] attachments() throws Exception;

   public boolean isAttached() throws Exception;

   public BaseObject[] attachedTo() throws Exception;

   public Object getExtendedAttribute(String name, boolean inheritable) throws Exception;

   public void setExtendedAttribute(String name, Object value, boolean inheritable) throws Exception;

   public void saveExtendedAttributes() throws Exception;
}
