package valdator.roi.ejb.client.beans;

import java.util.ArrayList;
import java.util.List;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A property bundle (a selection list): a folder of property objects, one of them the default.
 */
public class PropertyBundleObjectClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PROPERTYBUNDLEOBJECT";
	public static String DEFAULTPROPERTY_ATTRIBUTE = "DEFAULTPROPERTY";

	/**
	 * the properties of the bundle (its items).
	 */
	public PropertyObjectClientBean[] getAllProperties() throws Exception {
		GlobalObjectClientBean[] items = getItems();
		List<PropertyObjectClientBean> list = new ArrayList<PropertyObjectClientBean>();
		if (items != null) {
			for (GlobalObjectClientBean item : items) {
				if (item instanceof PropertyObjectClientBean) {
					list.add((PropertyObjectClientBean) item);
				}
			}
		}
		return list.toArray(new PropertyObjectClientBean[list.size()]);
	}

	public PropertyObjectClientBean getDefaultProperty() throws Exception {
		return (PropertyObjectClientBean) getAttribute(DEFAULTPROPERTY_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	/**
	 * the property with the name, null when there is none.
	 */
	public PropertyObjectClientBean getProperty(String name) throws Exception {
		GlobalObjectClientBean item = getItem(name);
		return item instanceof PropertyObjectClientBean ? (PropertyObjectClientBean) item : null;
	}
}
