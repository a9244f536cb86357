/*
 * Builds an audit entry eagerly from the current row of an already positioned ResultSet, adding
 * icon type, folder flag and relation direction during construction. After that, get is a plain
 * map lookup.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.api.common.exceptions.ApiException;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.SessionController;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AuditStaticEntry extends AuditEntry {
	private Map<String, Object> data = new HashMap<>();
	
	public AuditStaticEntry(ResultSet resultSet, ProviderContext providerContext,
			SessionController sessionController, String source) throws SQLException, ApiException {
		super(providerContext);
		// Order matters, because the add steps read "objectclassname" and the uuid fields that
		// fill stores.
		fill(data, resultSet);
		addIconTypeProperty(data, sessionController);
		addIsFolderProperty(data, sessionController);
		addRelationDirection(data, source);
	}

	public Object get(String property) throws ApiException {
		return data.get(property);
	}
}
