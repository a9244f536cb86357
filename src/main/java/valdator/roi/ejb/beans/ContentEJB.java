/*
 * Stores and serves the content of file objects in fixed-size numbered blocks. Each block is kept
 * either as a row in a per-object database table, keyed by block ID and DOCID, or in an external
 * backend reached through BackendHelper.backendInterface. Reads and writes that reach storage
 * first find its location through storeContentInDb, which caches its answer per ContentUtils
 * instance and content id. Buffered block reads and writes go through a per-session, per-content
 * GenericCache of ContentCacheHolder entries keyed by block number; clearCache and truncate write
 * dirty blocks back through transferContentUpdateToDB, and checkSwapping hands surplus entries to
 * ContentCacheCallBack. The methods that touch a content's cache hold that cache object's monitor.
 */
package valdator.roi.ejb.beans;

import valdator.commons.cache.GenericCache;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BackendCacheInfo;
import valdator.roi.ejb.common.BackendHelper;
import valdator.roi.ejb.common.BackendInformationBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentCacheCallBack;
import valdator.roi.ejb.common.ContentCacheHolder;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.exception.ContentReadException;
import valdator.roi.exception.ContentWriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * the generic content ejb. stores file content block by block either in the db
 * or in a configured backend. supports buffering between input/output stream
 * and storage (write-back block cache)
 */
public class ContentEJB implements SessionBean {

	private static final long serialVersionUID = 1L;

	protected SessionContext context = null;

	/**
	 * Upper bound on cached blocks per content before checkSwapping starts pushing blocks out; the
	 * default 20 is replaced in the constructor by the configured value.
	 */
	private int maxInMemory = 20;

	/**
	 * Passed to each content cache as timeToLive * 10; the default 5000 is replaced in the
	 * constructor.
	 */
	private int timeToLive = 5000;

	/**
	 * Reads both limits from DataBaseProperties; the configured time to live is multiplied by
	 * 1000, so a setting of 5 gives 5000 here and a cache lifetime argument of 50000 in getCache.
	 */
	public ContentEJB() {
		DataBaseProperties prop = new DataBaseProperties();
		maxInMemory = prop.getContentTransferMaxInMemory();
		timeToLive = prop.getContentTransferTimeToLiveInMemory() * 1000;
	}

	/**
	 * Called after class instantiation.
	 */
	public void ejbCreate() {
	}

	/**
	 * Called before ejb passivation.
	 */
	public void ejbPassivate() {
	}

	/**
	 * Called after ejb activation, when passivation was used before..
	 */
	public void ejbActivate() {
	}

	/**
	 * Called before destruction of ejb.
	 */
	public void ejbRemove() {

	}

	/**
	 * sets internal session context...
	 * 
	 * @param sCtx
	 */
	public void setSessionContext(SessionContext sCtx) {
		context = sCtx;
	}

	/**
	 * Moves obj's content block by block from the place resolved by storeContentInDb to
	 * destBackend, and a null destBackend becomes a new BackendInformationBean(true). Nothing
	 * moves if obj does not support backends or if the configurations do not differ as tested
	 * below. Once every block is copied, the source content is deleted by the source location's
	 * rules.
	 */
	public void moveContent(SessionController sessionController, ContentInterface obj,
			BackendInformationBean destBackend, long blockSize, ContentUtils cu) throws RemoteException, Exception {
		String tableName = obj.getTableName();

		BackendInformationBean srcBackend = storeContentInDb(sessionController, obj.getId(), tableName, cu, false);

		if (destBackend == null) {
			destBackend = new BackendInformationBean(true);
		}
		if (!obj.supportsBackend()) {
			return;
		}
		// A transfer happens in three cases: storeInDb differs and only the destination has a
		// backend configuration; only the source has one; or both have one and they are not equal.
		// Two null configurations never trigger a transfer.
		if ((destBackend.storeInDb != srcBackend.storeInDb && srcBackend.backendConfiguration == null
				&& destBackend.backendConfiguration != null)
				|| (srcBackend.backendConfiguration != null && destBackend.backendConfiguration == null)
				|| (srcBackend.backendConfiguration != null && destBackend.backendConfiguration != null
						&& !srcBackend.backendConfiguration.equals(destBackend.backendConfiguration))) {
			int blockNumber = 0;
			while ((blockNumber * blockSize) < obj.getContentSize()) {
				ContentTransferBean ctb = null;
				try {
					// getBuffer returns null for a block with no data, which is skipped. The loop
					// ends once blockNumber * blockSize reaches the content size. Example: size
					// 200000 with blockSize 65536 reads blocks 0 to 3 and stops at 4.
					ctb = getBuffer(sessionController, obj, srcBackend, blockNumber, blockSize);
				} catch (Exception e) {
					// Any read failure surfaces as ContentReadException rather than as the
					// underlying exception.
					throw new ContentReadException("could not read from storage");
				}
				if (ctb == null) {
					blockNumber++;
					continue;
				}
				try {
					storeBuffer(sessionController, obj, destBackend, blockNumber, blockSize, ctb);
				} catch (Exception e) {
					// A failing block write stops the loop, leaving the blocks already written at
					// the destination and the source content in place.
					throw new ContentWriteException("could not write to storage");
				}
				blockNumber++;
			}
			// Reached only after the loop ends without an exception, so a failed transfer keeps
			// the source content.
			clearContentInternal(sessionController, obj.getId(), tableName, obj, srcBackend);
		}

	}

	/**
	 * Copies sourceObj's content into destObj; systemOptions may carry a
	 * "CopyContentToSameBackend" key that changes how the destination location is looked up.
	 */
	public void copyContent(SessionController sessionController, ContentInterface sourceObj, ContentInterface destObj,
			String sourceTable, String destinationTable, Hashtable systemOptions, ContentUtils cu)
			throws RemoteException, Exception {
		copyOrMoveContent(sessionController, sourceObj, destObj, false, sourceTable, destinationTable, systemOptions,
				cu);

	}

	/**
	 * Moves docObj's content from sourceTable to destinationTable, passing the same object as
	 * source and destination.
	 */
	public void moveContent(SessionController sessionController, ContentInterface docObj, String sourceTable,
			String destinationTable, ContentUtils cu) throws RemoteException, Exception {
		copyOrMoveContent(sessionController, docObj, docObj, true, sourceTable, destinationTable, null, cu);
	}

	/**
	 * Finds the storage place of both sides, then takes one of three paths. When both are in the
	 * database, the database layer copies or moves the rows. Otherwise the bytes are streamed
	 * through ContentUtils streams, or, when both share backend settings with deduplication, the
	 * backend is asked to reuse the source content.
	 */
	private void copyOrMoveContent(SessionController sessionController, ContentInterface sourceObj,
			ContentInterface destObj, boolean isMove, String sourceTable, String destinationTable,
			Hashtable systemOptions, ContentUtils cou) throws RemoteException, Exception {
		BackendInformationBean backendSource = storeContentInDb(sessionController, sourceObj.getId(), sourceTable, cou,
				false);
		BackendInformationBean backendDest = null;

		// With the option set, the source id is passed as optSourceId so the backend lookup sees
		// the source object; otherwise the four-argument overload gets a null ContentUtils, so
		// this lookup skips the backend information cache.
		if ((systemOptions != null) && (systemOptions.containsKey("CopyContentToSameBackend")))
			backendDest = storeContentInDb(sessionController, destObj.getId(), destinationTable, sourceObj.getId(),
					cou);
		else
			backendDest = storeContentInDb(sessionController, destObj.getId(), destinationTable, null);

		if (backendSource.storeInDb && backendDest.storeInDb) {
			log("copyOrMoveContent.source", sessionController, sourceObj.getId());
			log("copyOrMoveContent.dest", sessionController, destObj.getId());

			sessionController.reconnectIfNeeded();
			Connection conn = null;
			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();

				DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
				// One database-layer call copies or moves all rows of the source; isMove selects
				// which.
				dbi.contentEJBMoveOrCopyContent(conn, sourceObj.getId(), destObj.getId(), isMove, sourceTable,
						destinationTable);
				// The rows keep the source block layout, so when block sizes differ the
				// destination's BLOCKSIZE attribute is set to the source value with
				// FORCE_BLOCKSIZE_CHANGE on the update definition; destObj must be a
				// GlobalObjectClientBean for this cast.
				if (destObj.getBlockSize() != sourceObj.getBlockSize()) {
					GlobalObjectClientBean destGO = (GlobalObjectClientBean) destObj;
					SuperObjectClientBeanDefinition blockSizeDef = destGO.getNewDefinition(sessionController);
					blockSizeDef.setSystemOption("FORCE_BLOCKSIZE_CHANGE", "true");
					blockSizeDef.setAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(sourceObj.getBlockSize()));
					destGO.update(blockSizeDef);
				}
			} catch (Exception e) {
				// Errors are printed and passed to ExceptionUtils.handleException; if that
				// returns, the method returns too.
				e.printStackTrace(System.err);
				ExceptionUtils.handleException(e);
				return;
			} finally {
				try {
					// cu is null if the ConnectionUtils constructor threw; the empty catch absorbs
					// the exception that close then raises.
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else {
			// avoid copying an item over itself
			if (sourceObj.getId().equals(destObj.getId()))
				return;

			// Different backend settings, or a source without deduplication, need a real byte
			// copy; only deduplicating sources with the same settings share stored content.
			if ((backendSource.settingsId != backendDest.settingsId) || !backendSource.deDuplicate) {
				// copy the content stream by stream
				ContentUtils cuIn = new ContentUtils(sessionController,
						(ContentInterface) sessionController.getGlobalObjectById(sourceObj.getId()));
				InputStream is = cuIn.getContentStream();
				ContentUtils cuOut = new ContentUtils(sessionController,
						(ContentInterface) sessionController.getGlobalObjectById(destObj.getId()));
				OutputStream os = cuOut.getContentOutputStream();

				// Reads up to 524288 bytes (512 KiB) at a time; the loop ends on the first read
				// that returns 0 or -1, the latter being end of stream for InputStream.
				int amnt = 524288;
				byte[] buffer = new byte[amnt];
				int read = 0;
				while (true) {
					read = is.read(buffer, 0, amnt);
					if (read <= 0)
						break;
					os.write(buffer, 0, read);
				}
				is.close();
				os.close();
			} else {
				ContentInterface ciSource = sourceObj;
				ContentInterface ciDest = destObj;
				// The destination's existing content is deleted before the backend reuses the
				// source content for its id.
				clearContentInternal(sessionController, destObj.getId(), destinationTable, ciDest, backendDest);

				// do reuse
				BackendHelper.backendInterface.reUseContent(sessionController, backendSource, sourceObj.getId(),
						destObj.getId());

				ciDest.setContentSize(ciSource.getContentSize());
				new ContentUtils(sessionController, ciDest).performContentTask(false);
			}
		}

	}

	/**
	 * Writes one block after the owner's quota check. A cache-enabled bean is parked in the
	 * block's ContentCacheHolder and reaches storage only when the cache is flushed or trimmed;
	 * otherwise it is written at once through transferContentUpdateToDB.
	 */
	public void transferContent(SessionController sessionController, ContentTransferBean ctb, Long id,
			long blockNumber, String tableName, int blockSize, ContentUtils cu) throws RemoteException, Exception {
		log("transferContent", sessionController, id);
		sessionController.reconnectIfNeeded();
		// store buffer in db if needed...

		if (cu != null) {
			GlobalObjectClientBean obj = (GlobalObjectClientBean) cu.getContentInterface();
			QuotaHelper.isQuotaReached(sessionController, obj.getOwner());
		}

		if (cu != null) {
			GlobalObjectClientBean obj = (GlobalObjectClientBean) cu.getContentInterface();
			QuotaHelper.isQuotaReached(sessionController, obj.getOwner());
		}

		if (ctb.isCacheEnabled()) {
			GenericCache gc = getCache(sessionController, id);
			synchronized (gc) {
				// Cache keys are the block number as a decimal string, e.g. block 7 uses "7"; a
				// missing holder is created and registered before the bean is stored in it.
				ContentCacheHolder ch = (ContentCacheHolder) gc.get("" + blockNumber);
				if (ch == null) {
					ch = new ContentCacheHolder(sessionController, id, blockNumber, tableName, blockSize);
					gc.put("" + blockNumber, ch);
				}

				// The bean is marked modified before the holder takes it; clearCache writes back
				// the holders whose getHadWrites() is true.
				ctb.setHasBeenModified(true);
				ch.storeTransferBean(ctb);

				invalidateCacheIfEmpty(gc);
			}
		} else {
			transferContentUpdateToDB(sessionController, ctb, id, blockNumber, tableName, cu);
		}
	}

	/**
	 * Takes the same steps as transferContent: quota check, then either the block cache or a
	 * direct write.
	 */
	public void transferContentUpdate(SessionController sessionController, ContentTransferBean ctb, Long id,
			long blockNumber, String tableName, int blockSize, ContentUtils cu) throws RemoteException, Exception {
		log("transferContentUpdate", sessionController, id);

		sessionController.reconnectIfNeeded();

		// store buffer in db if needed...

		if (cu != null) {
			GlobalObjectClientBean obj = (GlobalObjectClientBean) cu.getContentInterface();
			QuotaHelper.isQuotaReached(sessionController, obj.getOwner());
		}

		if (cu != null) {
			GlobalObjectClientBean obj = (GlobalObjectClientBean) cu.getContentInterface();
			QuotaHelper.isQuotaReached(sessionController, obj.getOwner());
		}

		if (ctb.isCacheEnabled()) {
			GenericCache gc = getCache(sessionController, id);
			synchronized (gc) {
				ContentCacheHolder ch = (ContentCacheHolder) gc.get("" + blockNumber);
				if (ch == null) {
					ch = new ContentCacheHolder(sessionController, id, blockNumber, tableName, blockSize);
					gc.put("" + blockNumber, ch);
				}

				ctb.setHasBeenModified(true);
				ch.storeTransferBean(ctb);

				invalidateCacheIfEmpty(gc);
			}
		} else {
			transferContentUpdateToDB(sessionController, ctb, id, blockNumber, tableName, cu);
		}
	}

	/**
	 * used internal by cache for storing single buffers, replaces/inserts it
	 * in the db or the backend
	 * 
	 * @param sessionController
	 * @param ctb
	 * @param id
	 * @param blockNumber
	 * @param tableName
	 * @param cou
	 *            optional content utils...
	 * @throws RemoteException
	 * @throws Exception
	 */
	public void transferContentUpdateToDB(SessionController sessionController, ContentTransferBean ctb, Long id,
			long blockNumber, String tableName, ContentUtils cou) throws RemoteException, Exception {
		log("transferContentUpdateToDB", sessionController, id);

		sessionController.reconnectIfNeeded();
		// Storage place comes from storeContentInDb with cou, so repeated calls with the same
		// ContentUtils reuse the cached answer.
		BackendInformationBean backend = storeContentInDb(sessionController, id, tableName, cou);
		if (backend.storeInDb) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				// Existence check: a row for (block ID, DOCID) makes the database layer update it,
				// otherwise insert; the result is passed as update.
				pstmt = conn.prepareStatement("select ID from " + tableName + " where ID = ? and DOCID = ?");
				pstmt.setLong(1, blockNumber);
				pstmt.setLong(2, id.longValue());
				ResultSet rs = pstmt.executeQuery();
				boolean update = false;
				if (rs.next())
					update = true;
				rs.close();
				pstmt.close();
				// With pstmt null, the close in the finally block throws and is ignored instead of
				// closing the statement twice.
				pstmt = null;

				DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
				dbi.contentEJBTransferContentUpdate(conn, tableName, update, blockNumber, id.longValue(), ctb);
			} catch (Exception e) {
				e.printStackTrace(System.err);
				ExceptionUtils.handleException(e);
				return;
			} finally {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
				try {
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else {
			// On the backend path the object is looked up by id for its block size, which is sent
			// with the block number and id.
			ContentInterface obj = (ContentInterface) sessionController.getGlobalObjectById(id);
			BackendHelper.backendInterface.transferContent(sessionController, backend, blockNumber, obj.getBlockSize(),
					id.longValue(), ctb);
		}
	}

	/**
	 * Starts a write by deleting any existing content of id in tableName through a new
	 * ContentUtils built on contentInterface.
	 */
	public void openTransfer(SessionController sessionController, Long id, String tableName,
			ContentInterface contentInterface, ContentUtils cou) throws RemoteException, Exception {
		log("openTransfer", sessionController, id);
		// remove old content/clear destination...
		ContentUtils cu = new ContentUtils(sessionController, contentInterface);
		cu.clearContent(sessionController, id, tableName);
	}

	/**
	 * Ends a transfer by writing back and discarding every cached block of id.
	 */
	public void closeTransfer(SessionController sessionController, Long id, ContentUtils cu)
			throws RemoteException, Exception {
		log("closeTransfer", sessionController, id);
		clearCache(sessionController, id, cu);
	}

	/**
	 * Holding the cache lock with the cache suspended, writes back every holder that had writes,
	 * invalidates and removes all holders, and finally invalidates the cache itself.
	 */
	public void clearCache(SessionController sessionController, Long id, ContentUtils cu)
			throws RemoteException, Exception {
		GenericCache gc = getCache(sessionController, id);
		synchronized (gc) {
			gc.suspendCache();
			try {
				Enumeration enumer = gc.getCacheEntries();
				List<String> removerId = new ArrayList<String>();
				while (enumer.hasMoreElements()) {
					AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
					ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();

					// Keys are collected during the walk and removed afterwards, so the
					// enumeration is not changed while it is in use.
					removerId.add((String) entry.getKey());
					if (cacheHolder.getHadWrites()) {
						// Each holder carries its own block number and table name;
						// buildTransferBean(true) supplies the bean that is written.
						transferContentUpdateToDB(sessionController, cacheHolder.buildTransferBean(true), id,
								cacheHolder.getBlockNumber(), cacheHolder.getTableName(), cu);
					}
					cacheHolder.invalidate();
				}
				int len = removerId.size();
				for (int i = 0; i < len; i++) {
					gc.remove(removerId.get(i).toString());
				}

			} finally {

				// Runs even when a write-back above throws: entries still present are invalidated
				// and removed without being written, and then the cache is invalidated.
				Enumeration enumer = gc.getCacheEntries();
				List<String> removerId = new ArrayList<String>();
				while (enumer.hasMoreElements()) {
					AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
					ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();
					removerId.add((String) entry.getKey());
					cacheHolder.invalidate();
				}
				int len = removerId.size();
				for (int i = 0; i < len; i++) {
					gc.remove(removerId.get(i).toString());
				}
				gc.invalidateCache();
			}
		}
	}

	/**
	 * Reads one block for moveContent from the database or the backend; it returns null when
	 * blockNumber * blockSize is not below the content size or no row exists. The int times long
	 * product is computed as a long.
	 */
	private ContentTransferBean getBuffer(SessionController sessionController, ContentInterface obj,
			BackendInformationBean backend, int blockNumber, long blockSize) throws Exception {
		ContentTransferBean ctb = null;
		if (backend.storeInDb) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			ConnectionUtils cu = null;
			try {
				DatabaseUtils du = new DatabaseUtils();
				DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				if ((blockNumber * blockSize) < obj.getContentSize()) {
					pstmt = conn
							.prepareStatement("select CONTENT from " + obj.getTableName() + " where ID = ? and DOCID = ?");
					pstmt.setLong(1, blockNumber);
					pstmt.setLong(2, obj.getId().longValue());
					rs = pstmt.executeQuery();
					if (rs.next()) {

						// The bean's length is the stored blob's length, not blockSize.
						byte[] buffer = dbi.getBlob(rs);
						int len = buffer.length;
						ctb = new ContentTransferBean(buffer, len);
						ctb.setIsFilled(true);
					}
				}
			} catch (Exception e) {
				// If handleException returns normally, ctb is null here and moveContent skips this
				// block.
				ExceptionUtils.handleException(e);
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
				}
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {

				}
				try {
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else {
			if ((blockNumber * blockSize) < obj.getContentSize()) {
				// The backend read uses obj.getBlockSize() rather than the blockSize argument.
				ctb = BackendHelper.backendInterface.getContent(sessionController, backend, blockNumber,
						obj.getBlockSize(), obj.getId().longValue());
			}
		}
		if (ctb != null)
			ctb.setPreviousBufferLength(ctb.getBufferLength());
		return ctb;
	}

	/**
	 * Writes one block to the given place without looking it up. The database path does the same
	 * select-then-update-or-insert as transferContentUpdateToDB with obj's table and id, and the
	 * backend path passes obj's block size.
	 */
	private void storeBuffer(SessionController sessionController, ContentInterface obj, BackendInformationBean backend,
			int blockNumber, long blockSize, ContentTransferBean ctb) throws Exception {
		if (backend.storeInDb) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				pstmt = conn.prepareStatement("select ID from " + obj.getTableName() + " where ID = ? and DOCID = ?");
				pstmt.setLong(1, blockNumber);
				pstmt.setLong(2, obj.getId().longValue());
				ResultSet rs = pstmt.executeQuery();
				boolean update = false;
				if (rs.next())
					update = true;
				rs.close();
				pstmt.close();
				pstmt = null;

				DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
				dbi.contentEJBTransferContentUpdate(conn, obj.getTableName(), update, blockNumber, obj.getId().longValue(),
						ctb);
			} catch (Exception e) {
				e.printStackTrace(System.err);
				ExceptionUtils.handleException(e);
				return;
			} finally {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
				try {
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else {
			BackendHelper.backendInterface.transferContent(sessionController, backend, blockNumber, obj.getBlockSize(),
					obj.getId().longValue(), ctb);
		}

	}

	/**
	 * Reads block blockNumber of content id. With bufferd set, a cached holder answers directly;
	 * on a miss a new holder is registered first and then filled with what is read. Missing data
	 * inside contentSize yields a zero block, and beyond it an empty, unfilled bean.
	 */
	public ContentTransferBean getBuffer(SessionController sessionController, Long id, long blockNumber,
			String tableName, long contentSize, long blockSize, boolean bufferd, ContentUtils cou)
			throws RemoteException, Exception {
		log("getBuffer", sessionController, id);
		sessionController.reconnectIfNeeded();
		ContentTransferBean ctb = null;

		GenericCache gc = getCache(sessionController, id);
		synchronized (gc) {
			ContentCacheHolder ch = null;
			if (bufferd)
				ch = (ContentCacheHolder) gc.get("" + blockNumber);
			if (ch == null) {

				if (bufferd) {
					// The holder is put before storage is read, so it stays in the cache even if
					// the read fails.
					ch = new ContentCacheHolder(sessionController, id, blockNumber, tableName, (int) blockSize);
					gc.put("" + blockNumber, ch);
				}

				BackendInformationBean backend = storeContentInDb(sessionController, id, tableName, cou, false);
				boolean next = false;
				if (backend.storeInDb) {
					Connection conn = null;
					PreparedStatement pstmt = null;
					ResultSet rs = null;
					ConnectionUtils cu = null;
					try {
						DatabaseUtils du = new DatabaseUtils();
						DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
						cu = new ConnectionUtils(sessionController);
						conn = cu.getConnection();
						// Blocks at or past contentSize are not queried: with contentSize 200000
						// and blockSize 65536, block 4 starts at 262144 and goes straight to the
						// missing-data handling below.
						if ((blockNumber * blockSize) < contentSize) {
							pstmt = conn.prepareStatement("select CONTENT from " + tableName + " where ID = ? and DOCID = ?");
							pstmt.setLong(1, blockNumber);
							pstmt.setLong(2, id.longValue());
							ctb = null;
							rs = pstmt.executeQuery();
							if (rs.next()) {
								next = true;
								byte[] buffer = dbi.getBlob(rs);
								int len = buffer.length;
								ctb = new ContentTransferBean(buffer, len);
								ctb.setIsFilled(true);
								ctb.setCacheEnabled(bufferd);
								if (bufferd)
									ch.storeTransferBean(ctb);

							}
						}
					} catch (Exception e) {
						// If handleException returns normally, next stays false and the block is
						// handled as missing data below.
						ExceptionUtils.handleException(e);
					} finally {
						try {
							rs.close();
							rs = null;
						} catch (Exception e) {
						}
						try {
							pstmt.close();
							pstmt = null;
						} catch (Exception e) {

						}
						try {
							cu.closeConnection();
						} catch (Exception e) {
						}
					}
				} else {
					if ((blockNumber * blockSize) < contentSize) {
						ctb = null;
						// The backend bean's buffer is wrapped in a new bean, which is marked
						// filled and given this call's cache flag.
						ContentTransferBean ctbTmp = BackendHelper.backendInterface.getContent(sessionController,
								backend, blockNumber, blockSize, id.longValue());
						if (ctbTmp != null) {
							byte[] buffer = ctbTmp.getBuffer();
							if (buffer != null) {
								next = true;
								int len = buffer.length;
								ctb = new ContentTransferBean(buffer, len);
								ctb.setIsFilled(true);
								ctb.setCacheEnabled(bufferd);
								if (bufferd)
									ch.storeTransferBean(ctb);

							}
						}
					}
				}
				// maxBlockNumber counts the whole blocks in contentSize: for 200000 and 65536 it
				// is 3, so missing blocks 0 to 2 come back as full zero blocks flagged empty,
				// while block 3 or later gives a bean with null buffer, length 0 and isFilled
				// false. blockSize must be nonzero or this division throws ArithmeticException.
				if (!next) {
					long maxBlockNumber = contentSize / blockSize;
					if (blockNumber < maxBlockNumber) {
						// Java fills a new byte array with zeros.
						byte[] buffer = new byte[(int) blockSize];
						cleanUpBuffer(0, buffer);
						ctb = new ContentTransferBean(buffer, (int) blockSize);
						ctb.setIsEmptyBlock(true);
						ctb.setIsFilled(true);
					} else {
						ctb = new ContentTransferBean(null, 0);
						ctb.setIsFilled(false);
					}
					ctb.setCacheEnabled(bufferd);
					if (bufferd)
						ch.storeTransferBean(ctb);
				}
			} else
				ctb = ch.buildTransferBean(false);
			// Drops the cache object when it has no entries, e.g. after an unbuffered read of a
			// content with nothing cached.
			invalidateCacheIfEmpty(gc);
		}
		return ctb;
	}

	public void setContentSize(SessionController sessionController, ContentInterface contentInterface, long value,
			ContentUtils cu) throws RemoteException, Exception {
		// Sets the size only on the given object; nothing in this method writes to storage.
		contentInterface.setContentSize(value);
	}

	/**
	 * Ends a read by writing back and clearing the content's block cache, the same as
	 * closeTransfer.
	 */
	public void closeForRead(SessionController sessionController, ContentInterface contentInterface, ContentUtils cu)
			throws RemoteException, Exception {
		Long id = contentInterface.getId();
		log("closeForRead", sessionController, id);
		closeTransfer(sessionController, id, cu);
	}

	/**
	 * Cuts content docId to newFileLength while holding the cache lock with the cache suspended.
	 * It takes the block holding the new end from the cache or from storage, deletes that block
	 * and all later ones, and writes it back shortened to lastBlockSize. It then drops cached
	 * holders from that block on and resumes the cache.
	 */
	public void truncate(SessionController sessionController, Long docId, String tableName, long newFileLength,
			long blockSize, ContentUtils cou) throws RemoteException, Exception {

		log("truncate", sessionController, docId);
		ContentCacheHolder ch = null;

		GenericCache gc = getCache(sessionController, docId);
		synchronized (gc) {

			gc.suspendCache();

			// calculate block size for last block...
			long blockCount = (newFileLength / blockSize) + 1;
			long lastBlockSize = (newFileLength - (blockCount - 1) * blockSize);
			byte[] buffer = null;

			sessionController.reconnectIfNeeded();
			BackendInformationBean backend = storeContentInDb(sessionController, docId, tableName, cou, false);
			if (backend.storeInDb) {
				Connection conn = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				ConnectionUtils cu = null;
				try { // first trim the last bytes in cache and db

					DatabaseUtils du = new DatabaseUtils();
					DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
					cu = new ConnectionUtils(sessionController);
					conn = cu.getConnection();

					// open new cache, set last block as bytes...

					ch = (ContentCacheHolder) gc.get("" + (blockCount - 1));
					buffer = null;
					if (ch == null) {
						ch = new ContentCacheHolder(sessionController, docId, (blockCount - 1), tableName,
								(int) blockSize);

						pstmt = conn.prepareStatement("select CONTENT from " + tableName + " where ID = ? and DOCID = ?");
						pstmt.setLong(1, (blockCount - 1));
						pstmt.setLong(2, docId.longValue());
						rs = pstmt.executeQuery();
						if (rs.next()) {
							buffer = dbi.getBlob(rs);
						}
						rs.close();
						rs = null;
						pstmt.close();
						pstmt = null;

						if (buffer != null) {
							ContentTransferBean ctb = new ContentTransferBean(buffer, buffer.length);
							ctb.setFirstBytePos(0);
							ctb.setModifiedLength(buffer.length);
							ctb.setHasBeenModified(true);
							ctb.setIsFilled(true);
							ctb.setIsEmptyBlock(false);
							ch.storeTransferBean(ctb);
						}
					} else {
						buffer = ch.getBuffer();
					}

					// Without bytes for the last block, this branch deletes and rewrites nothing.
					if (buffer != null) {
						pstmt = conn.prepareStatement(
								"delete from " + tableName + " where docid=?" + " and id >= ?");
						pstmt.setLong(1, docId.longValue());
						pstmt.setLong(2, (blockCount - 1));
						pstmt.execute();
						pstmt.close();
						pstmt = null;

						// The same array is wrapped with length lastBlockSize, so bytes past the
						// new end are not part of the written bean.
						ContentTransferBean ctb = new ContentTransferBean(buffer, (int) lastBlockSize);
						ctb.setHasBeenModified(true);
						ch.storeTransferBean(ctb);
						// Written straight to storage rather than left for a cache flush.
						transferContentUpdateToDB(sessionController, ctb, docId, ch.getBlockNumber(), ch.getTableName(),
								cou);
					}
				} catch (Exception e) {
					// Failures are printed and passed to handleException; if that returns, the
					// cache cleanup below still runs.
					e.printStackTrace(System.err);
					ExceptionUtils.handleException(e);
				} finally {
					try {
						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
					} catch (Exception e) {
					}
					try {
						rs.close();
						rs = null;
					} catch (Exception e) {
					}
					try {
						cu.closeConnection();
					} catch (Exception e) {
					}
				}

			} else {
				// The backend path mirrors the database path: last block from cache or backend,
				// deleteContentTail from the last block's index, then a write of the shortened
				// block.
				ch = (ContentCacheHolder) gc.get("" + (blockCount - 1));
				buffer = null;
				if (ch == null) {
					ch = new ContentCacheHolder(sessionController, docId, (blockCount - 1), tableName,
							(int) blockSize);
					ContentTransferBean ctbTmp = BackendHelper.backendInterface.getContent(sessionController, backend,
							blockCount - 1, blockSize, docId.longValue());
					if (ctbTmp != null) {
						buffer = ctbTmp.getBuffer();
						if (buffer != null) {
							ContentTransferBean ctb = new ContentTransferBean(buffer, buffer.length);
							ctb.setFirstBytePos(0);
							ctb.setModifiedLength(buffer.length);
							ctb.setHasBeenModified(true);
							ctb.setIsFilled(true);
							ctb.setIsEmptyBlock(false);
							ch.storeTransferBean(ctb);
						}
					}
				} else {
					buffer = ch.getBuffer();
				}
				if (buffer != null) {
					BackendHelper.backendInterface.deleteContentTail(sessionController, backend, blockCount - 1, docId);
					ContentTransferBean ctb = new ContentTransferBean(buffer, (int) lastBlockSize);
					ctb.setHasBeenModified(true);
					ch.storeTransferBean(ctb);
					transferContentUpdateToDB(sessionController, ctb, docId, ch.getBlockNumber(), ch.getTableName(),
							cou);
				}
			}

			// clear cache entries for all blocks >= blockcount-1...

			Enumeration enumer = gc.getCacheEntries();
			List<String> removerId = new ArrayList<String>();
			while (enumer.hasMoreElements()) {
				AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
				ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();

				// Holders for the last block and beyond are invalidated and removed; earlier
				// blocks stay cached.
				if (cacheHolder.getBlockNumber() >= (blockCount - 1)) {
					removerId.add((String) entry.getKey());
					cacheHolder.invalidate();
				}
			}
			int len = removerId.size();
			for (int i = 0; i < len; i++) {
				gc.remove(removerId.get(i).toString());
			}

			gc.resumeCache();
		}
	}

	/**
	 * Deletes all stored content of id; a null id does nothing.
	 */
	public void clearContent(SessionController sessionController, Long id, String tableName,
			ContentInterface contentInterface, ContentUtils cu) throws RemoteException, Exception {
		log("clearContent", sessionController, id);

		if (id == null)
			return;

		BackendInformationBean backend = storeContentInDb(sessionController, id, tableName, cu, false);
		clearContentInternal(sessionController, id, tableName, contentInterface, backend);
	}

	/**
	 * On the database path, reads the highest block ID and the row count for DOCID, then deletes
	 * IDs 0 to that maximum with one statement each; on the backend path, calls deleteContentAll.
	 */
	private void clearContentInternal(SessionController sessionController, Long id, String tableName,
			ContentInterface contentInterface, BackendInformationBean backend) throws RemoteException, Exception {
		if (backend.storeInDb) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ConnectionUtils cu = null;
			try {

				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();

				long maxId = -1;
				ResultSet rs = null;

				try {
					// count(*) guards max(ID): with no rows maxId stays -1 and nothing is deleted,
					// and a failing query is only printed, with the same result.
					pstmt = conn.prepareStatement("select max(ID), count(*) from " + tableName + " where DOCID=?");
					pstmt.setLong(1, id.longValue());
					rs = pstmt.executeQuery();
					if (rs != null && rs.next()) {
						if (rs.getLong(2) > 0)
							maxId = rs.getLong(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (rs != null) {
							rs.close();
							rs = null;
						}
					} catch (Exception e) {

					}
					try {
						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
					} catch (Exception e) {
					}
				}
				if (maxId >= 0) {
					// Example: maxId 3 runs four deletes for IDs 0, 1, 2 and 3; an ID with no row
					// deletes nothing.
					for (long currId = 0; currId <= maxId; currId++) {
						pstmt = conn.prepareStatement("delete from " + tableName + " where DOCID=? and ID=?");
						pstmt.setLong(1, id.longValue());
						pstmt.setLong(2, currId);
						pstmt.execute();
						pstmt.close();
					}
				}

			} catch (Exception e) {
				ExceptionUtils.handleException(e);
				return;
			} finally {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
				try {
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else {

			BackendHelper.backendInterface.deleteContentAll(sessionController, backend, id);
		}
	}

	/**
	 * Gets the cache instance named "ContentCache_" + session id + "_" + id. Each call installs a
	 * ContentCacheCallBack unless one is already set, then lets checkSwapping trim the cache;
	 * trimming errors are printed and do not reach the caller.
	 */
	private GenericCache getCache(SessionController sessionController, Long id) {
		GenericCache gc = GenericCache.getInstance("ContentCache_" + sessionController.getSessionId() + "_" + id, 1000,
				3000, timeToLive * 10);
		synchronized (gc) {
			if (!(gc.getCacheRemoveCallback() instanceof ContentCacheCallBack))
				gc.setCacheRemoveCallback(new ContentCacheCallBack(sessionController, id));
			try {
				checkSwapping(sessionController, gc, id);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return gc;
	}

	private void invalidateCacheIfEmpty(GenericCache gc) {
		if (gc.size() == 0)
			gc.invalidateCache();
	}

	/**
	 * When the cache holds more than maxInMemory entries, passes entries in enumeration order to a
	 * new ContentCacheCallBack's removeFromCacheCallback and then removes them. The break check
	 * follows adding the key, so with 23 entries and maxInMemory 20, maxRun starts at 3 and four
	 * entries leave the cache.
	 */
	private void checkSwapping(SessionController sessionController, GenericCache gc, Long id) throws Exception {

		// if more then maxInMemory block in cache, write down block by block
		if (gc.size() > maxInMemory) {
			int maxRun = gc.size() - maxInMemory;
			Enumeration enumer = gc.getCacheEntries();
			List<String> removerId = new ArrayList<String>();
			while (enumer.hasMoreElements()) {
				AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
				ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();
				ContentCacheCallBack ccb = new ContentCacheCallBack(sessionController, cacheHolder.getId());
				ccb.removeFromCacheCallback(entry.getKey(), entry.getStoredObject(), true, true);
				removerId.add((String) entry.getKey());
				if (maxRun <= 0)
					break;
				maxRun--;
			}
			int len = removerId.size();
			for (int i = 0; i < len; i++) {
				gc.remove(removerId.get(i).toString());
			}
		}

	}

	/**
	 * Walks the buffer in 1024-byte steps from start, with a negative start treated as 0; the last
	 * step is shortened, e.g. a 2500-byte buffer gives steps of 1024 at 0 and 1024 and one of 452
	 * at 2048.
	 */
	private void cleanUpBuffer(int start, byte[] internalBuffer) throws IOException {

		int deleteSize = 1024;

		byte[] clearBuffer = new byte[deleteSize];
		for (int i = 0; i < deleteSize; i++) {
			clearBuffer[i] = 0;
		}

		int len = internalBuffer.length;
		for (int i = ((start >= 0) ? start : 0); i < len; i += deleteSize) {
			int myLen = deleteSize;
			if (i > len - deleteSize)
				myLen = len - i;
			System.arraycopy(internalBuffer, i, clearBuffer, 0, myLen);
		}
	}

	private void log(String func, SessionController sessionController, Long id) {
	}

	/**
	 * Its name includes BackendCacheInfo.cacheCounter, so a different counter value addresses a
	 * cache with a different name.
	 */
	private GenericCache getBackendInformationCache() {
		GenericCache gc = GenericCache.getInstance("ContentUtilsBackendInformationCache_" + BackendCacheInfo.cacheCounter,
				10000, 10000, 60000);
		return gc;
	}

	/**
	 * Looks up the key contentUtilsId + "_" + id, e.g. "12_345"; without a ContentUtils, or on a
	 * miss, it returns null and storeContentInDb queries again.
	 */
	private BackendInformationBean getCachedBackendInformation(ContentUtils cu, Long id) throws Exception {
		if (cu != null) {
			Long contentUtilsId = cu.getContentUtilsId();
			GenericCache gc = getBackendInformationCache();
			BackendInformationBean bib = null;
			if (gc.contains(contentUtilsId + "_" + id)) {
				bib = (BackendInformationBean) gc.get(contentUtilsId + "_" + id);
				return bib;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Stores under the same key that getCachedBackendInformation reads; without a ContentUtils
	 * nothing is cached.
	 */
	private void storeCachedBackendInformation(ContentUtils cu, Long id, BackendInformationBean bib) throws Exception {
		if (cu != null) {
			Long contentUtilsId = cu.getContentUtilsId();
			GenericCache gc = getBackendInformationCache();
			gc.put(contentUtilsId + "_" + id, bib);
		}
	}

	/**
	 * determines where the content is stored; storeInDb is set if the content
	 * lies in the db
	 * 
	 * @param sessionController
	 * @param id
	 * @param tableName
	 * @param cou
	 *            optional content utils for cache/storage
	 * @return the backend information for the content
	 * @throws Exception
	 */
	private BackendInformationBean storeContentInDb(SessionController sessionController, Long id, String tableName,
			ContentUtils cou) throws Exception {
		return storeContentInDb(sessionController, id, tableName, null, cou, false);
	}

	/**
	 * The overloads without optSourceId pass null for it; the forms taking optSourceId serve the
	 * copy path.
	 */
	private BackendInformationBean storeContentInDb(SessionController sessionController, Long id, String tableName,
			ContentUtils cou, boolean sourceOnly) throws Exception {
		return storeContentInDb(sessionController, id, tableName, null, cou, sourceOnly);
	}

	/**
	 * optSourceId is needed for copy process
	 */
	private BackendInformationBean storeContentInDb(SessionController sessionController, Long id, String tableName,
			Long optSourceId, ContentUtils cou) throws Exception {
		return storeContentInDb(sessionController, id, tableName, optSourceId, cou, false);
	}

	/**
	 * Returns a cached answer if there is one; otherwise counts the rows in tableName for DOCID,
	 * and any rows mean storeInDb. With no rows, the backend interface decides, given the object
	 * and, unless sourceOnly, the optional source object; without a backend interface the database
	 * is used. Results are cached per ContentUtils and id when a ContentUtils is given.
	 */
	private BackendInformationBean storeContentInDb(SessionController sessionController, Long id, String tableName,
			Long optSourceId, ContentUtils cou, boolean sourceOnly) throws Exception {
		// The cache key ignores optSourceId and sourceOnly, so a cached answer is returned
		// whatever those arguments are.
		BackendInformationBean bib = getCachedBackendInformation(cou, id);
		if (sourceOnly)
			optSourceId = null;

		if (bib != null)
			return bib;

		bib = new BackendInformationBean(true);

		// A null id skips the database and caches the default bean.
		if (id == null) {
			storeCachedBackendInformation(cou, id, bib);
			return bib;
		}

		Connection conn = null;
		PreparedStatement pstmt = null;
		ConnectionUtils cu = null;
		try {
			cu = new ConnectionUtils(sessionController);
			conn = cu.getConnection();

			boolean hasContentInDb = false;

			ResultSet rs = null;
			try {
				pstmt = conn.prepareStatement("select count(*) from " + tableName + " where DOCID=?");
				pstmt.setLong(1, id.longValue());
				rs = pstmt.executeQuery();
				if (rs != null && rs.next()) {
					if (rs.getLong(1) > 0)
						hasContentInDb = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
						rs = null;
					}
				} catch (Exception e) {

				}
				try {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				} catch (Exception e) {
				}
			}
			if (hasContentInDb) {
				bib.storeInDb = true;
				storeCachedBackendInformation(cou, id, bib);
				return bib;
			}

			if (BackendHelper.backendInterface != null) {
				GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
				GlobalObjectClientBean optSourceObj = null;
				if (optSourceId != null)
					optSourceObj = sessionController.getGlobalObjectById(optSourceId);

				BackendInformationBean bibBackend = BackendHelper.backendInterface.getBackendInformation(gocb,
						optSourceObj, sourceOnly);
				// A null answer from the backend keeps the default bean created above.
				if (bibBackend != null)
					bib = bibBackend;
			} else {
				bib.storeInDb = true;
			}

			storeCachedBackendInformation(cou, id, bib);

			return bib;
		} catch (Exception e) {
			// If handleException returns, control falls through to cache and return the bean as it
			// stood when the error occurred.
			ExceptionUtils.handleException(e);

		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
			try {
				cu.closeConnection();
			} catch (Exception e) {
			}
		}

		storeCachedBackendInformation(cou, id, bib);
		return bib;
	}

}
