/*
 * Lists the entries of a folder as they stood at one moment. On first use it collects the names of
 * every class object whose runtime class is, or derives from, the folder relation class. It then
 * runs the audit item statement built for those names, binding the source and the parsed time, and
 * wraps the first column of each row as an AuditTimedEntry carrying that same time. The collected
 * names are cached in a field shared by all later calls on the same provider instance.
 */
package valdator.agorumcoreaudit.api.object.providers;

import valdator.agorumcoreaudit.api.object.handlers.AuditTimedEntry;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuditFolderProvider extends SortingProvider {
	/**
	 * null until the first gathering succeeds; the list is assigned only once it is complete, so a
	 * reader sees either null or a full list, while two threads arriving together may each build
	 * it and the last write wins.
	 */
	private volatile ArrayList<String> relationClasses;

	@SuppressWarnings("unchecked")
	@Override
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {
		if (relationClasses == null) {
			ArrayList<String> found = new ArrayList<>();
			try {
				Class<SuperObjectClientBean> folderRelationClass = (Class<SuperObjectClientBean>) sessionController
						.getEmptyClassObject("FolderRelationObject").getClass();
				Class<SuperObjectClientBean> currentClass = null;
				Map<String, String> classes = sessionController.getAllClassObjectsByName().getHashtable();
				// collect every class that derives from the folder relation class
				for (String singleKey : classes.keySet()) {
					try {
						currentClass = (Class<SuperObjectClientBean>) sessionController.getEmptyClassObject(singleKey)
								.getClass();
						// walks from the class itself up through its superclasses, so the folder
						// relation class counts as well; the walk ends when getSuperclass returns
						// null above Object.
						do {
							if (currentClass == folderRelationClass) {
								found.add(singleKey);
								break;
							}
							currentClass = (Class<SuperObjectClientBean>) currentClass.getSuperclass();
						} while (currentClass != null);
					} catch (Exception e) {
						currentClass = null;
						continue;
					}
				}
				relationClasses = found;
			} catch (Exception e) {
				// when gathering fails as a whole the field stays null, so the next call tries
				// again.
				throw new ApiInternalServerErrorException("Could not gather relation classes", e);
			}
		}
		// the class gathering above runs before this check, so even a call without a source fills
		// the cache on first use.
		if (source == null || source.isEmpty()) {
			throw new ApiMissingParameterException("The source parameter is required");
		}
		long time;
		String timeStr = parameters.getString("time");
		if (timeStr == null || timeStr.isEmpty()) {
			throw new ApiMissingParameterException("The time parameter is required");
		}
		try {
			time = DataTypes.stringToDateTime(timeStr).getTime();
		} catch (ParseException e) {
			throw new ApiInvalidParameterException("The time parameter is invalid", e);
		}
		try (Connection connection = new ConnectionUtils().getConnection()) {
			String[] relationsArray = relationClasses.toArray(new String[relationClasses.size()]);
			try (PreparedStatement pstmt = new DatabaseUtils().getDatabaseInterfaceImpl()
					.getAuditGetItems(connection, relationsArray)) {
				pstmt.setString(1, source);
				// the same time is bound to both the second and the third placeholder of the
				// statement.
				pstmt.setLong(2, time);
				pstmt.setLong(3, time);
				try (ResultSet resultSet = pstmt.executeQuery()) {
					while (resultSet.next()) {
						// only column 1 is read; each entry gets the requested time rather than a
						// time taken from the row.
						result.add(new AuditTimedEntry(resultSet.getString(1), time, providerContext, sessionController));
					}
				}
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not list folder items " + source + " " + timeStr, e);
		}
		return result.size();
	}

}
