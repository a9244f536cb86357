/*
 * In-memory tree node for a MetaDb property bundle, holding child bundles and entries by name.
 * Built with initialize, it loads its whole subtree from MetaDb recursively. createBundle and
 * createEntry add any missing nodes along a path and mark each parent that gained a child as
 * changed. commitImpl finds or creates the matching client bean and then commits each child, so a
 * parent's bean is set before its children need it. Listing skips deleted children, and get or set
 * of a value is rejected for bundles.
 */
package valdator.api.config.common.cache;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bundle extends Node {
	/**
	 * Set during commitImpl. Child entries and bundles read it from their parent, so it holds a
	 * usable bean only after this bundle has committed.
	 */
	protected MetaDbPropertyBundleObjectClientBean clientBean;

	/**
	 * Keyed by the last path segment. A bundle and an entry with the same name cannot both be
	 * stored, since put replaces the earlier node.
	 */
	private final Map<String, Node> children;

	public Bundle(String path, Bundle parent, SessionController sessionController, MetaDb metaDb,
			MetaDbUtils metaDbUtils, Map<String, Node> cache, boolean initialize) throws ApiException {
		super(path, parent, sessionController, metaDb, metaDbUtils, cache);
		this.children = new HashMap<String, Node>();
		if (initialize) {
			this.initialize();
		}
	}

	public Bundle createBundle(String path) throws ApiException {
		// The path must equal this bundle's path or start with it. The part after the separating
		// slash is then built relative to this node.
		if (!path.startsWith(this.path)) {
			throw new ApiInvalidParameterException("Cannot create path " + path + " inside " + this.path);
		}
		if (path.equals(this.path)) {
			return this;
		}
		return this.createBundleInternal(path.substring(this.path.length() + 1));

	}

	private Bundle createBundleInternal(String path) throws ApiException {
		// Recurses on the part before the last slash first, so "x/y/z" builds x, then x/y, then
		// adds z, reusing any bundles that already exist.
		final int i = path.lastIndexOf('/');
		if (i >= 0) {
			return createBundleInternal(path.substring(0, i)).addBundle(path.substring(i + 1));
		}
		return this.addBundle(path);
	}

	public Entry createEntry(String path) throws ApiException {
		// A path with a slash is split at its last slash. The part before it goes through
		// createBundle, which expects a full path under this bundle, and the last segment becomes
		// the entry.
		final int i = path.lastIndexOf('/');
		if (i >= 0) {
			return this.createBundle(path.substring(0, i)).addEntry(path.substring(i + 1));
		}
		return this.addEntry(path);
	}

	private Bundle addBundle(String name) throws ApiException {
		Bundle bundle = null;
		final Node child = children.get(name);
		// An existing Entry with this name is not reused; a new bundle replaces it in the map.
		if (child instanceof Bundle) {
			bundle = (Bundle) child;
		}

		if (bundle == null) {
			bundle = new Bundle(this.path + "/" + name, this, this.sessionController, this.metaDb, this.metaDbUtils,
					this.cache, false);
			children.put(name, bundle);
			// This parent is marked changed only when a child was actually added.
			this.setChanged(true);
		}

		return bundle;
	}

	private Entry addEntry(String name) throws ApiException {
		Entry entry = null;
		final Node child = children.get(name);
		if (child instanceof Entry) {
			entry = (Entry) child;
		}

		if (entry == null) {
			entry = new Entry(this.path + "/" + name, this, this.sessionController, this.metaDb, this.metaDbUtils,
					this.cache, false);
			children.put(name, entry);
			this.setChanged(true);
		}

		return entry;
	}

	private void initialize() throws ApiException {
		try {
			final String prefix = this.path + "/";
			// Each child bundle is built with initialize true, so the whole subtree is read from
			// MetaDb before the constructor returns. Entries are added after bundles and replace a
			// bundle of the same name.
			String[] childBundles = metaDb.listSimplePropertyBundle(this.path);
			if (childBundles != null) {
				for (String childBundle : childBundles) {
					children.put(childBundle,
							new Bundle(prefix + childBundle, this, this.sessionController, this.metaDb,
									this.metaDbUtils, this.cache, true));
				}
			}
			final String[] childEntries = metaDb.listSimplePropertyEntry(this.path);
			if (childEntries != null) {
				for (String childEntry : childEntries) {
					children.put(childEntry,
							new Entry(prefix + childEntry, this, this.sessionController, this.metaDb,
									this.metaDbUtils, this.cache, true));
				}
			}
		} catch (Exception e) {
			// Any failure, checked or unchecked, including one from a nested child, is wrapped as
			// an internal server error.
			throw new ApiInternalServerErrorException("Could not initialize MetaDb bundle at " + this.path, e);
		}
	}

	@Override
	protected boolean hasDeletedChildren() {
		for (Node child : children.values()) {
			// Searches the subtree depth-first and stops at the first deleted node it finds.
			if (child.isDeleted() || child.hasDeletedChildren()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void commitImpl() throws ApiException {
		try {
			if (this.parent != null) {
				// An item of this name in the parent is reused if it is a bundle bean. Anything
				// else with that name is deleted, and the full path is created anew.
				GlobalObjectClientBean existing = this.parent.clientBean.getItem(this.name);
				if (existing instanceof MetaDbPropertyBundleObjectClientBean) {
					this.clientBean = (MetaDbPropertyBundleObjectClientBean) existing;
				} else {
					if (existing != null) {
						existing.delete();
					}
					create();
				}
			} else {
				// A root bundle has no parent bean to look in, so its path always goes through
				// create().
				create();
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not create MetaDb path " + this.path, e);
		}

		// Children are committed only after this bundle's clientBean is set, because child commits
		// read parent.clientBean.
		for (Node child : children.values()) {
			child.commit();
		}
	}

	@Override
	protected void deleteImpl() throws ApiException {
		// Deleting a bundle deletes each of its children through their own delete.
		for (Node child : children.values()) {
			child.delete();
		}
	}

	@Override
	public List<String> listImpl(boolean bundles) {
		List<String> result = new ArrayList<String>();
		for (Node child : children.values()) {
			if (child.isDeleted()) {
				continue;
			}
			// Bundles are listed when the flag is true and entries when it is false; names come
			// out in HashMap order, unsorted.
			if (bundles && (child instanceof Bundle)) {
				result.add(child.name);
			} else if (!bundles && (child instanceof Entry)) {
				result.add(child.name);
			}
		}
		return result;
	}

	@Override
	protected String[] getImpl() throws ApiException {
		throw new ApiInvalidParameterException("Cannot get the value MetaDb bundle " + this.path);
	}

	@Override
	protected boolean setImpl(final String[] value) throws ApiException {
		throw new ApiInvalidParameterException("Cannot set the value MetaDb bundle " + this.path);
	}

	private void create() throws Exception {
		// Splits the full path on slashes and requests the bundle class for every segment; for
		// example, "a/b" gives names [a, b] and two bundle class names.
		final String[] names = this.path.split("\\/");
		final String[] classNames = new String[names.length];
		Arrays.fill(classNames, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
		this.clientBean = (MetaDbPropertyBundleObjectClientBean) this.metaDbUtils.createMetaDbPath(names,
				classNames);
	}
}
