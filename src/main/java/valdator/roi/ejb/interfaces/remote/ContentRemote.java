package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.BackendInformationBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * The content of files, in blocks, in the format's content table or a storage backend (ContentEJB).
 */
public interface ContentRemote extends EJBObject {

   public void moveContent(SessionController sessionController, ContentInterface obj,
         BackendInformationBean destBackend, long blockSize, ContentUtils cu) throws RemoteException, Exception;

   public void copyContent(SessionController sessionController, ContentInterface sourceObj, ContentInterface destObj,
         String sourceTable, String destinationTable, Hashtable systemOptions, ContentUtils cu)
         throws RemoteException, Exception;

   public void moveContent(SessionController sessionController, ContentInterface docObj, String sourceTable,
         String destinationTable, ContentUtils cu) throws RemoteException, Exception;

   public void transferContent(SessionController sessionController, ContentTransferBean ctb, Long id,
         long blockNumber, String tableName, int blockSize, ContentUtils cu) throws RemoteException, Exception;

   public void transferContentUpdate(SessionController sessionController, ContentTransferBean ctb, Long id,
         long blockNumber, String tableName, int blockSize, ContentUtils cu) throws RemoteException, Exception;

   public void transferContentUpdateToDB(SessionController sessionController, ContentTransferBean ctb, Long id,
         long blockNumber, String tableName, ContentUtils cou) throws RemoteException, Exception;

   public void openTransfer(SessionController sessionController, Long id, String tableName,
         ContentInterface contentInterface, ContentUtils cou) throws RemoteException, Exception;

   public void closeTransfer(SessionController sessionController, Long id, ContentUtils cu)
         throws RemoteException, Exception;

   public void clearCache(SessionController sessionController, Long id, ContentUtils cu)
         throws RemoteException, Exception;

   public ContentTransferBean getBuffer(SessionController sessionController, Long id, long blockNumber,
         String tableName, long contentSize, long blockSize, boolean bufferd, ContentUtils cou)
         throws RemoteException, Exception;

   public void closeForRead(SessionController sessionController, ContentInterface contentInterface, ContentUtils cu)
         throws RemoteException, Exception;

   public void truncate(SessionController sessionController, Long docId, String tableName, long newFileLength,
         long blockSize, ContentUtils cou) throws RemoteException, Exception;

   public void clearContent(SessionController sessionController, Long id, String tableName,
         ContentInterface contentInterface, ContentUtils cu) throws RemoteException, Exception;
}
