/*
 * Rewrites one MetaDb property, the url entry of the DefaultUrl setting for dynawebservices. The
 * rewrite happens only when the entry still holds the old fixed host value. Nothing is parsed from
 * XML here.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_5_2 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // The double cast through Object lets the result be cast to the entry bean type. The
        // result is used without a null check, so the entry must exist at this path.
        MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) (Object) sessionController
                .findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/dynawebservices/common/DefaultUrl/[ DefaultUrl ]/url");
        // replace the old fixed default url by one resolving the host via ${IP:...}
        if (entry.getStringValue().equals("https://roihost/dynawebservices/call"))
        {
            // Only an exact match is rewritten, so a url that was already customized keeps its
            // value. Running the update a second time changes nothing.
            entry.setStringValue("https://${IP:roihost}/dynawebservices/call");
        }

    }

}
