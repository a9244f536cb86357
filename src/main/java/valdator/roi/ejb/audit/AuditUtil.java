/*
 * Records audit entries by forwarding them to an optional helper class that is loaded by name
 * through reflection on first use. Both createAuditEntry overloads fetch this shared, lazily
 * created helper. When the helper could not be loaded, they do nothing, so auditing silently
 * becomes a no-op.
 */
package valdator.roi.ejb.audit;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

import java.util.Map;

public class AuditUtil {

	/**
	 * Set to true before the load attempt, so the lookup runs at most once and a failed load
	 * leaves helper null for good.
	 */
	private static boolean loaded = false;
	private static AuditHelperInterface helper = null;
	public static int  ACTION_CREATE = 1;
	public static int  ACTION_UPDATE = 2;
	public static int  ACTION_DELETE = 3;
	public static int  ACTION_UUID_CHANGE = 4;
	public static int  ACTION_AUDIT_ENTRY_DISABLED = 5;
	public static int ACTION_EXT_NOT_ENTRY = -1;
	public static int ACTION_EXT_NOT_FOR_SYNC = 1000;
	public static int ACTION_EXT_NORMAL = 0;

	@SuppressWarnings("deprecation")
	synchronized public static AuditHelperInterface getAuditHelperInstance() {
		if(!loaded) {
			loaded = true;
			try {
				helper = (AuditHelperInterface)Class.forName("valdator.agorumcoreaudit.ejb.common.AuditHelper").newInstance();
				System.out.println("AuditHelper loaded successfully");
			} catch (Exception e2) {
				System.out.println("AuditHelper not found");
			}
		}
		return helper;
	}

	public static void createAuditEntry(
			final SuperObjectClientBean object,
			final DirectoryUserObjectClientBean actionUser,
			final int action,
			final Map<Long, Map<String, Object>> attributes
	) throws Exception {
		final AuditHelperInterface h = getAuditHelperInstance();
		// A null helper means auditing is unavailable, and the entry is dropped without an error.
		if (h != null) {
			h.createAuditEntry(object, actionUser, action, attributes);
		}
	}

	public static void createAuditEntry(
			final SuperObjectClientBean object,
			final DirectoryUserObjectClientBean actionUser,
			final int action,
			final Map<Long, Map<String, Object>> attributes,
			final String uuid
	) throws Exception {
		final AuditHelperInterface h = getAuditHelperInstance();
		if (h != null) {
			// Same as the four-argument form, but also passes uuid on to the helper.
			h.createAuditEntry(object, actionUser, action, attributes, uuid);
		}
	}

}
