/*
 * Handles two web service calls: generating a report from CSV data and parameters, and printing a
 * report that was generated earlier. generateReport and printReport pass their request and an
 * empty response bean to the inherited invoke, while the Impl methods do the work with a session
 * controller. generateReportImpl registers the report through ReportUtils.generateReportTicket and
 * returns the string it yields. printReportImpl takes that string back to find the stored viewer
 * bean and its parameters. Both catch every Throwable, pass it to handleException and still return
 * the response bean.
 */
package valdator.reporting.dynawebservice;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.CSVParser;
import valdator.commons.utils.TempFile;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.reporting.beans.ReportViewerBean;
import valdator.reporting.beans.ReportViewerControlBean;
import valdator.reporting.client.beans.GenerateReportRequestBean;
import valdator.reporting.client.beans.GenerateReportResponseBean;
import valdator.reporting.client.beans.PrintReportRequestBean;
import valdator.reporting.client.beans.PrintReportResponseBean;
import valdator.reporting.common.ReportUtils;
import valdator.reporting.common.SaveHandlerInterface;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ReportWebService extends DynaWebservicesNgOsHandlerImpl {
	
	StringBuffer globalDebugBuffer = null;	

	public GenerateReportResponseBean generateReport(GenerateReportRequestBean requestBean) throws DynaWebservicesException 
	{
		return (GenerateReportResponseBean)super.invoke(requestBean, new GenerateReportResponseBean());
	}
 
	public PrintReportResponseBean printReport(PrintReportRequestBean requestBean) throws DynaWebservicesException 
	{
		return (PrintReportResponseBean)super.invoke(requestBean, new PrintReportResponseBean());
	}

	public GenerateReportResponseBean generateReportImpl(GenerateReportRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException 
	{
		GenerateReportResponseBean responseBean = new GenerateReportResponseBean();
		
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			StringUtils stringUtils = new StringUtils();
			
			Hashtable parameters = new Hashtable();
			
			// Each CSV string becomes a JRHashDataSource stored as a report parameter under its
			// name, with the names and data arrays matched by index.
			String[] dataSourceNames = requestBean.getCvsDataSourceNames();
			JRHashDataSource mainDataSource = null;
			if (dataSourceNames != null) {
				int len = dataSourceNames.length;
				for (int i=0;i<len;i++) {
					InputStream is = stringUtils.stringToStream(requestBean.getCvsDataSources()[i]);
					CSVParser csvParser = new CSVParser();
					JRHashDataSource ds = new JRHashDataSource(csvParser.parseCSV(is, true));
					// The source named MainDataSource is also handed to generateReportTicket on
					// its own; when there is none, null is passed.
					if (dataSourceNames[i].equals("MainDataSource")) {
						mainDataSource = ds;
					}
					parameters.put(dataSourceNames[i], ds);
				}
			}
			String[] paramNames = requestBean.getParameterNames();
			String[] paramValues = requestBean.getParameterValues();
			
			if (paramNames != null) {
				int len = paramNames.length;
				for(int i=0;i<len;i++) {
					// Plain parameters go in after the data sources, so a parameter with the same
					// name replaces that data source.
					parameters.put(paramNames[i], paramValues[i]);
				}
			}

			ReportViewerControlBean controlBean = new ReportViewerControlBean();
			controlBean.setHasHtmlEdit(requestBean.getEditorHasHtmlEdit());
			controlBean.setHasPdfView(requestBean.getEditorHasPdfView());
			controlBean.setHasRtfView(requestBean.getEditorHasRtfView());
			controlBean.setHasSave(requestBean.getEditorHasSave());

			// The save handler is looked up in metaDb under a key built from the report name
			// unless the request names its own key, e.g. a report Invoice gives
			// MAIN_MODULE_MANAGEMENT/reporting/control/reports/Invoice/SaveHandler.
			String keySH = "MAIN_MODULE_MANAGEMENT/reporting/control/reports/"+requestBean.getReportName() + "/SaveHandler";
			if (requestBean.getSaveHandlerKey() != null) {
				keySH = requestBean.getSaveHandlerKey();
			}
			SaveHandlerInterface saveHandler = null;
			// Any lookup failure leaves saveHandler null, which skips saving instead of failing
			// the request.
			try {
				saveHandler = ReportUtils.getSaveHandler(metaDb, keySH);
			} catch (Throwable e) {
			}
			String ticketNumber = ReportUtils.generateReportTicket(parameters, requestBean.getReportName(), controlBean, saveHandler, mainDataSource);
			responseBean.setReportTicket(ticketNumber);
			// Saving needs both the request flag and a handler, and it runs after registration
			// because save takes the returned string.
			if (requestBean.getSaveReport() && (saveHandler != null)) {
				saveHandler.save(sessionController, ticketNumber);
			}
			ProcessReport processReport = new ProcessReport(sessionController);
			String[] outputFormats = requestBean.getOutputFormats();
			if (outputFormats != null) {
				int len = outputFormats.length;
				String[] outputFiles = new String[len];
				// Each format is rendered with the same parameters into its own temp file, and the
				// absolute paths come back in the order of outputFormats.
				for (int i=0;i<len;i++) {
					String fmt = outputFormats[i];
					File tmpFile = TempFile.createTempFile(600000L);
					FileOutputStream fos = new FileOutputStream (tmpFile);
					processReport.process(requestBean.getReportName(), parameters, fmt, fos, false);
					// Errors on close are ignored, and the path is returned either way.
					try {
						fos.close();
					}
					catch (Exception e) {}
					fos = null;
					outputFiles[i] = tmpFile.getAbsolutePath();
				} 
				responseBean.setReturnedReports(outputFiles);
			}
		} catch (Throwable e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}
	
	public PrintReportResponseBean printReportImpl(PrintReportRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException 
	{
		PrintReportResponseBean responseBean = new PrintReportResponseBean();		
		try {
			ProcessReport processReport = new ProcessReport(sessionController);
			ReportViewerBean vBean = ReportUtils.getViewerBean(requestBean.getReportTicket());
			Map parameters = null;
			if (vBean.getParameters() != null) {
				if (vBean.getParameters() instanceof Hashtable) { 
					// The stored parameters are cloned as a shallow copy, so the printer entries
					// added below do not change the viewer bean's own map.
					parameters = (Map)((Hashtable)vBean.getParameters()).clone();
				} else {
					parameters = (Map) ((HashMap)vBean.getParameters()).clone();
				}
			} else {
				parameters = new HashMap();
			}
			parameters.put("printer:name", requestBean.getPrinterName());
			parameters.put("printer:orientation", requestBean.getOrientation());
			// The copy count is passed as a string, e.g. 2 becomes "2".
			parameters.put("printer:copies", ""+requestBean.getNumberOfCopies());
			processReport.process(vBean.getReportName(), parameters, "print", null, false);
		} catch (Throwable e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}
	
}
