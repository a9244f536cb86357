/*
 * Folder type for the filing assistant's upload area that extends ActiveFolder with a list of
 * configuration names. The list travels three ways. It is loaded from and saved to the meta
 * database under the folder path plus "Configurations". It is also exchanged with clients as a
 * single string under config/configurations. toPropertyMap joins the array with ", " and the
 * PropertyMap load splits on any run of whitespace, commas or semicolons, so the two round-trip,
 * e.g. "a, b" becomes ["a", "b"].
 */
package valdator.filingassistant.folders;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.config.common.MetaDbUtil;
import valdator.home.api.common.ActiveFolder;
import valdator.roi.ejb.common.SessionController;

public class UploadFolder extends ActiveFolder {
	public static final String TYPE = "filingAssistantUpload";
	
	private String[] configurations;

	/**
	 * @return the configurations
	 */
	public String[] getConfigurations() {
		return configurations;
	}

	/**
	 * @param configurations the configurations to set
	 */
	public void setConfigurations(String[] configurations) {
		this.configurations = configurations;
	}

	@Override
	public void load(SessionController sessionController, MetaDbUtil metaDbUtil, String path, String name) throws Exception {
		super.load(sessionController, metaDbUtil, path, name);
		
		// Load special data
		configurations = metaDbUtil.getStringArray(path + "Configurations");
	}

	@Override
	public void load(SessionController sessionController, PropertyMap propertyMap) throws Exception {
		super.load(sessionController, propertyMap);
		
		PropertyMap config = propertyMap.getMap("config");
		// Splitting an empty string yields one empty entry, and a leading separator gives an empty
		// first entry, e.g. " a" becomes ["", "a"].
		configurations = config.getString("configurations").split("[\\s,;]+");
	}
	
    @Override
	protected void saveInternal(SessionController sessionController, MetaDbUtil metaDbUtil, String path) throws ApiException {
		super.saveInternal(sessionController, metaDbUtil, path);

		// Save special data
		metaDbUtil.setStringArray(path + "Configurations", configurations);
	}

	@Override
	public PropertyMap toPropertyMap(SessionController sessionController) throws ApiException {
		PropertyMap propertyMap = super.toPropertyMap(sessionController);
		
		// Add special data
		PropertyMap config = new PropertyMap();
		config.put("configurations", join(configurations, ", "));
		propertyMap.put("config", config);
		
		return propertyMap;
	}
	
    /**
     * A null array gives an empty string, and the first flag keeps the separator out before the
     * first item.
     */
    private static String join(String[] array, String separator) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	if (array != null) {
    		for (String item : array) {
    			if (first) {
    				first = false;
    			} else {
    				sb.append(separator);
    			}
    			sb.append(item);
    		}
    	}
    	return sb.toString();
    }
}
