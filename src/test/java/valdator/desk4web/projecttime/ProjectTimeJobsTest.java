package valdator.desk4web.projecttime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.desk4web.GroupwareServer;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeFolderClientBean;
import valdator.desk4web.projecttime.importer.ImportD4wProjectTime;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;

/**
 * Project times imported from a CSV file (ImportD4wProjectTime, the import program) into the
 * project time folder and exported again as CSV through the web UI (D4wProjectTimeExportAction),
 * against the started server (own database roi_p7_projecttime).
 */
public class ProjectTimeJobsTest {

	private static RoiServer server;
	private static SessionController sc;

	@BeforeAll
	public static void start() throws Exception {
		server = GroupwareServer.start("roi_p7_projecttime");
		sc = SessionControllerAdmin.getSessionControllerAdmin("ProjectTimeJobsTest");
		sc.put("doNotIndex", "");
	}

	@AfterAll
	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void projectTimesAreImportedFromCsvAndExportedAgain() throws Exception {
		String customer = "Customer" + System.currentTimeMillis();
		File csv = File.createTempFile("projecttime", ".csv");
		csv.deleteOnExit();
		// WORKMANCOMPANY;CUSTOMERNAME;WORKCLASSIFICATION;PROJECTNAME;ACTIVITYTYPE;PAYSCALE;WORKSKILL;WORKDATE;WORKMAN;
		// DESCRIPTION;HOURSOFWORK;TRAVELTIME;TRAVELRANGE
		Files.write(csv.toPath(), ("\"Acme\";\"" + customer + "\";\"Development\";\"Portal\";\"Coding\";\"A\";\"Senior\";02.01.2024;\"Max\";\"Login page\";7,5;0,5;12\n"
				+ "\"Acme\";\"" + customer + "\";\"Development\";\"Portal\";\"Review\";\"A\";\"Senior\";03.01.2024;\"Max\";\"Code review\";2;0;0\n")
				.getBytes(StandardCharsets.UTF_8));
		new ImportD4wProjectTime(sc).doImport(csv.getPath(), "/valdator/roi/ProjectTime");
		D4wProjectTimeFolderClientBean folder = (D4wProjectTimeFolderClientBean) sc.findGlobalObjectByPath("/valdator/roi/ProjectTime");
		assertEquals(2, folder.getItems().length);

		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String page = browser.post("/roiwebui/projecttime_module/d4wProjectTimeExportAction.do", "fromDate", "", "toDate", "",
				"status", "", "workClassification", "", "workman", "", "workmanCompany", "", "customerName", customer, "payScale", "",
				"workSkill", "", "projectName", "");
		Matcher link = Pattern.compile("class=\"file\" href=\"([^\"]*)\">([^<]*)<").matcher(page);
		assertTrue(link.find(), page);
		String export = browser.get(link.group(1).replace("&amp;", "&"));
		assertEquals(200, browser.status);
		assertTrue(export.contains("\"Acme\";\"" + customer + "\";\"Development\";\"Portal\";"), export);
		assertTrue(export.contains("\"Coding\";\"A\";\"Senior\";02.01.2024;\"Max\";"), export);
		assertTrue(export.contains("7,5;0,5;12,0"), export);
		assertTrue(export.contains("\"Review\";\"A\";\"Senior\";03.01.2024;\"Max\";"), export);
	}
}
