/*
 * Copies custom document-information entries from a PDF into the object's extended attributes.
 * DocumentProperties names the entries and ExtendedAttributeMapping gives the attribute at the
 * same index; both are read from the PDF MetaDb folder. OverrideOldMetaData decides whether the
 * mapped attributes are cleared first or existing values are left untouched.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * extracts document information attributes out of pdf-documents
 *
 */
public class ContentTaskPDFExtractor implements ContentTaskInterface {

	private static final String key = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask/PDF";

	@Override
	public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception {
		if (!(contentInterface instanceof GlobalObjectClientBean)) return;

		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();

			String[] properties = metaDb.getSimplePropertyValue(key + "/DocumentProperties");
			String[] mapping = metaDb.getSimplePropertyValue(key + "/ExtendedAttributeMapping");
			// Boolean.parseBoolean yields true only for "true" in any case; any other value keeps
			// existing attributes.
			boolean override = Boolean.parseBoolean(metaDb.getSimplePropertyValue(key + "/OverrideOldMetaData")[0]);

			if(properties.length != mapping.length){
				throw new Exception("Error: Properties list has to be same length then mapping list");
			}

			System.out.println("ContentTask PDFExtract: Start Extraction");
			GlobalObjectClientBean content = (GlobalObjectClientBean) contentInterface;
			// With override on, all mapped attributes are removed and saved before extraction, so
			// an entry missing from the PDF leaves its attribute empty.
			if(override) {
				// Vorhandene Eigenschaften aus mapping werden gelöscht
				GlobalObjectSessionFacade gosf = new GlobalObjectSessionFacade(sessionController);
				gosf.setGlobalObject(content);
				for (int j = 0; j < mapping.length; j++) {
					gosf.removeExtendedAttribute(mapping[j]);
				}
				gosf.update();
			}
			InputStream is = contentInterface.getContentStream();

			// TODO: muss überarbeitet werden um die loadNonSeq Methode zu ersetzen
			PDDocument doc = PDDocument.loadNonSeq(is, new RandomAccessBuffer());

			PDDocumentInformation info = doc.getDocumentInformation();
			if(info == null) {
				throw new Exception("PDFExtractor Error: document information of " + content.getName() + " not readable.");
			}

			for (int i = 0; i < properties.length; i++) {
				String metaValue = info.getCustomMetadataValue(properties[i]);

				// Überspringt Dateneingabe wenn bereits Daten in dem angegebenen Feld vorhanden sind
				if(!override) {
					AttributeValue av = content.getExtendedAttribute(mapping[i]);
					// Without override, an attribute that already has a value is skipped.
					if(av != null) metaValue = null;
				}
				// Entries that are missing from the PDF or empty are skipped.
				if (metaValue != null && !metaValue.isEmpty()) {
					content.setExtendedAttribute(mapping[i], AttributeValue.newAttributeValueObject(metaValue), true);
				}
			}
			content.saveExtendedAttributes();
			is.close();
			System.out.println("ContentTask PDFExtract: Finished Extraction");
		} catch (IOException e) {
			System.out.println("Beschreibung der Datei konnte nicht gelesen werden: " + contentInterface.getName());
		}
	}
}
