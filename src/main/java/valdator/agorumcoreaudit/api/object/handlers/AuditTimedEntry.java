/*
 * Loads one audit entry, identified by object uuid and action date, lazily on first property
 * access. It uses the query text supplied by the database interface, then adds the folder and icon
 * properties. Unlike AuditStaticEntry, it never adds a relation direction.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class AuditTimedEntry extends AuditEntry {
	private final String uuid;
	private final long actionDate;
	private final SessionController sessionController;
	private Map<String, Object> data;
	
	public AuditTimedEntry(String uuid, long actionDate, ProviderContext providerContext,
			SessionController sessionController) {
		super(providerContext);
		this.uuid = uuid;
		this.actionDate = actionDate;
		this.sessionController = sessionController;
	}

	@Override
	public Object get(String property) throws ApiException {
		initialize();
		return data == null ? null : data.get(property);
	}

	/**
	 * The query runs only while data is null. If no row matches, data stays null, so every later
	 * get runs the query again and returns null.
	 */
	private void initialize() throws ApiException {
		if (data == null) {
			try (Connection connection = new ConnectionUtils().getConnection()) {
				String query = new DatabaseUtils().getDatabaseInterfaceImpl().getAuditGetEntry();

				try (PreparedStatement pstmt = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY)) {
					// Bind order is uuid first and action date second, matching the placeholders
					// of the query returned by getAuditGetEntry.
					pstmt.setString(1, uuid);
					pstmt.setLong(2, actionDate);

					long time = System.currentTimeMillis();
					try (ResultSet resultSet = pstmt.executeQuery()) {
						if (resultSet.next()) {
							data = new HashMap<>();
							fill(data, resultSet);
						}
					}
					// Prints the elapsed query time in milliseconds to standard output.
					System.out.println("Time-Audit: " + (System.currentTimeMillis() - time) + " ms, uuid=" + uuid
							+ ", actionDate=" + actionDate);
				}
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not read audit entry " + uuid, e);
			}
		}

		// The folder and icon lookups run on every get call, not only after loading, and overwrite
		// the same keys each time.
		if (data != null) {
			addIsFolderProperty(data, sessionController);
			addIconTypeProperty(data, sessionController);
		}
	}
}
