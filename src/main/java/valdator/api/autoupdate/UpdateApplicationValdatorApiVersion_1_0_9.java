/*
 * Supplies the application update step for API version 1.0.9.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_9 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_9(){}

    /**
     * The method has an empty body, so it ignores both arguments and always returns normally.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	}
}
