/*
 * Keeps an in-memory tree of the MetaDb objects, built from the repository root when the singleton
 * is created, and answers path lookups and listings from it. get and list split the lower-cased
 * path on "/" and walk the tree under the read lock. When the calling thread is inside a
 * repository transaction whose queued changes touch that path, they read the repository through
 * NoCache instead. update, addItem and removeItem reload the given objects by id and wrap them in
 * a Modification. modify applies that Modification at once under the write lock, or queues it in
 * the thread's Transaction to run after commit and be dropped on rollback.
 */
package valdator.roi.metadb.cache;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.cache.beans.NodeBean;
import valdator.roi.metadb.cache.transaction.AddItem;
import valdator.roi.metadb.cache.transaction.Modification;
import valdator.roi.metadb.cache.transaction.RemoveItem;
import valdator.roi.metadb.cache.transaction.Transaction;
import valdator.roi.metadb.cache.transaction.Update;
import valdator.roi.metadb.cache.tree.Bundle;
import valdator.roi.metadb.cache.tree.Node;

import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide cache of the MetaDb tree below "/valdator/ngos/MetaDb". Reads share the read lock,
 * and cache changes take the write lock, so a change never runs during a read.
 */
public class MetaDbCache {

	/**
	 * Guards root and every node reached through it: get and list share it, and each commit of
	 * queued or immediate modifications holds it exclusively.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Passed to the Bundle tree and to every Modification, which find cached nodes by object id
	 * through it; a Modification keeps the Context it was created with.
	 */
	private Context context;
	private Bundle root;
	/**
	 * Id of the root object; Modification.getAllPaths passes it so that folder paths come back
	 * relative to this root.
	 */
	private Long rootId;

	/**
	 * The holder class is initialised on the first getInstance call, and class initialisation in
	 * the JVM runs once, so only one cache is ever built.
	 */
	private static class SingletonHolder {
		public static final MetaDbCache instance = new MetaDbCache();
	}

	public static MetaDbCache getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The tree is built here, so if the root lookup fails, class initialisation of the holder
	 * fails and later getInstance calls fail too.
	 */
	protected MetaDbCache() {
		rebuild();
	}

	/**
	 * Replaces context first, then rootId, then root; a lookup failure and a tree-building failure
	 * are both rethrown as RuntimeException.
	 */
	public final void rebuild() {
		context = new Context();
		SessionController sessionController = getSessionController();
		GlobalObjectClientBean rootObj = null;
		try {
			rootObj = sessionController
					.findGlobalObjectByPath("/valdator/ngos/MetaDb");
			rootId = rootObj.getId();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not look up MetaDb root", e);
		}
		try {
			root = new Bundle(context, rootObj);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not initialize cache", e);
		}
	}

	public NodeBean get(String path) throws Exception {
		// invalidGet is true only when this thread has an open transaction with a queued
		// modification whose stale path is a prefix of this path.
		if (invalidGet(path)) {
			// NoCache receives the path as the caller gave it, without lower-casing.
			return NoCache.get(getSessionController(), path);
		} else {
			lock.readLock().lock();
			try {
				// StringTokenizer skips empty tokens, so "/A//b/" yields the segments "a" and "b".
				StringTokenizer tokenizer = new StringTokenizer(
						path.toLowerCase(), "/");
				return root.get(tokenizer);
			} finally {
				lock.readLock().unlock();
			}
		}
	}

	public List<NodeBean> list(String path, Node.Type type) throws Exception {
		if (invalidList(path)) {
			// The admin session is fetched directly here, so a connection failure propagates as
			// the caller's exception instead of the RuntimeException thrown by
			// getSessionController.
			return NoCache.list(SessionControllerAdmin
					.getSessionControllerAdmin("MetaDbCache"), path, type);
		} else {
			lock.readLock().lock();
			try {
				StringTokenizer tokenizer = new StringTokenizer(
						path.toLowerCase(), "/");
				return root.list(tokenizer, type);
			} finally {
				lock.readLock().unlock();
			}
		}
	}

	public void update(GlobalObjectClientBean obj) throws Exception {
		// acquire reloads the object by id through the admin session, so the Modification holds
		// that session's bean rather than the caller's.
		modify(new Update(context, acquire(obj)));
	}

	public void addItem(GlobalObjectClientBean folder,
			GlobalObjectClientBean item) throws Exception {
		modify(new AddItem(context, acquire(folder), acquire(item)));
	}

	public void removeItem(GlobalObjectClientBean folder, String name)
			throws Exception {
		// Only the folder is reloaded; the removed item is known only by its name.
		modify(new RemoveItem(context, acquire(folder), name));
	}

	public Long getRootId() {
		return rootId;
	}

	private SessionController getSessionController() {
		SessionController sessionController = null;
		try {
			sessionController = SessionControllerAdmin
					.getSessionControllerAdmin("MetaDbCache");
		} catch (Exception e) {
			Log.warning(e);
			throw new RuntimeException("Could not connect admin session", e);
		}
		return sessionController;
	}

	private GlobalObjectClientBean acquire(GlobalObjectClientBean obj)
			throws Exception {
		// The bean is fetched again by id; an id that no longer resolves makes the public change
		// method throw before any Modification is created.
		return getSessionController().getGlobalObjectById(obj.getId());
	}

	private void modify(final Modification modification) {
		RoiTransactionHandler rth = RoiTransactionHandler
				.getThreadTransaction();
		if (rth != null) {
			// wait for transaction to be done, and run after commit
			final Transaction threadTransaction = Transaction.getInstance();
			threadTransaction.add(modification);
			rth
					.afterCommit(
							"MetaDbCache",
							new valdator.roi.ejb.common.RoiTransactionHandler.Handler() {
								@Override
								public void run() {
									lock.writeLock().lock();
									try {
										threadTransaction.commit();
									} catch (Exception e) {
										Log.error("Could not run cache update",
												e);
									} finally {
										lock.writeLock().unlock();
										threadTransaction.clear();
									}
								}
							});
			rth
					.afterRollback("MetaDbCache",
							new valdator.roi.ejb.common.RoiTransactionHandler.Handler() {
								@Override
								public void run() {
									// On rollback, the queued modifications are discarded and the
									// tree is never touched.
									threadTransaction.clear();
								}
							});
		} else {
			// With no open transaction, the change is applied immediately; a failure is logged,
			// not thrown, so callers never see cache update errors.
			lock.writeLock().lock();
			try {
				modification.commit();
			} catch (Exception e) {
				Log.error("Could not run cache update", e);
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	private boolean invalidGet(String path) throws Exception {
		// Without a thread transaction, nothing is queued, so the cached tree is always used.
		if (RoiTransactionHandler.getThreadTransaction() == null) {
			return false;
		}
		return Transaction.getInstance().invalidGet(path);
	}

	private boolean invalidList(String path) throws Exception {
		if (RoiTransactionHandler.getThreadTransaction() == null) {
			return false;
		}
		return Transaction.getInstance().invalidList(path);
	}
}
