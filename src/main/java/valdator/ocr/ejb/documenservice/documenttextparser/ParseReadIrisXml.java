/*
 * Turns a stored document's XML content into plain text and barcode attributes, using a Xerces SAX
 * parser that feeds ReadIrisXmlContentHandler. getPlainText parses with a size limit and returns
 * the collected text. postProcess parses again with no limit and replaces the barcode extended
 * attributes of the global object. It then saves them and updates the object with the modifier and
 * date it read before any write.
 */
package valdator.ocr.ejb.documenservice.documenttextparser;

import valdator.commons.logging.Log;
import valdator.ocr.ejb.documenservice.documenttextparser.exception.SAXMaxBytesException;
import valdator.ocr.ejb.documenservice.documenttextparser.handler.ReadIrisXmlContentHandler;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.DocumentTextPlainTextParserInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParseReadIrisXml implements DocumentTextPlainTextParserInterface
{
	/**
	 * When the text grows past maxBytes, parsing stops early and the text gathered so far is
	 * returned, ending in "....".
	 */
	public String getPlainText(DocumentTextObjectClientBean dto, GlobalObjectClientBean gocb, int maxBytes) throws Exception
	{
		return getContentHandler(dto, maxBytes).getPlainText().toString();
	}

	public void postProcess(DocumentTextObjectClientBean dto, GlobalObjectClientBean go) throws Exception
	{
		// Read before any attribute is written, so the final update can set these values back.
		DirectoryUserObjectClientBean lastModifier = go.getLastModifier();
		Date lastModifyDate = go.getLastModifyDate();

		int i = 0;
		// remove old barcodes
		for (i = 0; i < 1000; i++)
		{
			AttributeValue av = go.getExtendedAttribute("ocr_barcode_" + i);
			if (av == null)
			{
				break;
			}
			else
			{
				go.setExtendedAttribute("ocr_barcode_" + i, null);
			}
		}
		go.setExtendedAttribute("ocr_barcodes", null);

		StringBuilder joined = new StringBuilder();
		i = 0;

		// -1 turns the size limit off so every barcode is read; for barcodes A and B this writes
		// ocr_barcode_0=A, ocr_barcode_1=B and ocr_barcodes="A B".
		for (String barcode : getContentHandler(dto, -1).getBarCodes())
		{
			if (i > 0)
			{
				joined.append(" ");
			}
			joined.append(barcode);

			go.setExtendedAttribute("ocr_barcode_" + i, barcode);

			i++;
		}
		// With no barcodes, ocr_barcodes stays cleared rather than being set to an empty string.
		if (joined.length() > 0)
		{
			go.setExtendedAttribute("ocr_barcodes", joined.toString());
		}

		// save the barcode extended attributes
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) go
				.getNewDefinition(go.getSessionController());
		def.setSystemOption("doNotEA", "");
		go.saveExtendedAttributes(def);

		// restore the previous last modifier and last modify date
		def = (GlobalObjectClientBeanDefinition) go.getNewDefinition(go.getSessionController());
		def.setSystemOption("doNotEA", "");
		def.setLastModifier(lastModifier);
		def.setLastModifyDate(lastModifyDate);
		go.update(def);
	}

	private ReadIrisXmlContentHandler getContentHandler(DocumentTextObjectClientBean dto, int maxBytes)
			throws SAXException, IOException, Exception
	{
		ReadIrisXmlContentHandler contentHandler = new ReadIrisXmlContentHandler();
		contentHandler.setMaxBytes(maxBytes);
		SAXParser parser;
		parser = new SAXParser();
		// do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setContentHandler(contentHandler);
		try (InputStream is = dto.getContentStream())
		{
			// A size-limit stop is logged at debug level and any other failure as an error;
			// neither is rethrown, so callers get whatever the handler gathered.
			parser.parse(new InputSource(is));
		}
		catch (SAXMaxBytesException maxBytesException)
		{
			Log.debug(maxBytesException);
		}
		catch (Exception e)
		{
			Log.error(e);
		}
		return contentHandler;
	}

}
