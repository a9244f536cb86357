/*
 * Turns one audit table row into a property map and adds the icon type, the folder flag and the
 * relation direction. Subclasses call fill first and the add methods after it, because those
 * methods read "objectclassname" and the uuid fields from the map. The view handler is found by
 * walking up the class hierarchy of an empty instance of the named class. For each class it tries
 * to create a handler class named after that class's simple name, and it stops at the first one
 * that can be instantiated.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.agorumcoreaudit.common.handler.SuperObjectClientBeanAuditViewHandler;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiUnknownErrorException;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.common.ClassHolder;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

public abstract class AuditEntry extends SortableHandler {
	protected AuditEntry(ProviderContext providerContext) {
		setProviderContext(providerContext);
	}

	/**
	 * Columns are read by position 1 to 15, so the query must return them in exactly this order.
	 * The action date column is in epoch milliseconds and becomes a Date. The ishead and
	 * iscommithead flags are true only when the column value is exactly 1.
	 */
	protected void fill(Map<String, Object> data, ResultSet resultSet) throws SQLException {
		data.put("id", resultSet.getLong(1));
		data.put("commitid", resultSet.getLong(2));
		data.put("referenceobject", resultSet.getLong(3));
		data.put("objectuuid", resultSet.getString(4));
		data.put("actiondate", new Date(resultSet.getLong(5)));
		data.put("useruuid", resultSet.getString(6));
		data.put("objectclassname", resultSet.getString(7));
		data.put("objectname", resultSet.getString(8));
		data.put("action", resultSet.getInt(9));
		data.put("leftobjectuuid", resultSet.getString(10));
		data.put("rightobjectuuid", resultSet.getString(11));
		data.put("ishead", resultSet.getInt(12) == 1);
		data.put("info", resultSet.getString(13));
		data.put("attributes", toString(resultSet.getBlob(14)));
		data.put("iscommithead", resultSet.getInt(15) == 1);
	}

	/**
	 * Decodes the blob as UTF-8 text, reading 1024 characters at a time until the reader reports
	 * end of stream. A null blob gives null, and any read failure becomes an unchecked
	 * RuntimeException.
	 */
	private String toString(Blob blob) {
		if (blob == null)
			return null;

		StringBuilder result = new StringBuilder();
		char[] buffer = new char[1024];

		try (Reader reader = new InputStreamReader(blob.getBinaryStream(), "UTF-8")) {
			int read;

			while ((read = reader.read(buffer)) > 0) {
				result.append(buffer, 0, read);
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not read blob data", e);
		}

		return result.toString();
	}

	protected void addIsFolderProperty(Map<String, Object> data, SessionController sessionController)
			throws ApiException {
		// Requires fill to have run first; a missing class name throws NullPointerException here,
		// outside the try block.
		String objectclassname = data.get("objectclassname").toString();

		boolean isFolder = false;
		try {
			SuperObjectClientBeanAuditViewHandler viewHandler = getViewHandler(sessionController, objectclassname);
			if (viewHandler == null)
				throw new ApiInternalServerErrorException("Handler fault " + objectclassname);
			isFolder = viewHandler.isFolder();
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			} else {
				throw new ApiUnknownErrorException("Unknown", e);
			}
		}
		data.put("isfolder", isFolder);
	}

	protected void addIconTypeProperty(Map<String, Object> data, SessionController sessionController)
			throws ApiException {
		String objectclassname = data.get("objectclassname").toString();

		String iconType = "default";
		try {
			SuperObjectClientBeanAuditViewHandler viewHandler = getViewHandler(sessionController, objectclassname);
			if (viewHandler == null)
				throw new ApiInternalServerErrorException("Handler fault " + objectclassname);
			iconType = viewHandler.getIconType();
		} catch (Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			} else {
				throw new ApiUnknownErrorException("Unknown", e);
			}
		}
		data.put("icontype", iconType);

	}

	/**
	 * Example: for class X extending Y, it tries "XAuditViewHandler", then "YAuditViewHandler",
	 * and keeps climbing until one instantiates. It returns null once getSuperclass returns null
	 * past Object.
	 */
	private SuperObjectClientBeanAuditViewHandler getViewHandler(SessionController sessionController,
			String objectclassname) throws Exception {
		SuperObjectClientBean socb = sessionController.getEmptyClassObject(objectclassname);
		SuperObjectClientBeanAuditViewHandler viewHandler = null;
		Class<SuperObjectClientBean> currentClass = (Class<SuperObjectClientBean>) socb.getClass();
		do {
			// erzeugen des BeanHandlers
			String classNameHandler = "valdator.agorumcoreaudit.common.handler." + currentClass.getSimpleName()
					+ "AuditViewHandler";
			try {
				viewHandler = (SuperObjectClientBeanAuditViewHandler) ClassHolder.getClassInstance(classNameHandler)
						.newInstance();
			} catch (Exception e) {
				// Any failure to load, instantiate or cast the candidate moves the search one
				// level up.
				currentClass = (Class<SuperObjectClientBean>) currentClass.getSuperclass();
			}
		} while (viewHandler == null && currentClass != null);
		return viewHandler;
	}

	/**
	 * The direction names the far end of the relation: if source is the left uuid the result is
	 * "right", and if it is the right uuid the result is "left". If source matches neither, or the
	 * left uuid is null, nothing is set. When the left uuid is present, source must not be null.
	 */
	protected void addRelationDirection(Map<String, Object> data, String source) {
		if (null != data.get("leftobjectuuid")) {
			if (source.equals(data.get("leftobjectuuid"))) {
				data.put("relationDirection", "right");
			} else if (source.equals(data.get("rightobjectuuid"))) {
				data.put("relationDirection", "left");
			}
		}
	}
}
