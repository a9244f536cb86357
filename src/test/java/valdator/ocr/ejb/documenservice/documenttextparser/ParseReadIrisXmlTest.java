package valdator.ocr.ejb.documenservice.documenttextparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The text of an OCR engine's XML (words by section, zone and line; barcodes) as the started server
 * reads it: the OCR module's autoupdate makes ParseReadIrisXml the parser of document texts of type
 * readirisxml (the engine itself is not part of this program: the XML is written here).
 */
public class ParseReadIrisXmlTest
{
	private static final String OCR_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DOCUMENT><PAGE>"
			// two words of zone 0 line 0, given out of order with line 1
			+ "<WORD section=\"0\" zone=\"0\" line=\"1\"><TEXT>second</TEXT></WORD>"
			+ "<WORD section=\"0\" zone=\"0\" line=\"0\"><TEXT>Delivery</TEXT></WORD>"
			+ "<WORD section=\"0\" zone=\"0\" line=\"0\"><TEXT>note</TEXT></WORD>"
			+ "<WORD section=\"0\" zone=\"1\" line=\"0\"><TEXT>Total</TEXT></WORD>"
			+ "<BARCODE zone=\"2\"><CODE>4006381333931</CODE></BARCODE>"
			+ "<BARCODE zone=\"3\"><CODE>ORDER-17</CODE></BARCODE>"
			+ "</PAGE></DOCUMENT>";

	private static RoiServer server;
	private static SessionController sc;

	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p11_ocr");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p11_ocr");
		settings.setProperty("server.http.port", "0");
		server = new RoiServer(settings);
		server.start();
		for (int i = 0; i < 600 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++)
		{
			Thread.sleep(500);
		}
		sc = SessionControllerAdmin.getSessionControllerAdmin("ParseReadIrisXmlTest");
		sc.put("doNotIndex", "");
		// the session the helper reads the parser settings with, as its text jobs open it
		DocumentTextHelper.connect();
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
	}

	@Test
	public void readsTheTextLineByLineAndKeepsTheBarcodes() throws Exception
	{
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(sc.getRootFolder().createPath("ParseReadIrisXmlTest"));
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "scan.tif");
		facade.setContentStream(new ByteArrayInputStream(new byte[] {'I', 'I', 42, 0}));
		FileObjectClientBean scan = (FileObjectClientBean) facade.create();
		DocumentTextObjectClientBean text = scan.addDocumentText(new ByteArrayInputStream(OCR_XML.getBytes("UTF-8")), "readirisxml");

		assertTrue(DocumentTextHelper.getPlainTextParser(text) instanceof ParseReadIrisXml);
		String plain = new DocumentTextHelper().getDocumentText(text, scan);
		assertEquals("Delivery note\nsecond\n\nTotal\n\n4006381333931\n\nORDER-17\n\n", plain);

		DocumentTextHelper.getPlainTextParser(text).postProcess(text, scan);
		GlobalObjectClientBean stored = sc.getGlobalObjectById(scan.getId());
		assertEquals("4006381333931", stored.getExtendedAttribute("ocr_barcode_0").getString());
		assertEquals("ORDER-17", stored.getExtendedAttribute("ocr_barcode_1").getString());
		assertEquals("4006381333931 ORDER-17", stored.getExtendedAttribute("ocr_barcodes").getString());
	}

	@Test
	public void cutsTheTextAtItsMaximumSize() throws Exception
	{
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(sc.getRootFolder().createPath("ParseReadIrisXmlTest"));
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "scan2.tif");
		facade.setContentStream(new ByteArrayInputStream(new byte[] {'I', 'I', 42, 0}));
		FileObjectClientBean scan = (FileObjectClientBean) facade.create();
		DocumentTextObjectClientBean text = scan.addDocumentText(new ByteArrayInputStream(OCR_XML.getBytes("UTF-8")), "readirisxml");
		// the text grows zone by zone: past 5 bytes after the first zone, which ends with "...."
		assertEquals("Delivery note\nsecond\n....", new DocumentTextHelper().getDocumentText(text, scan, 5));
	}
}
