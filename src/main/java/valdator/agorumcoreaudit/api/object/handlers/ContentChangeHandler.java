/*
 * Exposes the properties of one content change recorded in an AuditInfoBean. On the first get, it
 * refreshes the bean's name and reference object from the newest matching audit row. A fixed set
 * of property names is answered from the bean. Any other name is delegated to a
 * GlobalObjectHandler for the object with the same uuid; if no such object is found, the result is
 * null.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.agorumcoreaudit.common.AuditInfoBean;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.object.handlers.GlobalObjectHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ContentChangeHandler extends SortableHandler {
	private final AuditInfoBean auditInfoBean;
	private GlobalObjectHandler globalObjectHandler;
	private GlobalObjectClientBean globalObject;
	private final SessionController sessionController;
	/**
	 * Ensures the global object lookup by uuid is tried at most once.
	 */
	private boolean searchGlobalObject = true;
	/**
	 * Set before the query runs, so a failed refresh is not retried on later calls.
	 */
	private boolean infoLoaded;

	public ContentChangeHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
		this.sessionController = sessionController;

		// The passed object must be an AuditInfoBean, otherwise this cast throws
		// ClassCastException.
		auditInfoBean = (AuditInfoBean) object;
	}

	@Override
	public Object get(String property) throws ApiException {
		if (!infoLoaded) {
			infoLoaded = true;

			try {
				// If no audit row matches, the bean keeps its original name and reference object.
				AuditInfoBean addAib = getAuditEntry(auditInfoBean.objectUuid);
				if (addAib != null) {
					auditInfoBean.name = addAib.name;
					auditInfoBean.referenceObject = addAib.referenceObject;
				}
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not get audit entry for: " + auditInfoBean.objectUuid,
						e);
			}
		}

		// Names are matched case-insensitively. Action codes map to "created", "updated" or
		// "deleted", and any other code gives an empty string.
		if ("changeevent".equalsIgnoreCase(property)) {
			try {
				if (auditInfoBean.action == AuditUtil.ACTION_CREATE) {
					return "created";
				} else if (auditInfoBean.action == AuditUtil.ACTION_UPDATE) {
					return "updated";
				} else if (auditInfoBean.action == AuditUtil.ACTION_DELETE) {
					return "deleted";
				} else {
					return "";
				}
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not create changeevent", e);
			}
		} else if ("changetime".equalsIgnoreCase(property)) {
			try {
				return auditInfoBean.actionDate;
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not get changetime", e);
			}
		} else if ("name".equalsIgnoreCase(property)) {
			try {
				return auditInfoBean.name;
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not get name", e);
			}
		} else if ("id".equalsIgnoreCase(property)) {
			try {
				return auditInfoBean.referenceObject;
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not get id", e);
			}
		} else if ("uuid".equalsIgnoreCase(property)) {
			try {
				return auditInfoBean.objectUuid;
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not get uuid", e);
			}
		} else if ("audituuid".equalsIgnoreCase(property)) {
			try {
				return auditInfoBean.auditUuid;
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not get auditUuid", e);
			}
		}

		// Only reached for property names not handled above.
		if (searchGlobalObject && globalObjectHandler == null) {
			searchGlobalObject = false;

			String uuid = auditInfoBean.objectUuid;
			try {
				// Only the first returned object is used. An exception, including an empty array,
				// leaves globalObject null.
				globalObject = sessionController.getGlobalObjectsByUUID(uuid)[0];
			} catch (Exception e) {
				// there is no globalobject
			}
		}

		if (globalObject != null) {
			// A new GlobalObjectHandler is built on each delegated call.
			globalObjectHandler = new GlobalObjectHandler(sessionController, globalObject, providerContext);
			return globalObjectHandler.get(property);
		} else {
			return null;
		}
	}

	/**
	 * Returns the reference object and name of the newest matching audit row by descending id, or
	 * null if there is none.
	 */
	private AuditInfoBean getAuditEntry(String uuid) throws SQLException {
		AuditInfoBean aib = null;

		// AND binds tighter than OR, so this selects rows that are head updates or creations, in
		// both cases limited to the given uuid.
		String select = "select referenceobject, objectname from agorumcoreaudit where " + "(action="
				+ AuditUtil.ACTION_UPDATE + " and ishead=1 or action=" + AuditUtil.ACTION_CREATE + ") "
				+ "and objectuuid=? " + "order by id desc";

		ConnectionUtils cu = new ConnectionUtils();
		try (Connection conn = cu.getConnection()) {

			try (PreparedStatement pstmt = conn.prepareStatement(select)) {
				pstmt.setString(1, uuid);

				try (ResultSet rSet = pstmt.executeQuery()) {
					if (rSet.next()) {
						aib = new AuditInfoBean();
						aib.referenceObject = rSet.getLong(1);
						aib.name = rSet.getString(2);
					}
				}
			}
		}

		return aib;
	}
}
