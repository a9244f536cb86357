package valdator.roi.server.container;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * Stand-in for the application server's RMI-IIOP implementation behind
 * javax.rmi.PortableRemoteObject: the homes and remotes of the EJB container stand-in are local
 * objects of this JVM, so narrow is a checked cast and there is nothing to export or connect.
 * RoiServer sets it as javax.rmi.CORBA.PortableRemoteObjectClass.
 */
public class LocalRemoteObjectDelegate implements PortableRemoteObjectDelegate {

   public void exportObject(Remote obj) throws RemoteException {
   }

   public Remote toStub(Remote obj) throws NoSuchObjectException {
      return obj;
   }

   public void unexportObject(Remote obj) throws NoSuchObjectException {
   }

   public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
      if (narrowFrom == null) {
         return null;
      }
      return narrowTo.cast(narrowFrom);
   }

   public void connect(Remote target, Remote source) throws RemoteException {
   }
}
