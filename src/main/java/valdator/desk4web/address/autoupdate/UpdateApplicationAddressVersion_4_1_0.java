/*
 * Applies the pull-down menu definitions in UpdatePullDownMenuAddress.xml, found under the
 * deployment path's roi.ear autoupdate directory, by passing that file and the given session
 * controller to InstallUtil.parseDocument.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_0 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController,String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController,
						 "/dummyFolder",
						 "",
						 deployPath+"/roi.ear/autoupdate/xml/addressmodule_version_4_1_0/"+"UpdatePullDownMenuAddress.xml");
    }

}
