package valdator.roi.cron;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

/**
 * A cron job started by RoiCronTask: the factory class named in MetaDb (cronjob/control) is made
 * anew for every run and given the system user's session, the name of its setting and the
 * parameters of the setting. Changes the job makes to the parameters are written back.
 */
public interface RoiCronTaskInterface {

    public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception;
}
