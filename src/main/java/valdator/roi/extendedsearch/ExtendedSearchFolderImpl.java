package valdator.roi.extendedsearch;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.MetaDbSearchClassFilterBean;
import valdator.roi.util.MetaDbSearchClassFilterUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtendedSearchFolderImpl implements ExtendedSearchInterface
{
	//pfad in der MetaDb wo der Parameter der Classid gesucht wird
    private final static String metaDbPath = "MAIN_MODULE_MANAGEMENT/roi/control/foldersearch";

	/**
	 * in dieser Methode wird der Rohquery für die Suchmaske für
	 * Ordner  zusammengestellt. Hierbei findet keine Stringmanipulation, sondern
	 * eine reine Stringzusammenfügung statt.
	 * die Manipulation des Strings findet in der Klasse ExtendedSearchUtils statt.
	 *
	 * @param attributes Attribute (mit Attributnamen und Werten) aus der Formulareingabe
	 * @param sessionController
	 * @return Suchstring
	 */
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception
	{


		// Stays empty when MetaDb is unavailable or no class filters are configured. The folder
		// rows then carry no classid restriction.
		String classID = "";
		MetaDb metaDb = null;
		MetaDbSearchClassFilterUtility searchClassFilterUtility = null;


		try
		{
			 metaDb = sessionController.getMetaDbInstance();
		}
		catch(MetaDbException e)
		{
			 // A MetaDb failure is only printed; the query is still built, without a class filter.
			 e.printStackTrace();
		}


		if(metaDb != null)
		{
			searchClassFilterUtility = new MetaDbSearchClassFilterUtility( sessionController );
			ArrayList searchClasses = searchClassFilterUtility.getMetaDbSearchClassFilters(metaDbPath);


			int size = searchClasses.size();

	    	if(size > 0)
	    	{
	    	   // For class ids 12 and 15 this builds " AND classid:(12 OR 15)". The last id is
	    	   // appended after the loop, so no trailing OR remains.
	    	   classID += " AND classid:(";

	    	   for( int i=0; i<(size-1); i++ )
	    	   {
	    	   		MetaDbSearchClassFilterBean mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean)searchClasses.get(i);
	    	   		classID += mdbSearchClassFilterBean.getClassId() + " OR ";
	    	   }

	    	   MetaDbSearchClassFilterBean mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean)searchClasses.get(size-1);

				classID += mdbSearchClassFilterBean.getClassId() + ")";

	    	}
		}



		// Same row layout as the file search, but limited to folders through
		// folderpathrelationobject, isfolder:true and the classID filter.
		String[][] folderAttribute = {
						{"folder_query",null,null,"globalobject"," AND leftwardrelations:folderpathrelationobject AND isfolder:true"+classID,"STRING"},
						{"folder_description",null,"description","globalobject"," AND leftwardrelations:folderpathrelationobject AND isfolder:true"+classID,"STRING"},
						{"folder_name",null,"name","globalobject"," AND leftwardrelations:folderpathrelationobject AND isfolder:true"+classID,"STRING"},
						{"folder_fromDate","folder_toDate","lastmodifydatedatedate","globalobject", " AND leftwardrelations:folderpathrelationobject  AND isfolder:true"+classID,"DATEDATE"},
		};



		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		String query1 = qu.getAllANDQuerys(folderAttribute, attributes);

		return query1;
	}
}
