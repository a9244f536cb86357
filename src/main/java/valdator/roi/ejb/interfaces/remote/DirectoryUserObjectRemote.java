package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * The session bean of users: their user profiles (USERPROFILEOBJECT.DIRECTORYUSEROBJECT = user).
 */
public interface DirectoryUserObjectRemote extends GlobalObjectRemote {

   public PrimaryUserProfileObjectClientBean getPrimrayUserProfile(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws RemoteException, Exception;

   public EmailUserProfileObjectClientBean[] getEmailUserProfiles(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws RemoteException, Exception;

   public InfoUserProfileObjectClientBean getInfoUserProfile(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws RemoteException, Exception;

   /**
    * the application profiles of the application, with the keyword (null: all).
    */
   public AppUserProfileObjectClientBean[] getApplicationUserProfiles(SessionController sessionController,
         DirectoryUserObjectClientBean user, String application, String keyword) throws RemoteException, Exception;

   /**
    * as getApplicationUserProfiles, the keyword with the wildcards * and ?.
    */
   public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(SessionController sessionController,
         DirectoryUserObjectClientBean user, String application, String keyword) throws RemoteException, Exception;

   public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws RemoteException, Exception;

   public void setEmailAddresses(SessionController sessionController, DirectoryUserObjectClientBean user,
         String[] addresses) throws RemoteException, Exception;

   public Date getLastLoginDate(SessionController sessionController, DirectoryUserObjectClientBean user)
         throws RemoteException, Exception;
}
