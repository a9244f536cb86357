package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * Turns the stored text of a document text object into plain text (e.g. the XML of an OCR
 * engine); configured per document text (DocumentTextHelper.getPlainTextParser).
 */
public interface DocumentTextPlainTextParserInterface {

   /**
    * The plain text of the document text object dto of globalObject, at most maxBytes.
    */
   public String getPlainText(DocumentTextObjectClientBean dto, GlobalObjectClientBean globalObject, int maxBytes)
         throws Exception;

   /**
    * Called after a new text of globalObject was stored in dto.
    */
   public void postProcess(DocumentTextObjectClientBean dto, GlobalObjectClientBean globalObject) throws Exception;
}
