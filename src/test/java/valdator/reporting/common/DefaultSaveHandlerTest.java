package valdator.reporting.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import valdator.agceptit.metadb.client.tools.MetaDbXmlConverter;
import valdator.desk4web.GroupwareServer;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDataSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.desk4web.projecttime.importer.ImportD4wProjectTime;
import valdator.reporting.beans.ReportViewerControlBean;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.datasources.csv.JRCSVHash;
import valdator.reporting.processing.ProcessForHtmlEditing;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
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

	@Test
	public void rendersATemplateWithANumberAndItsSumForEditing() throws Exception
	{
		String template = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"Bakery\" pageWidth=\"595\""
				+ " pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
				+ "<field name=\"Bread\" class=\"java.lang.String\"/><field name=\"Loaves\" class=\"java.lang.Integer\"/>"
				+ "<variable name=\"Total\" class=\"java.lang.Integer\" calculation=\"Sum\"><variableExpression><![CDATA[$F{Loaves}]]></variableExpression></variable>"
				+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
				+ "<textFieldExpression><![CDATA[$F{Bread}]]></textFieldExpression></textField>"
				+ "<textField><reportElement x=\"200\" y=\"0\" width=\"100\" height=\"20\"/>"
				+ "<textFieldExpression><![CDATA[$F{Loaves}]]></textFieldExpression></textField></band></detail>"
				+ "<summary><band height=\"20\"><textField><reportElement x=\"200\" y=\"0\" width=\"100\" height=\"20\"/>"
				+ "<textFieldExpression><![CDATA[$V{Total}]]></textFieldExpression></textField></band></summary></jasperReport>";
		Map<String, Object> rye = new HashMap<>();
		rye.put("Bread", "Rye");
		rye.put("Loaves", 12);
		Map<String, Object> wheat = new HashMap<>();
		wheat.put("Bread", "Wheat");
		wheat.put("Loaves", 30);
		try
		{
			String html = new ProcessForHtmlEditing().process(new ByteArrayInputStream(template.getBytes("UTF-8")),
					new JRMapCollectionDataSource(Arrays.<Map<String, ?>>asList(rye, wheat)));
			assertTrue(html.contains("JavaScript:parent.edit('Bread')") && html.contains("Wheat"), html);
			assertTrue(html.contains(">42<"), html);
		}
		finally
		{
			new File("c:\\dummy.jrxml").delete();
		}
	}

	// the report viewer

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

	// the project-time report

	@Test
	public void theProjectTimeReportOfTheExportShowsTheCustomersAddressAndProjectTimes() throws Exception
	{
		String customer = "Customer" + System.currentTimeMillis();
		File csv = File.createTempFile("projecttime", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), ("\"Acme\";\"" + customer + "\";\"Dev\";\"Portal\";\"Coding\";\"A\";\"Senior\";02.01.2024;\"Max\";\"Login page\";7,5;0,5;12\n"
				+ "\"Acme\";\"" + customer + "\";\"Dev\";\"Portal\";\"Review\";\"A\";\"Senior\";03.01.2024;\"Max\";\"Code review\";2;0;0\n"
				+ "\"Acme\";\"Other" + customer + "\";\"Dev\";\"Shop\";\"Call\";\"A\";\"Senior\";04.01.2024;\"Eva\";\"Printer fix\";1;0;0\n").getBytes("UTF-8"));
		new ImportD4wProjectTime(sc).doImport(csv.getPath(), "/valdator/roi/ProjectTime");
		// the customer's address, named in the action's setting AddressEntry
		D4wAddressPersonSessionFacade person = new D4wAddressPersonSessionFacade(sc);
		person.setNameWithId(true);
		person.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSPERSON_$$ID$$");
		person.setAttribute("FAMILYNAME", "Muster");
		D4wAddressDataSessionFacade data = new D4wAddressDataSessionFacade(sc);
		data.setNameWithId(true);
		data.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSDATA_$$ID$$");
		data.setAttribute("STREET1", "Mill Lane");
		data.setAttribute("ZIP", "12345");
		data.setAttribute("CITY", "Hilltown");
		D4wAddressContainerSessionFacade container = new D4wAddressContainerSessionFacade(sc);
		container.setWithTransaction(true);
		container.setNameWithId(true);
		container.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSCONTAINER_$$ID$$");
		container.setDestinationFolder(sc.findGlobalObjectByPath("/valdator/roi/Address"));
		container.setD4wAddressPersonSessionFacade(person);
		container.setD4wAddressDataSessionFacade(data);
		long address = container.create().getId();
		File xml = File.createTempFile("addressentry", ".xml");
		xml.deleteOnExit();
		Files.write(xml.toPath(), new MetaDbXmlConverter().convert("|MAIN_MODULE_MANAGEMENT (B)\n||desk4web (B)\n|||projecttime (B)\n||||control (B)\n"
				+ "|||||Reporting (B)\n||||||" + customer + " (B)\n|||||||AddressEntry=" + address + " (E)\n").getBytes("UTF-8"));
		new InstallUtil().parseDocument(sc, "/dummyFolder", "", xml.getPath());

		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		Matcher report = Pattern.compile("id=\"report\" formaction=\"([^\"]*)\"").matcher(browser.get("/roiwebui/projecttime_module/Export.jsp"));
		assertTrue(report.find());
		String viewer = browser.post(report.group(1), "fromDate", "", "toDate", "", "status", "", "workClassification", "", "workman", "",
				"workmanCompany", "", "customerName", customer, "payScale", "", "workSkill", "", "projectName", "");
		Matcher frame = Pattern.compile("<iframe id=\"report\" src=\"([^\"]*)\"").matcher(viewer);
		assertTrue(frame.find(), viewer);
		String html = browser.get(frame.group(1).replace("&amp;", "&"));
		assertTrue(html.contains("Muster") && html.contains("Mill Lane") && html.contains("12345 Hilltown"), html);
		assertTrue(html.contains("Login page") && html.contains("Code review") && !html.contains("Printer fix"), html);
		assertTrue(browser.get(frame.group(1).replace("&amp;", "&").replace("type=html", "type=pdf")).startsWith("%PDF"));
	}

	// the project-time report prints long values whole

	@Test
	public void theProjectTimeReportPrintsLongProjectNamesAndDescriptionsWhole() throws Exception
	{
		String customer = "Longcustomer" + System.currentTimeMillis();
		File csv = File.createTempFile("projecttime", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), ("\"Acme\";\"" + customer + "\";\"Dev\";\"r5Sanierung Altbau Westfluegel 133054\";\"Build\";\"A\";\"Senior\";05.01.2024;"
				+ "\"Max\";\"Fenster im zweiten Stock getauscht\";3;0;0\n"
				+ "\"Acme\";\"" + customer + "\";\"Dev\";\"r5Garten132930\";\"Build\";\"A\";\"Senior\";06.01.2024;\"Max\";\"Hecke\";1;0;0\n").getBytes("UTF-8"));
		new ImportD4wProjectTime(sc).doImport(csv.getPath(), "/valdator/roi/ProjectTime");

		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		Matcher report = Pattern.compile("id=\"report\" formaction=\"([^\"]*)\"").matcher(browser.get("/roiwebui/projecttime_module/Export.jsp"));
		assertTrue(report.find());
		String viewer = browser.post(report.group(1), "fromDate", "", "toDate", "", "status", "", "workClassification", "", "workman", "",
				"workmanCompany", "", "customerName", customer, "payScale", "", "workSkill", "", "projectName", "");
		Matcher frame = Pattern.compile("<iframe id=\"report\" src=\"([^\"]*)reportTicket=([^\"&]*)").matcher(viewer);
		assertTrue(frame.find(), viewer);
		String html = browser.get(frame.group(1).replace("&amp;", "&") + "reportTicket=" + frame.group(2)).replaceAll("\\s+", " ");
		assertTrue(html.contains("r5Sanierung Altbau Westfluegel 133054") && html.contains("Fenster im zweiten Stock getauscht")
				&& html.contains("r5Garten132930"), html);
		// the PDF of the viewer's ticket, as the viewer servlet makes it
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new ProcessReport(sc).process(ReportUtils.getViewerBean(frame.group(2)).getReportName(), ReportUtils.getViewerBean(frame.group(2)).getParameters(),
				"pdf", pdf, false);
		PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf.toByteArray()));
		String text;
		try
		{
			text = new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
		}
		finally
		{
			doc.close();
		}
		assertTrue(text.contains("r5Sanierung Altbau Westfluegel 133054") && text.contains("Fenster im zweiten Stock getauscht")
				&& text.contains("r5Garten132930"), text);
	}
}
