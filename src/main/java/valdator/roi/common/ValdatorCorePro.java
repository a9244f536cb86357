package valdator.roi.common;

import valdator.roi.ejb.common.SessionControllerAdmin;

/**
 * Whether the pro edition module is installed (it has a version object).
 */
public class ValdatorCorePro {

	public static final String MODUL_NAME = "ValdatorCorePro";

	public boolean isProInstalled() {
		try {
			return SessionControllerAdmin.getSessionControllerAdmin("ValdatorCorePro").isModuleInstalled(MODUL_NAME);
		} catch (Exception e) {
			return false;
		}
	}
}
