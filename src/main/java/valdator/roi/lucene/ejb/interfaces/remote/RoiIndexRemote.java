/*
 * Remote EJB view of an index service, covering building, searching, optimizing, exporting and
 * importing indexes, fetching ids for indexing, listing the terms of a field and preparing
 * advanced queries. Every operation takes the caller's SessionController as its first argument and
 * declares both RemoteException and Exception. Callers must therefore handle general failures as
 * well as remote transport errors.
 */
package valdator.roi.lucene.ejb.interfaces.remote;

import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.searchengine.AdvancedSearchQuery;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface RoiIndexRemote extends EJBObject {
    public boolean buildIndex(SessionController sessionController, TextIndexAmountBean textIndexAmountBean, String indexname)
            throws RemoteException, Exception;

    /**
     * Returns a raw Vector, so this interface does not fix the type of its elements.
     */
    public Vector search(SessionController sessionController, String searchTerm, int maxhits, boolean allFields)
            throws RemoteException, Exception;

    public boolean optimize(SessionController sessionController, String guid) throws RemoteException, Exception;

    public void exportIndex(SessionController sessionController, String idxname, boolean compressed) throws RemoteException, Exception;

    public void exportFsIndex(SessionController sessionController, boolean async) throws RemoteException, Exception;

    public void importIndex(SessionController sessionController, String idxname, boolean compressed) throws RemoteException, Exception;

    public List<IndexObjectHolder> getNextIdsForIndexing(SessionController sessionController, int i, String indexName,
            String type, boolean sortedAsc) throws RemoteException, Exception;

    public void cleanup(SessionController sessionController) throws RemoteException, Exception;

    public void closeGlobalIndexSearch(SessionController sessionController) throws RemoteException, Exception;

    public List<String> getTerms(SessionController sessionController, String indexGuid, String field, int limit)
            throws RemoteException, Exception;

    public AdvancedSearchQuery prepareAdvancedSearch(SessionController sessionController, String searchQuery)
            throws RemoteException, Exception;
}
