/*
 * Lists audit items related to one object uuid inside a time window. It checks that the source and
 * both time parameters are present, parses each time, and runs the related-items statement from
 * the database interface. The source is bound three times, followed by the two times, and each row
 * becomes an AuditStaticEntry. Any database or construction failure becomes an internal server
 * error that names the uuid.
 */
package valdator.agorumcoreaudit.api.object.providers;

import valdator.agorumcoreaudit.api.object.handlers.AuditStaticEntry;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.List;

public class AuditProvider extends SortingProvider {

	@Override
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {
		if (source == null || source.isEmpty()) {
			throw new ApiMissingParameterException("The source parameter is required");
		}
		// both bounds are mandatory, and both are checked for presence before either is parsed, so
		// a missing timeTo is reported even when timeFrom is malformed.
		long timeFrom, timeTo;
		String timeFromStr = parameters.getString("timeFrom");
		String timeToStr = parameters.getString("timeTo");
		if (timeFromStr == null || timeFromStr.isEmpty()) {
			throw new ApiMissingParameterException("The timeFrom parameter is required");
		}
		if (timeToStr == null || timeToStr.isEmpty()) {
			throw new ApiMissingParameterException("The timeTo parameter is required");
		}
		try {
			timeFrom = DataTypes.stringToDateTime(timeFromStr).getTime();
		} catch (ParseException e) {
			throw new ApiInvalidParameterException("The timeFrom parameter is invalid", e);
		}
		try {
			timeTo = DataTypes.stringToDateTime(timeToStr).getTime();
		} catch (ParseException e) {
			throw new ApiInvalidParameterException("The timeTo parameter is invalid", e);
		}

		try (Connection connection = new ConnectionUtils().getConnection()) {
			String sqlQuery = new DatabaseUtils().getDatabaseInterfaceImpl().getAuditGetRelated();
			// a forward-only, read-only cursor is enough because rows are read once, in order.
			try (PreparedStatement pstmt = connection.prepareStatement(sqlQuery, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY)) {
				// placeholder order is the source in 1 to 3, then the start time in 4 and the end
				// time in 5; the statement text has to keep that order.
				pstmt.setString(1, source);
				pstmt.setString(2, source);
				pstmt.setString(3, source);
				pstmt.setLong(4, timeFrom);
				pstmt.setLong(5, timeTo);
				try (ResultSet resultSet = pstmt.executeQuery()) {
					while (resultSet.next()) {
						// the entry gets the live result set positioned on the current row, so
						// anything it needs must be read in its constructor; the cursor moves on
						// at the next call to next() and the set is closed when the loop ends.
						result.add(new AuditStaticEntry(resultSet, providerContext, sessionController, source));
					}
				}
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not list items related to uuid " + source, e);
		}

		return result.size();
	}

}
