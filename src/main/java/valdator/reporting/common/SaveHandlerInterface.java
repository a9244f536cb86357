/*
 * Contract for report save handlers: init supplies a handler's configuration parameters, and save
 * and save2 store the report behind a viewer ticket for a session, with save2 also returning the
 * stored object.
 */
package valdator.reporting.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public interface SaveHandlerInterface
{
    public abstract void save(SessionController sessionController, String ticketNumber)
                    throws Exception;

    public abstract GlobalObjectClientBean save2(SessionController sessionController, String ticketNumber)
                    throws Exception;
    public abstract void init(Hashtable parameters) throws Exception;
}
