/*
 * Struts form bean that carries a generic view mask's state: the mask name, chosen tiles,
 * comma-separated object ids, the tab to open, the tab list, attribute values and three access
 * flags. Load actions fill it in before the mask is shown. Tabs added here are also handed to the
 * parent edit-mask form.
 */
package valdator.roiwebui.viewmasks.actionforms;

import valdator.roiwebui.editmasks.actionforms.EditMaskActionForm;
import valdator.roiwebui.editmasks.beans.TabInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

public class GenericViewMaskActionForm extends EditMaskActionForm {

  /**
   * Attribute values keyed by name. The Hashtable accepts no null keys or values.
   */
  private Hashtable attributes = new Hashtable();

  private String viewMaskName = null;
  
  /**
   * Local tab list, filled by addTab alongside the superclass copy. setTabs replaces only this
   * local list.
   */
  private ArrayList tabs = new ArrayList();

  private String mainTile = null;

  /**
   * Comma-separated ids. The load actions read only the first token.
   */
  private String objectIds = null;
  
  /**
   * Tab name without its four-character prefix, so "Tab_Details" is stored as "Details".
   */
  private String openTabName = null;
  
  private String buttonTile = null;
  
  /**
   * All three access flags start false. The generic load action only ever sets them to true.
   */
  private boolean hasWriteAccess = false;
  
  private boolean hasProtectedAccess = false;
  
  private boolean hasFullAccess = false;
  

  /**
   * Records the tab in both this list and the superclass, so both stay in step when tabs are added
   * this way.
   */
  public void addTab(TabInfoBean tabBean) {
    this.tabs.add(tabBean);
    super.addTab(tabBean);
  }

  public Object getAttribute(String key) {
    return this.attributes.get(key);
  }

  public void setAttribute(String key, Object value) {
    // Null values are ignored, so an existing entry stays, and Hashtable.put never sees a null.
    if (value != null) {
      if (this.attributes.containsKey(key))
        this.attributes.remove(key);
      this.attributes.put(key, value);
    }
  }

  public String getViewMaskName() {
    return viewMaskName;
  }

  public void setViewMaskName(String viewMaskName) {
    this.viewMaskName = viewMaskName;
  }
  
  public ArrayList getTabs() {
    return this.tabs;
  }

  public void setTabs(ArrayList tabs) {
    this.tabs = tabs;
  }
  
  public Hashtable getAttributes() {
    return this.attributes;
  }

  public void setAttributes(Hashtable attributes) {
    this.attributes = attributes;
  }
    
  public String getMainTile() {
    return mainTile;
  }

  public void setMainTile(String mainTile) {
    this.mainTile = mainTile;
  }


  public String getObjectIds() {
    return objectIds;
  }

  public void setObjectIds(String objectIds) {
    this.objectIds = objectIds;
  }

	public boolean getHasWriteAccess() {
		return this.hasWriteAccess;
	}

	public void setHasWriteAccess(boolean hasWriteAccess) {
		this.hasWriteAccess = hasWriteAccess;
	}


	public boolean getHasProtectedAccess() {
		return this.hasProtectedAccess;
	}

	public void setHasProtectedAccess(boolean hasProtectedAccess) {
		this.hasProtectedAccess = hasProtectedAccess;
	}

	
	public boolean getHasFullAccess() {
		return this.hasFullAccess;
	}



	public void setHasFullAccess(boolean hasFullAccess) {
		this.hasFullAccess = hasFullAccess;
	}
	
  public String getOpenTabName() {
		return openTabName;
	}

	public void setOpenTabName(String openTabName) {
		this.openTabName = openTabName;
	}

	
	public String getButtonTile() {
		return buttonTile;
	}
	
	public void setButtonTile(String buttonTile) {
		this.buttonTile = buttonTile;
	}
	
}
