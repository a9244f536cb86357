/*
 * Leaf node holding the string-array value of one MetaDb property entry. When built with
 * initialize, it loads that value from MetaDb. setImpl changes the value and reports whether it
 * really differed. On commit the entry is written under its parent bundle's client bean, with a
 * data type code chosen by whether it is encrypted, whether it holds one value or several, and
 * what a single value contains.
 */
package valdator.api.config.common.cache;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Entry extends Node {
	/**
	 * A single value longer than this many characters is stored with type code 4096 instead of 1.
	 */
	private static final int CONTENT_LENGTH_THRESHOLD = 2048;

	protected String[] value;
	protected boolean encrypted;

	public Entry(String path, Bundle parent, SessionController sessionController, MetaDb metaDb,
			MetaDbUtils metaDbUtils, Map<String, Node> cache, boolean initialize) throws ApiException {
		super(path, parent, sessionController, metaDb, metaDbUtils, cache);
		if (initialize) {
			this.initialize();
		}
	}

	private void initialize() throws ApiException {
		try {
			this.value = metaDb.getSimplePropertyValue(this.path);
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not initialize MetaDb entry at " + this.path, e);
		}
	}

	protected void setEncrypted(boolean encrypted) {
		// Marks the entry changed even when the flag keeps its old value, so the next commit
		// rewrites it.
		this.setChanged(true);
		this.encrypted = encrypted;
	}

	@Override
	protected void commitImpl() throws ApiException {
		// A null or empty value is replaced on the node itself, so after commit getImpl returns
		// [""] rather than null.
		if ((this.value == null) || (this.value.length <= 0)) {
			// Store a single empty string when there is no value
			this.value = new String[] {""};
		}

		try {
			// Needs the parent bundle to have committed first so that its clientBean is set. An
			// existing item of this name that is not an entry is deleted, and a new entry is then
			// created.
			GlobalObjectClientBean existing = this.parent.clientBean.getItem(this.name);
			if ((existing != null) && !(existing instanceof MetaDbPropertyEntryObjectClientBean)) {
				existing.delete();
				existing = null;
			}

			// An encrypted entry stores only the first array element.
			if (encrypted) {
				createOrUpdate(this.parent.clientBean, existing, this.name, 8192L,
						this.value[0]);

			} else if (this.value.length == 1) {
				final String saveValue = this.value[0];
				// For example, a value of 3000 characters, or one containing a newline, "||" or
				// "&&", gets code 4096; "abc" gets 1, and so does a null single value.
				if (saveValue != null && (saveValue.length() > CONTENT_LENGTH_THRESHOLD || saveValue.contains("\n")
						|| saveValue.contains("\r") || saveValue.contains("||") || saveValue.contains("&&"))) {
					createOrUpdate(this.parent.clientBean, existing, this.name, 4096L,
							saveValue);
				} else {
					createOrUpdate(this.parent.clientBean, existing, this.name, 1L,
							saveValue);
				}

			} else {
				// Two or more elements are passed as the whole array with code 64.
				createOrUpdate(this.parent.clientBean, existing, this.name, 64L,
						this.value);
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not create MetaDb entry " + this.path, e);
		}
	}

	@Override
	protected void deleteImpl() throws ApiException {
		// An entry has no children
	}

	@Override
	protected List<String> listImpl(boolean bundles) throws ApiException {
		throw new ApiInvalidParameterException("Cannot list MetaDb entry " + this.path);
	}

	@Override
	protected String[] getImpl() throws ApiException {
		return this.value;
	}

	@Override
	protected boolean setImpl(String[] value) throws ApiException {
		// Arrays.equals compares element by element and treats two nulls as equal, so setting an
		// identical array reports no change.
		if (Arrays.equals(this.value, value)) {
			return false;
		}
		this.value = value;
		return true;
	}

	private MetaDbPropertyEntryObjectClientBean createOrUpdate(MetaDbPropertyBundleObjectClientBean bundle,
			GlobalObjectClientBean existing, final String entryName, final long entryDataType, Object data)
			throws Exception {
		// The cast holds because commitImpl has already nulled any existing item that was not an
		// entry bean.
		if (existing != null) {
			return this.metaDbUtils.updateMetaDbPropertyEntryObjectClientBean(bundle,
					(MetaDbPropertyEntryObjectClientBean) existing, entryName, entryDataType, data, true);
		}
		return this.metaDbUtils.createMetaDbPropertyEntryObjectClientBean(bundle, null, entryName, entryDataType, data,
				true);
	}
}
