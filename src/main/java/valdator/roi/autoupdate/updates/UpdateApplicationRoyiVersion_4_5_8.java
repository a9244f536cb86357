/*
 * Goes through every directory user returned by the session controller and calls
 * UserManager.updatePasswords on each one. It logs whether that call returned true or false. A
 * null user list makes the update do nothing.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;

public class UpdateApplicationRoyiVersion_4_5_8 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        UserManager um = new UserManager(sessionController);
        DirectoryUserObjectClientBean[] allUsers = sessionController.getAllDirectoryUsers();

        if (allUsers != null)
        {
            int len = allUsers.length;
            for (int i = 0; i < len; i++)
            {
                // A false result is only logged, and the loop goes on to the next user without
                // failing the update. The logged index is zero-based, so with 5 users the last one
                // prints as [4/5].
                boolean b = um.updatePasswords(allUsers[i]);
                if (b == false)
                {
                    System.err.println("Password of user[" + i + "/" + len + "]: " + allUsers[i].getName() + " not valid");
                }
                else
                {
                    System.err.println("Password of user[" + i + "/" + len + "]: " + allUsers[i].getName() + " OK");
                }
            }
        }

    }

}
