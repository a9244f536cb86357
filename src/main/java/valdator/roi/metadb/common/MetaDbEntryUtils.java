package valdator.roi.metadb.common;

import valdator.roi.ejb.common.SessionController;

/**
 * Replaces the keywords of the session in MetaDb values: ${USERNAME} is the name of the user
 * logged in.
 */
public class MetaDbEntryUtils {

	private SessionController sessionController;

	public MetaDbEntryUtils(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Replaces the keywords in the values (in place); null stays null.
	 */
	public String[] replaceBasicKeywords(String[] values) {
		if (values == null || sessionController == null || sessionController.getLoginUser() == null) {
			return values;
		}
		String userName;
		try {
			userName = sessionController.getLoginUser().getName();
		} catch (Exception e) {
			return values;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].indexOf("${USERNAME}") >= 0) {
				values[i] = values[i].replace("${USERNAME}", userName);
			}
		}
		return values;
	}
}
