/*
 * Imports two notes-list XML files, creates the /Home/roi/MyAdmin/Profile path, uploads
 * picture.jpg into it, finds the uploaded object by path and gives it the ACL named "published".
 * The lookup path is the upload target plus the file name, so the steps depend on this order.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_6 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_6/" + "NotesList.xml");
        // The file name contains a space, "700 NotesList.xml", and is passed into the path
        // unchanged.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_6/" + "700 NotesList.xml");

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        rfs.createFullpath("/Home/roi/MyAdmin/Profile");
        // The local picture.jpg from the version folder is uploaded into the folder path created
        // just above.
        iu.uploadFile(sessionController, deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_6/" + "picture.jpg", "/Home/roi/MyAdmin/Profile");

        // The path is the upload folder from the line above plus "/picture.jpg", so changing
        // either the folder or the file name needs a matching change here.
        GlobalObjectClientBean pic = sessionController.findGlobalObjectByPath("/Home/roi/MyAdmin/Profile/picture.jpg");
        AccessControlListObjectClientBean acl = sessionController.getAclByName("published");
        pic.setAcl(acl);

    }
}
