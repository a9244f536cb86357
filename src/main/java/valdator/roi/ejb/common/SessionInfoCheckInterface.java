package valdator.roi.ejb.common;

/**
 * Limits the sessions per module (the module info of a login): checked when a session info is
 * created; shows how many sessions a module may have and has.
 */
public interface SessionInfoCheckInterface {

   public void checkSessionInfo(SessionController sessionController, CredentialObject credential) throws Exception;

   /** how many sessions the module may have, -1 for no limit */
   public int getAvailableAmountFromModulInfo(SessionController sessionController, String modulInfo) throws Exception;

   public int getActiveSessionInfos(SessionController sessionController, String modulInfo) throws Exception;
}
