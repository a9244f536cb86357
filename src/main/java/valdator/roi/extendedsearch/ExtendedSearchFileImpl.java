package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class ExtendedSearchFileImpl implements ExtendedSearchInterface
{
	/**
	 * in dieser Methode wird der Rohquery für die Suchmaske für
	 * Dateien  zusammengestellt. Hierbei findet keine Stringmanipulation, sondern
	 * eine reine Stringzusammenfügung statt.
	 * die Manipulation des Strings findet in der Klasse ExtendedSearchUtils statt.
	 *
	 * @param attributes Attribute (mit Attributnamen und Werten) aus der Formulareingabe
	 * @param sessionController
	 * @return Suchstring
	 */
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception
	{
		// Each row holds: form key, second form key for a date range (else null), search field
		// (null for the free query), object class, extra clause, value type. The extra clause
		// limits every row to non-folder objects.
		String[][] fileAttribute = {
						{"files_query",null,null,"globalobject"," AND leftwardrelations:relationobject AND isfolder:false","STRING"},
						{"files_description",null,"description","globalobject"," AND leftwardrelations:relationobject AND isfolder:false","STRING"},
						{"files_name",null,"name","globalobject"," AND leftwardrelations:relationobject AND isfolder:false","STRING"},
						{"files_content",null,"contentonly","globalobject"," AND leftwardrelations:relationobject AND isfolder:false","STRING"},
						{"files_fromDate","files_toDate","lastmodifydatedatedate","globalobject", " AND leftwardrelations:relationobject AND isfolder:false","DATEDATE"},
		};

		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		// Combining the rows and the form values is left to ExtendedSearchUtils.
		String query1 = qu.getAllANDQuerys(fileAttribute, attributes);

		return query1;
	}
}
