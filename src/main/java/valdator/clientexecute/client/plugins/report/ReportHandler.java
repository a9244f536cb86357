/*
 * Generates a report through a remote service and shows the result in the client's browser.
 * handleCommand acts only on report:generateReport: it gets a MetaDb for the session, and
 * generateReport reads the data source files and builds and sends the request. handleCommand then
 * opens either the report view or an error message page, depending on the returned status. On
 * success the table from generateReport holds reportTicket, edit and, when given, showAs, which
 * handleCommand copies into the view URL.
 */
package valdator.clientexecute.client.plugins.report;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.common.ClientExecuteUtils;
import valdator.clientexecute.client.plugins.system.SystemHelper;
import valdator.commons.string.StringUtils;
import valdator.reporting.client.beans.GenerateReportRequestBean;
import valdator.reporting.client.beans.GenerateReportResponseBean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The generate report function.
 */
public class ReportHandler  {

	/**
	 * Supplies the server address, web service session id and portal URL used by every call.
	 */
	private SessionCacheBean sessionCacheBean = null;
	
	public ReportHandler(SessionCacheBean sessionCacheBean) {
		this.sessionCacheBean = sessionCacheBean;
	}
	
	public void handleCommand(String action, Socket socket, BufferedReader bStream, Hashtable orgParameters, ClientExecuteUtils clientExecuteUtils) throws Throwable {
		if (action.equals("report:generateReport")){
			MetaDb metaDb = clientExecuteUtils.getMetaDbInstance(sessionCacheBean);
    		Hashtable retParams = generateReport(metaDb, orgParameters);
    		
    		// open the report in the clients web browser
    		SystemHelper sysHelper = new SystemHelper(sessionCacheBean);
    		ClientExecuteUtils ceu = new ClientExecuteUtils();
    		String baseUrl = ceu.getCompleteSSOPortalUrl(sessionCacheBean);
    		String tabNr = null;
    		// generateReport sets status on every path, so this lookup does not return null.
    		if (retParams.get("status").equals("ok")){
    			String callUrl = "executeAction.do?parameterIdentifier=parameter.reporting.Show&p=reportTicket||" + retParams.get("reportTicket") + "&p=type||" + retParams.get("showAs") + "&p=edit||" + retParams.get("edit");
        		// The action path is URL-encoded twice before it is appended to the portal base
        		// URL, and the || separators inside the p values are encoded with it.
        		String url = baseUrl + URLEncoder.encode(URLEncoder.encode(callUrl));
        		sysHelper.callBrowserInstance(url, "800", "600", "Report", tabNr);
    		}
    		else {
    			// The timestamp makes each error URL differ.
    			String callUrl = "executeAction.do?parameterIdentifier=parameter.sso.ShowMessage&p=message||valdator.reporting.ReportClientError&noCache=" + new Date().getTime();
        		String url = baseUrl + URLEncoder.encode(URLEncoder.encode(callUrl));
        		sysHelper.callBrowserInstance(url, "500", "300", "Error", tabNr);
    		}
    		
    		// "ok" is written back to the client whether the report succeeded or not.
    		clientExecuteUtils.writeBack(socket, bStream, "ok");
		}
	}
	
	public Hashtable generateReport(MetaDb metaDb, Hashtable parameters) {
		Hashtable params = new Hashtable();
		boolean bRet = false;
		StringUtils stringUtils = new StringUtils();
		try {
			
			String address = sessionCacheBean.getServer();
			DynaWebservicesCall call = new DynaWebservicesCall(address + "/dynawebservices/call");
			GenerateReportRequestBean requestBean = new GenerateReportRequestBean();
			
			String cvsDataSources = (String) parameters.get("cvsDataSources");
			String cvsDataSourceNames = (String) parameters.get("cvsDataSourceNames");
			
			// StringTokenizer splits on each '|' character and skips empty tokens, so
			// "a.csv||b.csv" yields a.csv and b.csv. A null parameter throws, and the catch turns
			// that into status error.
			StringTokenizer st1 = new StringTokenizer(cvsDataSources, "||");
			StringTokenizer st2 = new StringTokenizer(cvsDataSourceNames, "||");
			// Both arrays are sized by the file list. The names list must have at least as many
			// tokens, otherwise nextElement throws and the report fails with status error.
			int len = st1.countTokens();
			String[] dsFiles = new String[len];
			String[] dsNames = new String[len];
			
			int i = 0;
			while (st1.hasMoreElements()) {
				String dsFile = (String) st1.nextElement();
				dsNames[i] = (String) st2.nextElement();
				FileInputStream fis = new FileInputStream(dsFile);
				// Each data source file is read whole into a string and sent as content, not as a
				// path.
				String data = stringUtils.streamToString(fis);
				fis.close();
				dsFiles[i] = data;
				i++;
			}
			
			requestBean.setCvsDataSourceNames(dsNames);
			requestBean.setCvsDataSources(dsFiles);
			
			String[] paramNames = (String[]) parameters.get("parameterNames");
			String[] paramValues = (String[]) parameters.get("parameterValues");
			requestBean.setParameterNames(paramNames);
			requestBean.setParameterValues(paramValues);
			requestBean.setReportName((String) parameters.get("reportName"));
			
			// we can show only one format at a time, so we choose html if edit mode and asked format otherwise
			String editReport = (String) parameters.get("editReport");
			// Edit mode turns off saving on the server and fixes the output to html. It enables
			// the optional pdf, rtf and save editor buttons only when their parameter is "true",
			// in any letter case.
			if ((editReport != null) && (editReport.equalsIgnoreCase("true"))) {
				requestBean.setSaveReport(false);
				requestBean.setEditorHasHtmlEdit(true);
				
				// pdf button
				String hasPdfButton = (String) parameters.get("pdfButton");
				if ((hasPdfButton != null) && (hasPdfButton.equalsIgnoreCase("true"))) {
					requestBean.setEditorHasPdfView(true);
				}
				
				// rtf button
				String hasRtfButton = (String) parameters.get("rtfButton");
				if ((hasRtfButton != null) && (hasRtfButton.equalsIgnoreCase("true"))) {
					requestBean.setEditorHasRtfView(true);
				}
				
				// save button
				String hasSaveButton = (String) parameters.get("saveButton");
				if ((hasSaveButton != null) && (hasSaveButton.equalsIgnoreCase("true"))) {
					requestBean.setEditorHasSave(true);
				}
				
				// we can only edit html
				requestBean.setOutputFormats(new String[] {"html"});
				params.put("showAs", "html");
				params.put("edit", "true");
			} else { 
				// save button
				String saveReport = (String) parameters.get("saveReport");
				if ((saveReport != null) && (saveReport.equalsIgnoreCase("true"))) {
					requestBean.setSaveReport(true);
					requestBean.setEditorHasSave(true);
				}
				
				String showAs = (String) parameters.get("showAs");
				// When showAs is absent, no output format is set and the returned table has no
				// showAs key.
				if (showAs != null) {
					requestBean.setOutputFormats(new String[] {showAs});
					params.put("showAs", showAs);
				}
				params.put("edit", "false");
			}
			
			// send to the server
			
			GenerateReportResponseBean respBean = (GenerateReportResponseBean) call.callDynamicService(sessionCacheBean.getWsSessionId(), metaDb, "Report", "generateReport", requestBean);
			String reportTicket = respBean.getReportTicket();
			params.put("reportTicket", reportTicket);
			params.put("status", "ok");
		}
		catch (Throwable t) {
			params.put("status", "error");
			t.printStackTrace(System.err);
		}
		return params;
	}
}
