package valdator.roiwebui.editmasks.actionforms;

import valdator.roiwebui.editmasks.beans.TabInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.struts.upload.FormFile;

/**
 * Form shared by all edit mask tabs. Attribute values are kept by attribute name and are read and
 * written by the tab load and save actions.
 */
public class GenericEditMaskActionForm extends EditMaskActionForm
{
   /**
    * Possible values for docType.
    */
   public static final String DOCTYPE_HTML_TRANSITIONAL = "html-transitional";
   public static final String DOCTYPE_HTML_STRICT = "html-strict";
   public static final String DOCTYPE_XHTML_TRANSITIONAL = "xhtml-transitional";
   public static final String DOCTYPE_XHTML_STRICT = "xhtml-strict"; 
   
   /**
    * A Hashtable takes no null keys or values, so getAttribute(null) throws a
    * NullPointerException.
    */
   private Hashtable attributes = new Hashtable();   
   private String[] attributeList = null;
   private String docType = null;
   private String interSaveIdent="";
   private String currentTabName = null;
   private String editMaskName = null;
   private ArrayList tabs = new ArrayList();
   private String mainTile = null;
   private String openTabName = null;
   private FormFile formFile = null; //das zu hochladende File
   
   private String objectId = null; //die ID des Objekts, das bearbeitet wird
   /**
    * These flags are the strings "true" or "false", not booleans, and they start as "false".
    */
   private String hasNext = "false";
   private String hasPrevious = "false";
   private String hasSave = "false";
   /**
    * Stays null until setParameters is called, and getParameter throws a NullPointerException
    * before that.
    */
   private Hashtable parameters = null; 
   private String buttonTile = null;
   private String disabled = "false"; 

   public String getCurrentTabName()
   {
      return currentTabName;
   }


   public void setCurrentTabName(String currentTabName)
   {
      this.currentTabName = currentTabName;
   }

   /**
    * Fuegt ein Tab zum Formularobject
    * @param tabBean Bean ueber das Tab.
    */
   @Override
   public void addTab(TabInfoBean tabBean)
   {
      // The tab goes into this list and to the superclass. setTabs replaces only this list, not
      // what the superclass already holds.
      this.tabs.add(tabBean);
      super.addTab(tabBean);
   }
   
   /**
    * Liefert einen Identifier der Seite der letzten Speicherung
    * @return String mit dem uniqueidentifier der letzten Speicherung.
    */
   public String getInterSaveIdent()
   {
      return interSaveIdent;
   }

   /**
    * Setzt einen Identifier der Seite der letzten Speicherung
    * @param interSaveIdent String mit dem uniqueident der letzten Speicherung.
    */
   public void setInterSaveIdent( String interSaveIdent )
   {
      this.interSaveIdent = interSaveIdent;
   }

   public Object getAttribute(String key)
   {
      return attributes.get(key);
   }
   
   public void clearAttributes()
   {
      this.attributes.clear();
   }
   
   public Object getParameter(String key)
   {
      return this.parameters.get(key);
   }
   
   public void setAttribute(String key, Object value)
   {
      // A null value is ignored, so an existing entry keeps its old value and cannot be cleared
      // this way.
      if (value!=null)
      {
         if (attributes.containsKey(key)) attributes.remove(key);
         attributes.put(key, value);
      }
   }

   public String getDocType()
   {
      return docType;
   }

   public void setDocType(String docType)
   {
      this.docType = docType;
   }
   
   /**
    * Liefert den Namen des Editmasks.
    * @return String mit dem Editmaskname.
    */
   public String getEditMaskName()
   {
      return editMaskName;
   }
   
   /**
    * Setzt den Namen des Editmasks.
    * @param editMaskName String mit dem Editmaskname.
    */
   public void setEditMaskName(String editMaskName)
   {
      this.editMaskName = editMaskName;
   }

   /**
    * Liefert alle Tabs, die im Formular enthalten sind.
    * @return Tabs als TabInfoBeans innerhalb eines ArrayLists.
    */
   @Override
   public ArrayList getTabs()
   {
      // Returns the live list, so changes by the caller change the form.
      return tabs;
   }
   
   /**
    * Setzt alle Tabs des aktuellen Formularobjekts
    * @param tabs Tabs als TabInfoBeans innerhalb eines ArrayLists.
    */
   @Override
   public void setTabs(ArrayList tabs)
   {
      this.tabs = tabs;
   }

   public Hashtable getAttributes()
   {
      // Returns the live map, and setAttributes replaces it completely.
      return attributes;
   }

   public void setAttributes(Hashtable attributes)
   {
      this.attributes = attributes;
   }
   
   public String getMainTile()
   {
      return mainTile;
   }

   public void setMainTile(String mainTile)
   {
      this.mainTile = mainTile;
   }
   
   public String getOpenTabName()
   {
      return openTabName;
   }

   public void setOpenTabName(String openTabName)
   {
      this.openTabName = openTabName;
   }

   public FormFile getFormFile()
   {
      return formFile;
   }

   public void setFormFile(FormFile formFile)
   {
      this.formFile = formFile;
   }
   
   public String getObjectId()
   {
      return objectId;
   }

   public void setObjectId(String objectId)
   {
      this.objectId = objectId;
   }

   public String[] getAttributeList()
   {
      return attributeList;
   }

   public void setAttributeList(String[] attributeList)
   {
      this.attributeList = attributeList;
   }
   
   public String getHasNext()
   {
      return hasNext;
   }

   public void setHasNext(String hasNext)
   {
      this.hasNext = hasNext;
   }

   public String getHasPrevious()
   {
      return hasPrevious;
   }

   public void setHasPrevious(String hasPrevious)
   {
      this.hasPrevious = hasPrevious;
   }

   public String getHasSave()
   {
      return hasSave;
   }

   public void setHasSave(String hasSave)
   {
      this.hasSave = hasSave;
   }

   public Hashtable getParameters()
   {
      return parameters;
   }

   public void setParameters(Hashtable parameters)
   {
      this.parameters = parameters;
   }
   
   public String getButtonTile()
   {
      return buttonTile;
   }

   public void setButtonTile(String buttonTile)
   {
      this.buttonTile = buttonTile;
   }
   
   public String getDisabled()
   {
      return disabled;
   }

   public void setDisabled(String disabled)
   {
      this.disabled = disabled;
   }

}
