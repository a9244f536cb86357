package valdator.agceptit.metadb.client.tools;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads the MetaDb seed: the .def files listed in seed/seed.list (resources beside this package's
 * MetaDb data) are converted to ObjectList XML with MetaDbXmlConverter and imported through the XML
 * object importer; the MetaDb cache is rebuilt then. Called once, when the server starts on an empty
 * database, after its seed rows.
 */
public class MetaDbSeedImporter
{
	private static final String SEED_FOLDER = "/valdator/agceptit/metadb/seed/";

	public static void importSeed(SessionController sessionController) throws Exception
	{
		BufferedReader list = new BufferedReader(new InputStreamReader(MetaDbSeedImporter.class.getResourceAsStream(SEED_FOLDER + "seed.list"), "UTF-8"));
		try
		{
			String name;
			while ((name = list.readLine()) != null)
			{
				name = name.trim();
				if (name.length() > 0 && !name.startsWith("#"))
				{
					System.out.println("Importing MetaDb seed " + name);
					RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
					roiXMLParser.setXmlString(new MetaDbXmlConverter().convert(readResource(SEED_FOLDER + name)));
					new CreateRoiObjectsFromParseObject(sessionController).create(roiXMLParser.parse());
				}
			}
		}
		finally
		{
			list.close();
		}
		// the MetaDb cache may have been read before the seed was there
		MetaDbCache.getInstance().rebuild();
	}

	private static String readResource(String name) throws Exception
	{
		InputStream in = MetaDbSeedImporter.class.getResourceAsStream(name);
		if (in == null)
		{
			throw new Exception("MetaDb seed not found: " + name);
		}
		try
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
