/*
 * Holds one thread's modifications made during a repository transaction, plus two prefix lists of
 * paths those modifications make stale. MetaDbCache adds modifications as they happen and asks
 * invalidGet or invalidList before reading its tree. After commit it calls commit and then clear;
 * after rollback it calls only clear. The stale lists are built lazily: each check asks only the
 * modifications added since the previous check.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.commons.logging.Log;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Transaction {

	private final List<Modification> modifications = new ArrayList<Modification>();
	private final List<String> invalidatedGet = new ArrayList<String>();
	private final List<String> invalidatedList = new ArrayList<String>();
	/**
	 * Number of modifications already folded into the two stale lists; clear resets it to 0.
	 */
	private int invalidationIndex;
	/**
	 * Each thread gets its own instance on first use; the instance is emptied by clear but never
	 * removed.
	 */
	private static final ThreadLocal<Transaction> threadTransactions = new ThreadLocal<Transaction>() {
		public Transaction initialValue() {
			return new Transaction();
		}
	};

	private Transaction() {
	}

	public static Transaction getInstance() {
		return threadTransactions.get();
	}

	public void commit() throws Exception {
		// If the admin session cannot be reached, this throws before any modification runs.
		keepAlive();
		for (Modification update : modifications) {
			try {
				// Modifications run in the order they were added; one that fails is logged and the
				// rest still run.
				update.commit();
			} catch (Exception e) {
				Log.warning(e);
			}
		}
	}

	public void clear() {
		modifications.clear();
		invalidatedGet.clear();
		invalidatedList.clear();
		invalidationIndex = 0;
	}

	public void add(Modification update) {
		modifications.add(update);
	}

	public boolean invalidGet(String path) throws Exception {
		return invalid(path, invalidatedGet);
	}

	public boolean invalidList(String path) throws Exception {
		return invalid(path, invalidatedList);
	}

	private void keepAlive() {
		try {
			SessionControllerAdmin.getSessionControllerAdmin("MetaDbCache");
		} catch (Exception e) {
			Log.warning(e);
			throw new RuntimeException("Could not connect admin session", e);
		}
	}

	private boolean invalid(String path, List<String> invalidated)
			throws Exception {
		// With nothing queued, no repository calls are made.
		if (modifications.size() <= 0) {
			return false;
		}
		gatherInvalidated();
		path = path.toLowerCase();
		for (String prefix : invalidated) {
			// A stored prefix covers everything below it: "a/b" matches "a/b" and "a/b/c".
			if (path.startsWith(prefix)) {
				Log
						.info("MetaDb path was read after being changed in the same transaction: "
								+ path);
				Log
						.debug(
								"MetaDb path was read after being changed in the same transaction: "
										+ path, new Throwable());
				return true;
			}
		}
		return false;
	}

	private void gatherInvalidated() throws Exception {
		int len = modifications.size();
		// Every queued modification has already been folded in.
		if (invalidationIndex >= len) {
			return;
		}
		keepAlive();
		for (int i = invalidationIndex; i < len; i++) {
			Modification modification = modifications.get(i);
			for (String toAdd : modification.invalidatesGet()) {
				addInvalidated(invalidatedGet, toAdd);
			}
			for (String toAdd : modification.invalidatesList()) {
				addInvalidated(invalidatedList, toAdd);
			}
		}
		invalidationIndex = len;
	}

	/**
	 * Keeps each list minimal. When an existing entry is a prefix of the new path, nothing is
	 * added; existing entries that the new path prefixes are removed. For example, with ["a/b/c"],
	 * adding "a/b" gives ["a/b"], and adding "a/b/d" afterwards leaves it unchanged.
	 */
	private void addInvalidated(List<String> invalidated, String toAdd) {
		toAdd = toAdd.toLowerCase();
		Iterator<String> iter = invalidated.iterator();
		while (iter.hasNext()) {
			String existing = iter.next();
			if (toAdd.startsWith(existing)) {
				return;
			} else if (existing.startsWith(toAdd)) {
				iter.remove();
			}
		}
		invalidated.add(toAdd);
	}
}
