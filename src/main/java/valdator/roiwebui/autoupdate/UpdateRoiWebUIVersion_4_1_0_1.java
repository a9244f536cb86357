package valdator.roiwebui.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateRoiWebUIVersion_4_1_0_1 implements UpdateModuleInterface {

	@Override
	public void runUpdate(DatabaseTools dbTools, String deployPath)
			throws Exception {
		String webXml = deployPath + "/roi.ear/roiwebui.war/WEB-INF/web.xml";
		// Mode rw creates the file if it is missing; an empty file has no marker, so it is
		// rewritten empty.
		RandomAccessFile raf = new RandomAccessFile(webXml, "rw");
		String line = null;
		StringBuffer lines = new StringBuffer();
		boolean found = false;
		// Check if already set, otherwise add the WebServiceFileServlet
		while ((line = raf.readLine()) != null) {
			if (line.indexOf("WebServiceFileServlet") != -1) {
				found = true;
				break;
			}
		}
		if (found) {
			raf.close();
		} else {
			// The file is rewound for the copy pass; copied lines keep their text, but each ends
			// in \n whatever the original line endings were.
			raf.seek(0);
			while ((line = raf.readLine()) != null) {
				// add copy text to buffer
				if (line.indexOf("<!-- Action Servlet Mapping -->") != -1) {
					lines.append("  <!-- Registering WebServiceFileServlet -->\n");
					lines.append("  <servlet>\n");
					lines.append("    <servlet-name>WebServiceFileServlet</servlet-name>\n");
					lines.append("    <servlet-class>\n");
					lines.append("      valdator.roiwebui.servlets.WebServiceFileServlet\n");
					lines.append("    </servlet-class>\n");
					lines.append("    <init-param>\n");
					lines.append("      <param-name>debug</param-name>\n");
					lines.append("      <param-value>0</param-value>\n");
					lines.append("    </init-param>\n");
					lines.append("    <load-on-startup>2</load-on-startup>\n");
					lines.append("  </servlet>\n");
					lines.append("\n\n");
					lines.append("  <!-- Action Servlet Mapping -->\n\n");
					lines.append("  <!-- Register WebServiceFileServlet -->\n");
					lines.append("  <servlet-mapping>\n");
					lines.append("    <servlet-name>WebServiceFileServlet</servlet-name>\n");
					lines.append("    <url-pattern>/wsfiling/*</url-pattern>\n");
					lines.append("  </servlet-mapping>\n");
					lines.append("\n\n");
				} else {
					lines.append(line + "\n");
				}
			}
			raf.close();
			// write whole buffer to file; readLine() maps each byte to one char, so write back byte for byte
			FileOutputStream fos = new FileOutputStream(webXml);
			fos.write(lines.toString().getBytes("ISO-8859-1"));
			fos.close();
		}
		System.err.println("UpdateRoyiWebUIVersion_4_1_0_1 successfull");
	}
}
