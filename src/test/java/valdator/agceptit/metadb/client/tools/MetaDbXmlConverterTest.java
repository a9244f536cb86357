package valdator.agceptit.metadb.client.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MetaDbXmlConverterTest
{
	@TempDir
	File dir;

	/** The text of each child element of the ObjectList, as "Element/Child=text;..." */
	private static List<String> objects(Document doc)
	{
		List<String> result = new ArrayList<String>();
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				StringBuilder sb = new StringBuilder(n.getNodeName());
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				{
					if (c instanceof Element)
					{
						sb.append(' ').append(c.getNodeName()).append('=').append(c.getTextContent().trim().replaceAll("\\s+", ","));
					}
				}
				result.add(sb.toString());
			}
		}
		return result;
	}

	@Test
	public void convertsADefFileToMetaDbObjects() throws Exception
	{
		File def = new File(dir, "providers.def");
		Files.write(def.toPath(), String.join("\n",
				"# a provider of the SOAP router",
				"MAIN_MODULE_MANAGEMENT (B)",
				"|dynawebservices (B)",
				"||providers (B)",
				"---",
				"|||TestService (B)",
				"||||class=valdator.Test (E)",
				"||||languages=de||en (E)",
				"||||text=one \\",
				"two (E)",
				"|||Other (B)").getBytes(StandardCharsets.UTF_8));
		File xml = new File(dir, "providers.xml");
		new MetaDbXmlConverter(def.getPath(), xml.getPath()).convertSingle();

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		String root = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT";
		String service = root + "/dynawebservices/providers/TestService";
		List<String> expected = new ArrayList<String>();
		expected.add("MetaDbPropertyBundleObject Name=dynawebservices AddToFolder=" + root + " NoErrorIfExist=");
		expected.add("MetaDbPropertyBundleObject Name=providers AddToFolder=" + root + "/dynawebservices NoErrorIfExist=");
		// after "---" the provider is deleted first, then built anew
		expected.add("GlobalObject Delete=" + service + " ParentFolderOfDeleteObject=" + root + "/dynawebservices/providers DeleteIfExist= DeleteAllReferencesFromThisObject=");
		expected.add("MetaDbPropertyBundleObject Name=TestService AddToFolder=" + root + "/dynawebservices/providers NoErrorIfExist=");
		expected.add("MetaDbPropertyEntryObject Name=class EntryDataType=1 StringValue=valdator.Test AddToFolder=" + service + " NoErrorIfExist=");
		// "||" makes a string array, filled in two steps
		expected.add("MetaDbPropertyEntryObject Name=languages EntryDataType=64 AddToFolder=" + service + " NoErrorIfExist=");
		expected.add("MetaDbPropertyEntryObject Update=" + service + "/languages StringArrayValue=de,en");
		expected.add("MetaDbPropertyEntryObject Update=" + service + "/languages StringArrayValue=de,en");
		// a line ending in a backslash goes on in the next one
		expected.add("MetaDbPropertyEntryObject Name=text EntryDataType=1 StringValue=one,two AddToFolder=" + service + " NoErrorIfExist=");
		expected.add("GlobalObject Delete=" + root + "/dynawebservices/providers/Other ParentFolderOfDeleteObject=" + root + "/dynawebservices/providers DeleteIfExist= DeleteAllReferencesFromThisObject=");
		expected.add("MetaDbPropertyBundleObject Name=Other AddToFolder=" + root + "/dynawebservices/providers NoErrorIfExist=");
		assertEquals(expected, objects(doc));
	}
}
