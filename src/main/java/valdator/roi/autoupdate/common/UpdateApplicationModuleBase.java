/*
 * Abstract update module that leaves runUpdate to subclasses and holds a caller they can use,
 * injected through setCaller.
 */
package valdator.roi.autoupdate.common;

import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.SessionController;

/*
 * update_application_base_class
 * 
 * base class.
 */
public abstract class UpdateApplicationModuleBase implements UpdateApplicationModuleInterface {

    /**
     * Stays null until setCaller is called.
     */
    protected CryptKeyAuthInterface caller = null;

    @Override
    public abstract void runUpdate(SessionController sessionController, String deployPath) throws Exception;

    public void setCaller(CryptKeyAuthInterface caller) {
        this.caller = caller;
    }
}
