package valdator.reporting.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.desk4web.GroupwareServer;
import valdator.reporting.beans.ReportViewerControlBean;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.datasources.csv.JRCSVHash;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;

/**
 * The sample report of the reporting module (template and settings from the first start's autoupdate),
 * filled from CSV data: saved as PDF by its save handler, and rendered as HTML for editing.
 */
public class DefaultSaveHandlerTest
{
	private static final String CSV = "NormalField;EditAbleField\nRye;\"12 \"\"fresh\"\" loaves\"\nWheat;30 loaves\n";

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
			st.execute("DROP DATABASE IF EXISTS roi_p11_reporting");
		}
		settings.setProperty("server.db.url", dbUrl + "roi_p11_reporting");
		settings.setProperty("server.http.port", "0");
		server = new RoiServer(settings);
		server.start();
		for (int i = 0; i < 600 && !"true".equals(System.getProperty("valdator.roi.autoupdate.Finished")); i++)
		{
			Thread.sleep(500);
		}
		sc = SessionControllerAdmin.getSessionControllerAdmin("DefaultSaveHandlerTest");
		sc.put("doNotIndex", "");
	}

	@AfterAll
	public static void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
	}

	private static Hashtable parameters(JRHashDataSource ds)
	{
		Hashtable parameters = new Hashtable();
		parameters.put("MainDataSource", ds);
		parameters.put("TransferedParameter", "for the bakery");
		return parameters;
	}

	@Test
	public void savesTheReportOfATicketAsPdf() throws Exception
	{
		JRHashDataSource ds = (JRHashDataSource) new JRCSVHash().getTheDatasource(new ByteArrayInputStream(CSV.getBytes("UTF-8")));
		SaveHandlerInterface saveHandler = ReportUtils.getSaveHandler(sc.getMetaDbInstance(),
				"MAIN_MODULE_MANAGEMENT/reporting/control/reports/SampleReport/SaveHandler");
		ReportViewerControlBean control = new ReportViewerControlBean();
		String ticket = ReportUtils.generateReportTicket(parameters(ds), "SampleReport", control, saveHandler, ds);
		assertTrue(control.getHasSave());

		saveHandler.save(sc, ticket);

		FileObjectClientBean saved = (FileObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/reporting/SampleReports/SampleReport_Rye.pdf");
		assertNotNull(saved);
		assertEquals("pdf", saved.getFormat().getExtension());
		PDDocument doc = PDDocument.load(saved.getContentStream());
		String text;
		try
		{
			text = new PDFTextStripper().getText(doc);
		}
		finally
		{
			doc.close();
		}
		// the configured title, the caller's parameter, every record
		assertTrue(text.contains("Sample report") && text.contains("for the bakery"), text);
		assertTrue(text.contains("Rye") && text.contains("12 \"fresh\" loaves") && text.contains("Wheat") && text.contains("30 loaves"), text);
	}

	@Test
	public void rendersTheEditableFieldsOfTheHtmlReportAsLinks() throws Exception
	{
		JRHashDataSource ds = (JRHashDataSource) new JRCSVHash().getTheDatasource(new ByteArrayInputStream(CSV.getBytes("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProcessReport(sc).process("SampleReport", parameters(ds), "html", out, true);
		String html = out.toString();
		assertTrue(html.contains("JavaScript:parent.editField('EditAbleField')"), html);
		assertTrue(html.contains("JavaScript:parent.editParam('Remark')"), html);
		assertTrue(html.contains("30 loaves") && html.contains("for the bakery"), html);
	}

	// issue 28: the report viewer

	@Test
	public void theFirstViewOfTheReportViewerShowsTheReport() throws Exception
	{
		JRHashDataSource ds = (JRHashDataSource) new JRCSVHash().getTheDatasource(new ByteArrayInputStream(CSV.getBytes("UTF-8")));
		String ticket = ReportUtils.generateReportTicket(parameters(ds), "SampleReport", new ReportViewerControlBean(), null, ds);
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String viewer = browser.get("/roiwebui/roiwebui_module/jrEditAction.do?reportTicket=" + ticket);
		Matcher frame = Pattern.compile("<iframe id=\"report\" src=\"([^\"]*)\"").matcher(viewer);
		assertTrue(frame.find(), viewer);
		String report = browser.get(frame.group(1).replace("&amp;", "&"));
		assertEquals(200, browser.status, report);
		assertTrue(report.contains("30 loaves") && report.contains("for the bakery"), report);
	}
}
