/*
 * Turns a field's list of value/text choices into a data source definition, backed by CSV text,
 * that `Metadata` stores under the field's name.
 */
package valdator.metadatadesigner.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.roi.ejb.common.SessionController;

public final class DataSourceCreator {
	private DataSourceCreator() {
	}

	/**
	 * The returned map holds the CSV under "Data", names `CsvDataHandler` as the handler class,
	 * and uses the "text" column both for translation and as the query column.
	 */
	public static PropertyMap createDataSource(SessionController sessionController, PropertyArray dataSource)
			throws ApiException {
		PropertyMap ds = new PropertyMap();
		ds.put("Data", createContent(dataSource));
		ds.put("Class", "valdator.api.object.data.CsvDataHandler"); //$NON-NLS-1$#
		ds.put("Translate", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		ds.put("QueryColumn", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		return ds;
	}

	/**
	 * For example, `[{value:"a", text:"Alpha"}, {value:"b", text:"Beta"}]` gives
	 * "value;text\na;Alpha\nb;Beta". An empty array gives only the header line.
	 */
	private static String createContent(PropertyArray dataSource) {
		StringBuilder sb = new StringBuilder("value;text"); //$NON-NLS-1$
		for (Property data : dataSource) {
			sb.append("\n"); //$NON-NLS-1$
			sb.append(data.getMap().getString("value") + ";" + data.getMap().getString("text")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		}
		return sb.toString();
	}
}
