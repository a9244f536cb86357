package valdator.roi.contenthash.common;

import valdator.roi.ejb.client.beans.ContentHashObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hashes of the contents of objects: one content hash object (internal object REFERENCEOBJECT,
 * IDENT = the digest algorithm, HASH = hex digest) per object and algorithm. Changed contents are
 * queued (genericmultiqueue, ident "ContentHashQueue") for the ContentHashService, which makes the
 * hashes. Works only when the content hash module is installed (contentHashIsInstalled).
 */
public class ContentHashUtils {

	public static final String QUEUE_IDENT = "ContentHashQueue";
	/** MetaDb entry with the digest algorithms to use (default MD5) */
	public static final String ALGORITHMS_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/contenthash/Algorithms";

	public static boolean contentHashIsInstalled = false;

	/**
	 * queues the object for (re)making its hashes.
	 */
	public static void addToQueue(SessionController sessionController, ContentInterface ci, boolean transacted) throws Exception {
		if (!contentHashIsInstalled || ci == null) {
			return;
		}
		new GenericMultiQueueHelper().createQueueEntry(ci.getId(), QUEUE_IDENT);
	}

	/**
	 * the objects waiting in the queue.
	 */
	public static Collection<ContentInterface> getQueuedEntries(SessionController sessionController) throws Exception {
		Map<Long, ContentInterface> result = new LinkedHashMap<Long, ContentInterface>();
		List<GenericMultiQueueBean> entries = new GenericMultiQueueHelper().getQueueEntries(null, QUEUE_IDENT);
		if (entries != null) {
			for (GenericMultiQueueBean b : entries) {
				if (result.containsKey(b.id)) {
					continue;
				}
				try {
					Object o = sessionController.getGlobalObjectById(b.id);
					if (o instanceof ContentInterface) {
						result.put(b.id, (ContentInterface) o);
					}
				} catch (Exception e) {
					// deleted or no access
				}
			}
		}
		return result.values();
	}

	/**
	 * makes the hashes of the content with every configured algorithm.
	 */
	public static void createHashes(SessionController sessionController, ContentInterface ci) throws Exception {
		String[] algorithms = MetaDbSuperCache.getSimplePropertyValues(sessionController, ALGORITHMS_KEY);
		if (algorithms == null || algorithms.length == 0) {
			algorithms = new String[] { "MD5" };
		}
		for (String algorithm : algorithms) {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			InputStream is = ci.getContentStreamNoRead();
			try {
				byte[] buf = new byte[65536];
				int len;
				while (is != null && (len = is.read(buf)) > 0) {
					md.update(buf, 0, len);
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			setContentHash(sessionController, ci, algorithm, hex.toString());
		}
	}

	/**
	 * the hashes of the object (of the algorithm, null: all).
	 */
	public static Collection<ContentHashObjectClientBean> getHashes(SessionController sessionController, ContentInterface ci,
			String ident) throws Exception {
		List<ContentHashObjectClientBean> result = new ArrayList<ContentHashObjectClientBean>();
		SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController,
				ContentHashObjectClientBean.REFERENCEOBJECT_ATTRIBUTE, ci.getId(), false,
				sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME));
		if (socb != null) {
			for (SuperObjectClientBean so : socb) {
				ContentHashObjectClientBean hash = (ContentHashObjectClientBean) so;
				if (ident == null || ident.equals(hash.getIdent())) {
					result.add(hash);
				}
			}
		}
		return result;
	}

	/**
	 * the objects whose content has the hash (of the algorithm).
	 */
	public static Collection<ContentInterface> getObjectsByHash(SessionController sessionController, String ident, String hash)
			throws Exception {
		Map<Long, ContentInterface> result = new LinkedHashMap<Long, ContentInterface>();
		SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController,
				ContentHashObjectClientBean.HASH_ATTRIBUTE, hash, false,
				sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME));
		if (socb != null) {
			for (SuperObjectClientBean so : socb) {
				ContentHashObjectClientBean hashObj = (ContentHashObjectClientBean) so;
				if (ident != null && !ident.equals(hashObj.getIdent())) {
					continue;
				}
				long id = hashObj.getAttribute(ContentHashObjectClientBean.REFERENCEOBJECT_ATTRIBUTE).getLong();
				try {
					Object o = sessionController.getGlobalObjectById(new Long(id));
					if (o instanceof ContentInterface) {
						result.put(new Long(id), (ContentInterface) o);
					}
				} catch (Exception e) {
					// deleted or no access
				}
			}
		}
		return result.values();
	}

	/**
	 * sets the hash of the algorithm (replacing the one there was).
	 */
	public static void setContentHash(SessionController sessionController, ContentInterface ci, String ident, String hash)
			throws Exception {
		for (ContentHashObjectClientBean old : getHashes(sessionController, ci, ident)) {
			old.delete();
		}
		InternalObjectClientBeanDefinition def = new InternalObjectClientBeanDefinition(sessionController,
				ContentHashObjectClientBean.CLASS_NAME);
		def.setAttribute(ContentHashObjectClientBean.REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(ci.getId()));
		def.setAttribute(ContentHashObjectClientBean.IDENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(ident));
		def.setAttribute(ContentHashObjectClientBean.HASH_ATTRIBUTE, AttributeValue.newAttributeValueObject(hash));
		sessionController.createInternalObject(def);
	}

	public static void removeAllHashes(SessionController sessionController, ContentInterface ci) throws Exception {
		for (ContentHashObjectClientBean old : getHashes(sessionController, ci, null)) {
			old.delete();
		}
	}
}
