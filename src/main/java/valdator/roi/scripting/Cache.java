/*
 * Keeps one value per content id in a concurrent map and returns it only while its holder's
 * timestamp is later than the content's last modification. Each thread records the ids it has read
 * or written, so the sequence preparePurge, then get and put, then purge on one thread drops every
 * entry that thread did not touch.
 */
package valdator.roi.scripting;

import valdator.commons.utils.TimestampedHolder;
import valdator.roi.ejb.common.ContentInterface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches values per content id. An entry is valid as long as it is newer than the last content modification.
 * Entries not accessed by the current thread since {@link #preparePurge()} are removed by {@link #purge()}.
 */
public class Cache<T> implements Iterable<T> {
	private final Map<Long, TimestampedHolder<T>> cache = new ConcurrentHashMap<Long, TimestampedHolder<T>>();
	/**
	 * Per-thread set of ids touched since that thread's last preparePurge; initialValue gives each
	 * thread its own empty set.
	 */
	private final ThreadLocal<Set<Long>> accessSet = new ThreadLocal<Set<Long>>() {
		@Override
		protected Set<Long> initialValue() {
			return new HashSet<Long>();
		}
	};

	public T get(ContentInterface ci) throws Exception {
		Long id = ci.getId();
		TimestampedHolder<T> cacheEntry = cache.get(id);
		// Strictly after, so an entry stamped at the same instant as the modification counts as
		// stale; a stale entry is skipped here, not removed, and the callers in this package then
		// compile and put a new one.
		if ((cacheEntry != null) && (cacheEntry.timestamp.after(ci.getLastContentModifyDate()))) {
			accessSet.get().add(id);
			return cacheEntry.value;
		}
		return null;
	}

	public void put(ContentInterface ci, T value) throws Exception {
		Long id = ci.getId();

		cache.put(id, new TimestampedHolder<T>(value));
		accessSet.get().add(id);
	}

	public void preparePurge() {
		accessSet.get().clear();
	}

	public void purge() {
		// Only the calling thread's access set is consulted, so entries read only by other threads
		// are removed as well.
		Set<Long> myAccessSet = accessSet.get();

		// The lock is taken only here, so it orders purges against each other but not against get
		// and put, which do not lock.
		synchronized (cache) {
			for (Iterator<Long> iter = cache.keySet().iterator(); iter.hasNext();) {
				Long id = iter.next();
				if (!myAccessSet.contains(id))
					iter.remove();
			}
		}
	}

	private class CacheIterator implements Iterator<T> {
		private final Iterator<TimestampedHolder<T>> innerIterator;

		protected CacheIterator() {
			this.innerIterator = cache.values().iterator();
		}

		public boolean hasNext() {
			return innerIterator.hasNext();
		}

		@SuppressWarnings("unchecked")
		public T next() {
			return innerIterator.next().value;
		}

		public void remove() {
			innerIterator.remove();
		}
	}

	@SuppressWarnings("unchecked")
	public Iterator<T> iterator() {
		return new CacheIterator();
	}
}
