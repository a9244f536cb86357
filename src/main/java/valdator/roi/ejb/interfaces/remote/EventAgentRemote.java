package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.messaging.common.MessageBean;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Publishes the object model's events on their JMS topics.
 */
public interface EventAgentRemote extends EJBObject {

   public void sendEvent(String topicName, MessageBean value, boolean transacted) throws RemoteException, Exception;

   public void sendEventNotTransacted(String topicName, MessageBean value, boolean transacted)
         throws RemoteException, Exception;
}
