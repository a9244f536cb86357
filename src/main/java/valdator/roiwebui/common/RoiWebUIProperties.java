package valdator.roiwebui.common;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.ReloadablePropertyResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class RoiWebUIProperties {
	private static ReloadablePropertyResourceBundle resourceBundle = null;
	private static long lastLoadTime = 0;
	private static long timerOffset = 20000;

	public RoiWebUIProperties() {
		init();
	}

	private static synchronized void init() {
		long currentTime = System.currentTimeMillis();
		if (lastLoadTime < currentTime) {
			lastLoadTime = currentTime + timerOffset;
			resourceBundle = (ReloadablePropertyResourceBundle) (Object) ReloadablePropertyResourceBundle.getResourceBundle("valdator.roiwebui.properties.RoiWebUI");
		}
	}

	public static RoiWebUIProperties getInstance(HttpServletRequest request) throws Exception {
		System.err.println("RoiWebUIProperties.getInstance");
		RoiWebUIProperties properties = new RoiWebUIProperties();
		return properties;
	}
	/**
	 * Returns the MaxListCount.
	 * 
	 * @return String
	 */
	public String getMaxListCount() {
		String maxListCount = null;
		try {
			maxListCount = resourceBundle.getString("valdator.roiwebui.MaxListCount");
		} catch (Exception e) {
		}
		return maxListCount;
	}
	
	/**
	 * get Property
	 * 
	 * @param	key
	 * @return	the message, or the key if none is found
	 */
	public String getMessage(String key) {
		String msg = key;
		try {
			msg = resourceBundle.getString(key);
		} catch (Exception e) {}
		return msg;
	}
	

	
	/**
	 * get Property
	 * 
	 * @param	key
	 * @param	placeHolder
	 * @return	the message
	 */
	public String getMessage(String key, String placeHolder) {
		String msg = getMessage(key);
		msg = replacePlaceHolder(msg, new String[] {placeHolder});
		return msg;
	}
	

	
	/**
	 * get Property
	 * 
	 * @param	key
	 * @param	placeHolder
	 * @return	the message
	 */
	public String getMessage(String key, String[] placeHolder) {
		String msg = getMessage(key);
		msg = replacePlaceHolder(msg, placeHolder);
		return msg;
	}
	
	/**
	 * replace the place holders for messages
	 * 
	 * @param	msg
	 * @param	placeHolder
	 * @return	msg
	 */
	private String replacePlaceHolder(String msg, String[] placeHolder) {
		if (msg != null) {
			StringUtils stringUtils = new StringUtils();
			if (placeHolder != null) {
				int len = placeHolder.length;
				for (int i=0; i<len; i++) {
					msg = stringUtils.strReplace(msg, "%" + (i+1), placeHolder[i]);
				}
			}
		}
		return msg;
	}	
}
