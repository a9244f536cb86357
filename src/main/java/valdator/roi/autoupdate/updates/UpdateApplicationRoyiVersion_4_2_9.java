/*
 * Makes two passes over directory data and ignores the deploy path. Email user profiles returned
 * by a name-attribute query get a name when they have none. Then every directory user's ACL is
 * read and written back. Each pass is skipped when the controller returns null, and each touched
 * object is logged to standard error.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_9 implements UpdateApplicationModuleInterface
{

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        EmailUserProfileObjectClientBean[] allEmailProfiles = null;
        // The query asks the email user profile class by the name attribute, with null as the
        // value and false as the flag. Each result is cast to the profile bean, so a result of any
        // other type would throw ClassCastException.
        SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController,
            GlobalObjectClientBean.NAME_ATTRIBUTE, null, false,
            sessionController.getClassObject(EmailUserProfileObjectClientBean.CLASS_NAME));
        if (socb != null)
        {
            int len = socb.length;
            if (len > 0)
            {
                allEmailProfiles = new EmailUserProfileObjectClientBean[len];
                for (int i = 0; i < len; i++)
                {
                    allEmailProfiles[i] = (EmailUserProfileObjectClientBean) socb[i];
                    if (allEmailProfiles[i].getName() == null)
                    {
                        // A nameless profile gets the class name constant as its name; a profile
                        // that already has a name is left unchanged.
                        allEmailProfiles[i].setName(EmailUserProfileObjectClientBean.CLASS_NAME);
                        System.err.println("setName : " 
                            + allEmailProfiles[i].getName() + ", Owner :" + allEmailProfiles[i].getOwner().getName());
                    }
                }
            }
        }
        
        DirectoryUserObjectClientBean[] allUsers = sessionController.getAllDirectoryUsers();
        if(allUsers != null)
        {
            int len = allUsers.length;
            for(int i = 0;i < len ; i++)
            {
                // Each user's ACL is passed back to its own setter unchanged, so whatever that
                // setter does on write runs once per user.
                allUsers[i].setAcl(allUsers[i].getAcl());
                System.err.println("Update ACl from user " + allUsers[i].getName());
            }
        }
    }

}
