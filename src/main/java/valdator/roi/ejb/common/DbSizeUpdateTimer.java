/*
 * Timer task that calls SystemSessionEJB.getDbSizeInternal on each run and discards its result.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.SystemSessionEJB;

import java.util.TimerTask;

public class DbSizeUpdateTimer extends TimerTask{

    @Override
    public void run() {
        try
        {
            // Exceptions are swallowed, since one escaping run() would stop the owning
            // java.util.Timer.
            SystemSessionEJB.getDbSizeInternal();
        }
        catch(Exception e)
        {
        }
    }
}
