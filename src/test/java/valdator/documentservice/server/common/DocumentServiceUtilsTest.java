package valdator.documentservice.server.common;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The document service of the started server (its settings, its conversions and its web service
 * provider come with the first start's autoupdate): objects converted through the SOAP router,
 * office documents by LibreOffice over UNO, PDFs by PDFBox, mails by Flying Saucer.
 */
public class DocumentServiceUtilsTest
{
	private static RoiServer server;
	private static SessionController sc;
	private static FolderObjectClientBean folder;

	@BeforeAll
	public static void startServer() throws Exception
	{
		Properties settings = RoiServer.loadSettings();
		String dbUrl = settings.getProperty("server.db.url");
		dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
		try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"), settings.getProperty("server.db.password"));
				Statement st = con.createStatement())
		{
			st.execute("DROP DATABASE IF EXISTS roi_p11_documentservice");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p11_documentservice");
		settings.setProperty("server.http.port", "0");
		server = new RoiServer(settings);
		server.start();
		System.setProperty("valdator.agceptit.dynawebservices.WebServiceUrl", "http://localhost:" + server.getPort() + "/dynawebservices/call");
		for (int i = 0; i < 600 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++)
		{
			Thread.sleep(500);
		}
		sc = SessionControllerAdmin.getSessionControllerAdmin("DocumentServiceUtilsTest");
		sc.put("doNotIndex", "");
		folder = sc.getRootFolder().createPath("DocumentServiceUtilsTest");
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
		// the office the document service started (its kill script, as the service runs it)
		new ProcessBuilder("sh", System.getProperty("jboss.server.home.dir") + "/deploy/roi.ear/documentservice/scripts/killoffice.sh", "8100")
				.start().waitFor();
	}

	private static GlobalObjectClientBean createFile(String name, byte[] content) throws Exception
	{
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(folder);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		facade.setContentStream(new ByteArrayInputStream(content));
		return (FileObjectClientBean) facade.create();
	}

	private static String pdfText(File pdf) throws Exception
	{
		PDDocument doc = PDDocument.load(pdf);
		try
		{
			return new PDFTextStripper().getText(doc);
		}
		finally
		{
			doc.close();
		}
	}

	private static String read(File f) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** a Word document (Office Open XML) with one paragraph */
	private static byte[] docx(String text) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos))
		{
			zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
					+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
					+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
					+ "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
					+ "</Types>").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("_rels/.rels"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
					+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
					+ "</Relationships>").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
					+ "<w:body><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:body></w:document>").getBytes("UTF-8"));
		}
		return bos.toByteArray();
	}

	@Test
	public void convertsAWordDocumentToPdfWithTheOffice() throws Exception
	{
		GlobalObjectClientBean docx = createFile("letter.docx", docx("Quarterly report of the mill"));
		File pdf = new DocumentServiceUtils().convertObject(new ConvertParameter(sc, docx, "PDF"));
		assertNotNull(pdf, "convertDOCX2PDF made no file");
		assertTrue(read(pdf).startsWith("%PDF"));
		assertTrue(pdfText(pdf).contains("Quarterly report of the mill"), pdfText(pdf));
	}

	@Test
	public void extractsTheTextOfAPdf() throws Exception
	{
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.moveTextPositionByAmount(72, 700);
		cs.drawString("Invoice 4711 of the bakery");
		cs.endText();
		cs.close();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		doc.save(bos);
		doc.close();
		GlobalObjectClientBean pdf = createFile("invoice.pdf", bos.toByteArray());
		File txt = new DocumentServiceUtils().convertObject(new ConvertParameter(sc, pdf, "TXT"));
		assertNotNull(txt, "convertPDF2TXT made no file");
		assertTrue(read(txt).contains("Invoice 4711 of the bakery"), read(txt));
	}

	@Test
	public void extractsTheTextOfAnHtmlPageWithItsUmlauts() throws Exception
	{
		GlobalObjectClientBean html = createFile("greeting.html", "<html><body><p>Gr\u00fc\u00dfe aus K\u00f6ln</p></body></html>".getBytes("UTF-8"));
		File txt = new DocumentServiceUtils().convertObject(new ConvertParameter(sc, html, "TXT"));
		assertNotNull(txt, "convertHTML2TXT made no file");
		assertTrue(read(txt).contains("Gr\u00fc\u00dfe aus K\u00f6ln"), read(txt));
	}

	@Test
	public void rendersAMailAsPdf() throws Exception
	{
		String eml = "From: Anna <anna@example.org>\r\nTo: Bert <bert@example.org>\r\nSubject: Delivery on Monday\r\n"
				+ "Date: Mon, 2 Jan 2023 10:00:00 +0100\r\nMIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
				+ "The flour arrives on Monday morning.\r\n";
		EmlParser parser = new EmlParser(sc);
		parser.setDestinationFolder(folder);
		parser.setInputStream(new ByteArrayInputStream(eml.getBytes("UTF-8")));
		parser.setMailStatus("inbox");
		MailObjectClientBean mail = parser.doParse();
		parser.cleanUp();
		File pdf = new DocumentServiceUtils().convertObject(new ConvertParameter(sc, mail, "PDF"));
		assertNotNull(pdf, "convertMAIL2PDF made no file");
		String text = pdfText(pdf);
		assertTrue(text.contains("Delivery on Monday") && text.contains("The flour arrives on Monday morning."), text);
	}
}
