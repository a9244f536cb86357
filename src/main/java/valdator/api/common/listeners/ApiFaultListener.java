/*
 * Decides for CXF whether a fault gets logged, skipping faults caused by the client disconnecting.
 */
package valdator.api.common.listeners;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.logging.FaultListener;
import org.apache.cxf.message.Message;

public class ApiFaultListener implements FaultListener
{
  @Override
  public boolean faultOccurred(Exception exception, String description, Message message)
  {
    // Don't log if the client disconnected early.
    if (exception instanceof Fault && ((Fault)exception).getCause() instanceof ClientAbortException)
    {
      // Returning false stops CXF's own fault logging; true keeps it.
      return false;
    }
    
    return true;
  }
}
