/*
 * Builds a report described in a metadata store and writes it as HTML, PDF or RTF, or sends it to
 * a printer. process resets data sources passed by the caller, copies configured streams and
 * subreport templates into temp files, adds those and the configured parameter values to the
 * parameter map, then compiles and fills the main template and passes the result to one output
 * handler. For editing, getReportXml puts numbered placeholders in front of editable fields and
 * parameters and records pen links in replaceTable, which handleHtmlOutput then swaps in. The temp
 * files and subreport streams collected along the way are released in process's finally block.
 */
package valdator.reporting.processing;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.TempFile;
import valdator.reporting.common.ReportingInputStream;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.OrientationRequested;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.export.JRRtfExporter;

/**
 * 
 * Performes a report
 *
 */
public class ProcessReport {
	private MetaDb metaDb=null;
	
	private SessionController sessionController=null;
	/**
	 * Maps each placeholder such as $3$ to its pen link; getReportXml rebuilds it on every call
	 * and handleHtmlOutput reads it in the same call.
	 */
	private Hashtable replaceTable=null;
	/**
	 * Temp files of the current call, deleted when process ends; cleanUpStreamList likewise holds
	 * the subreport streams to close.
	 */
	private ArrayList cleanUpList=null;
	private ArrayList cleanUpStreamList=null;
	
	/**
	 * Any failure while getting the metadata instance is swallowed, and sessionController then
	 * stays null too, because it is assigned only after that call returns.
	 */
	public ProcessReport(SessionController sessionController) {
		try {
			metaDb=sessionController.getMetaDbInstance();
			this.sessionController=sessionController;
		} catch (Throwable e) {
		}
	}
	
	/**
	 * outputType picks the handler: html, pdf, rtf or print; any other value fills the report but
	 * writes nothing. The main data source is looked up in parameters under the configured
	 * DataSourceName, so the caller must put it there.
	 */
	public void process(String reportName,Map parameters,String outputType,OutputStream outputStream,boolean forEditing) throws Exception {
		
		// New lists on every call: these fields hold the state of the current call only.
		cleanUpList=new ArrayList();
		cleanUpStreamList=new ArrayList();
		try {
			
			Iterator iter=parameters.keySet().iterator();
			while(iter.hasNext()) {
				String key=(String)iter.next();
				Object o=parameters.get(key);
				// Calls reset on every JRHashDataSource passed as a parameter before the fill
				// reads it.
				if (o instanceof JRHashDataSource) {
					JRHashDataSource hashDataSource=(JRHashDataSource)o;
					hashDataSource.reset();
				}
			}
			
			// All configuration of this report lives below this key, e.g. report Sales reads its
			// main template path from .../reports/Sales/main/ReportTemplate.
			String baseKey="MAIN_MODULE_MANAGEMENT/reporting/control/reports/"+reportName;
			
			handleStreams(baseKey,parameters);
			
			handleSubReports(baseKey,parameters);
			
			String mainReportTemplate=metaDb.getSimplePropertyValue(baseKey+"/main/ReportTemplate")[0];
			String mainReportName=metaDb.getSimplePropertyValue(baseKey+"/main/ReportName")[0];
			String mainDataSourceName=metaDb.getSimplePropertyValue(baseKey+"/main/DataSourceName")[0];
			
			JRDataSource dataSource=(JRDataSource)parameters.get(mainDataSourceName);
			
			// Runs after streams and subreports have been added, so configured values overwrite
			// any caller or stream entry with the same name.
			fillParameters(baseKey+"/main",parameters);
			
			String mainReportXml=getReportXml(mainReportTemplate,forEditing);
			
			ByteArrayInputStream templateXml=null;
			
			templateXml=new ByteArrayInputStream(mainReportXml.getBytes());
			
			JasperReport jasperReport=JasperCompileManager.compileReport(templateXml);
			JasperPrint jasperPrint=JasperFillManager.fillReport(jasperReport,parameters,dataSource);
			
		    if (outputType.equals("html")) {
		    	handleHtmlOutput(jasperPrint,outputStream,forEditing);
		    } else if (outputType.equals("pdf")) {
		    	handlePdfOutput(jasperPrint,outputStream);
		    } else if (outputType.equals("rtf")) {
		    	handleRtfOutput(jasperPrint,outputStream);
		    } else if (outputType.equals("print")) {
		    	handlePrintOutput(jasperPrint,parameters);
		    }
		    
		} finally {
			// Each delete and close is tried on its own and its errors are ignored, so one failure
			// does not stop the rest of the cleanup.
			if (cleanUpList!=null) {
				int len=cleanUpList.size();
				for(int i=0;i<len;i++) {
					try {
						File f=(File)cleanUpList.get(i);
						f.delete();
					} catch (Exception e) {}
				}
			}
			if (cleanUpStreamList!=null) {
				int len=cleanUpStreamList.size();
				for(int i=0;i<len;i++) {
					try {
						ReportingInputStream f=(ReportingInputStream)cleanUpStreamList.get(i);
						f.reallyClose();
					} catch (Exception e) {}
				}
			}
		}
	
	}
	
	private void handleHtmlOutput(JasperPrint jasperPrint,OutputStream outputStream,boolean forEditing) throws Exception {
		StringUtils stringUtils=new StringUtils();
		
		// The export writes the page and a sibling folder named fileName_files into the working
		// directory; both are removed in the finally block, even when the export fails.
		String fileName="tmpHtmlFile_"+System.currentTimeMillis()+".html";
		File htmlFile=new File(fileName);
		String html=null;
		
		
		try {
			JasperExportManager.exportReportToHtmlFile(jasperPrint,htmlFile.getAbsolutePath());
		    
		    FileInputStream fis=new FileInputStream(htmlFile);
		    html=stringUtils.streamToString(fis);
		    
		    fis.close();
		} finally {
			try {
			    File subFolder=new File(fileName+"_files");
			    deleteRec(subFolder);
			    htmlFile.delete();
			} catch (Exception e) {}
		}
        
        // replace fields
        long time=System.currentTimeMillis();
        // Only placeholders $1$ to $999$ are replaced; numbers that do not occur in the page are
        // skipped.
        for(int i=1;i<1000;i++) {
        	if (html.indexOf("$"+i+"$")==-1) continue;
        	html=stringUtils.strReplace(html,"$"+i+"$",(String)replaceTable.get("$"+i+"$"));
        }
        System.err.println("Time Replace 3: "+(System.currentTimeMillis()-time));
        
        time=System.currentTimeMillis();
        // Every image source gets the image servlet path in front, e.g. src="x.png" becomes
        // src="/roiwebui/imageservlet/x.png"; the next line then points any source that ends in px
        // at px.gif.
        html=html.replaceAll("\\<img src=\"(.+?)\"","\\<img src=\"/roiwebui/imageservlet/$1\"");
        html=html.replaceAll("\\<img src=\"(.+?)px\"","\\<img src=\"/roiwebui/imageservlet/px.gif\"");
        System.err.println("Time Replace 4: "+(System.currentTimeMillis()-time));
        // The caller's output stream is closed after writing.
        outputStream.write(html.getBytes());
        outputStream.close();
	}

	private void handlePdfOutput(JasperPrint jasperPrint,OutputStream outputStream) throws Exception {
		// The file is created in the working directory and deleted in finally, even when export or
		// copying fails.
		String fileName="tmpHtmlFile_"+System.currentTimeMillis()+".pdf";
		File pdfFile=new File(fileName);
		
		try {
			JasperExportManager.exportReportToPdfFile(jasperPrint,pdfFile.getAbsolutePath());
		    writeFileToOutput(pdfFile,outputStream);
		} finally {
			pdfFile.delete();
		}
	}
	
	private void handleRtfOutput(JasperPrint jasperPrint,OutputStream outputStream) throws Exception {
		String fileName="tmpHtmlFile_"+System.currentTimeMillis()+".rtf";
		File rtfFile=new File(fileName);
		try {
			JRRtfExporter exporter=new JRRtfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME,rtfFile.getAbsolutePath());
			exporter.exportReport();
		    writeFileToOutput(rtfFile,outputStream);
		} finally {
			rtfFile.delete();
		}
	}
	

	/**
	 * The printer is chosen from the printer:name parameter, ignoring case; if none matches,
	 * including when the name is missing, only a message is printed. The printer:copies and
	 * printer:orientation keys are read and removed only when a printer was found.
	 */
	protected void handlePrintOutput(JasperPrint jasperPrint,Map parameters) throws Exception {
		String printerName=(String)parameters.get("printer:name");
		parameters.remove("printer:name");
		
		PrintService chosenPrinter=null;
	    DocFlavor flavor=DocFlavor.INPUT_STREAM.AUTOSENSE;
	    PrintRequestAttributeSet aset=new HashPrintRequestAttributeSet();
	    // aset is still empty here, so the lookup lists every service for the flavor; the same set
	    // later carries copies and orientation into the print request.
	    PrintService[] services=PrintServiceLookup.lookupPrintServices(flavor,aset);
	    for(int i=0;i<services.length;i++) {
	    	PrintService ps=services[i];
	    	String name=ps.getName();
	    	if (name.equalsIgnoreCase(printerName)) {
	    	    chosenPrinter=ps;
	    		break;
	    	}
			System.err.println("Printer: "+name);
	    }
	    if (chosenPrinter!=null) {
	    	System.err.println("Found printer: "+chosenPrinter.getName());
	    	PrintServiceAttributeSet pSetAttrs=chosenPrinter.getAttributes();
	    	JRPrintServiceExporter exporter=new JRPrintServiceExporter();
	    	exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
	    	exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG,new Boolean(false));
	    	exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG,new Boolean(false));
	    	exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET,pSetAttrs);
	    	
	    	if (parameters.containsKey("printer:copies")) {
	    		// Copies must be given as a numeric String; any other text makes parseInt throw.
	    		int copies=Integer.parseInt((String)parameters.get("printer:copies"));
	    		aset.add(new Copies(copies));
	    		parameters.remove("printer:copies");
	    	}
	    	if (parameters.containsKey("printer:orientation")) {
	    		String orientation=(String)parameters.get("printer:orientation");
	    		// Only the exact value printer:landscape gives landscape; every other value gives
	    		// portrait.
	    		if (orientation.equals("printer:landscape")) {
	    			aset.add(OrientationRequested.LANDSCAPE);
	    		} else {
	    			aset.add(OrientationRequested.PORTRAIT);
	    		}
	    		parameters.remove("printer:orientation");
	    	}
	    	exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET,aset);
	    	exporter.exportReport();
	    } else {
			System.err.println("printer: "+printerName+" not found, aborting...");
	    }
	}
	
	private void writeFileToOutput(File file,OutputStream outputStream) throws Exception {
		FileInputStream fis=new FileInputStream(file);
		try {
			// Copies in 10 KB chunks until read returns -1, then closes both the file and the
			// caller's output stream.
			int len=10*1024;
			byte[] buffer=new byte[len];
			int read=0;
			while((read=fis.read(buffer,0,len))>=0) {
				outputStream.write(buffer,0,read);
			}
		} finally {
			fis.close();
			outputStream.close();
		}
	}
	
	/**
	 * Deletes the children before the folder itself, because File.delete removes only empty
	 * directories; a null result from listFiles is skipped.
	 */
	private void deleteRec(File f) {
		if (f.isDirectory()) {
			File[] files=f.listFiles();
			if (files!=null) {
				int len=files.length;
				for(int i=0;i<len;i++) {	
					deleteRec(files[i]);
				}
			}
		}
		f.delete();
	}
	
	private String replaceFonts(String templateXml) {
		return templateXml;
	}
	
	/**
	 * Loads the template by its global path and, when editing, marks editable fields and
	 * parameters. Each pass asks the unchanged orgXml for the i-th $F{EditAble_...} name, so
	 * inserted placeholders do not shift the count. Example: fields Name and City become
	 * "$1$"+$F{EditAble_Name} and "$2$"+$F{EditAble_City}; i ends at 3, so the first
	 * EditAbleParam_ parameter gets $4$, keeping field and parameter numbers apart.
	 */
	private String getReportXml(String reportTemplate,boolean forEditing) throws Exception {
		FileObjectClientBean fileObject=(FileObjectClientBean)sessionController.findGlobalObjectByPath(reportTemplate);
		StringUtils stringUtils=new StringUtils();
		
		String templateXml=stringUtils.streamToString(fileObject.getContentStream());
		
		templateXml=replaceFonts(templateXml);
		
		// Rebuilt even when not editing, so links from an earlier call never carry over into this
		// one.
		replaceTable=new Hashtable();
		if (forEditing) {
			int i=1;
			String orgXml=templateXml;
			
			long time=System.currentTimeMillis();
			while (true) {
				String col=stringUtils.getStringFrommTrenner(orgXml,"$F{EditAble_","}",i);
				if (col==null) {
					System.err.println("Time replace fields: "+(System.currentTimeMillis()-time));
					// field parameters
					int z=1;
					time=System.currentTimeMillis();
					while (true) {
						col=stringUtils.getStringFrommTrenner(orgXml,"$P{EditAbleParam_","}",z);
						if (col==null) break;
						System.err.println("Col: "+col);
						templateXml=stringUtils.strReplace(templateXml,"$P{EditAbleParam_"+col+"}","\"$"+(i+z)+"$\"+$P{EditAbleParam_"+col+"}");
						// Parameter links call parent.editParam and field links call
						// parent.editField, each with the name that follows the prefix.
						String replaceWith="<a href=\"JavaScript:parent.editParam('"+col+"')\">"+
						"<img src=\"pen.gif\" width=\"7\" height=\"7\" "+
						"border=\"0\"></a>";
						replaceTable.put("$"+(i+z)+"$",replaceWith);
						z++;
					}
					System.err.println("Time replace fields2: "+(System.currentTimeMillis()-time));
					break;
				}
				System.err.println("Col: "+col);
				templateXml=stringUtils.strReplace(templateXml,"$F{EditAble_"+col+"}","\"$"+i+"$\"+$F{EditAble_"+col+"}");
				String replaceWith="<a href=\"JavaScript:parent.editField('"+col+"')\">"+
				"<img src=\"pen.gif\" width=\"7\" height=\"7\" "+
				"border=\"0\"></a>";
				replaceTable.put("$"+i+"$",replaceWith);
				i++;
			}
		}
		return templateXml;
	}
	
	private void fillParameters(String baseKey,Map parameters) throws Exception {
		
		// Names and values pair up by index, so the values list must be at least as long as the
		// names list.
		String[] parameterNames=metaDb.getSimplePropertyValue(baseKey+"/ParameterNames");
		String[] parameterValues=metaDb.getSimplePropertyValue(baseKey+"/ParameterValues");
		if (parameterNames!=null) {
			int len=parameterNames.length;
			for(int i=0;i<len;i++) {
				parameters.put(parameterNames[i],parameterValues[i]);
			}
		}
		
	}
	
	private void handleStreams(String baseKey,Map parameters) throws Exception {
		// Each entry under streams names a file object; its content is copied to a temp file,
		// which is put into parameters under the entry name as a File.
		String[] streamList=metaDb.listSimplePropertyEntry(baseKey+"/streams");
		if (streamList!=null) {
			int len=streamList.length;
			for(int i=0;i<len;i++) {
				String value=metaDb.getSimplePropertyValue(baseKey+"/streams/"+streamList[i])[0];
				FileObjectClientBean fileObject=(FileObjectClientBean)sessionController.findGlobalObjectByPath(value);
				InputStream is=fileObject.getContentStream();
				File tmpFile=TempFile.createTempFile(12000000L);
				// The file is registered before copying, so process still deletes it if the copy
				// fails.
				cleanUpList.add(tmpFile);
				FileOutputStream fos=new FileOutputStream(tmpFile);
				try {
					int lenB=10*1024;
					byte[] buffer=new byte[lenB];
					int read=0;
					while((read=is.read(buffer,0,lenB))>=0) {
						fos.write(buffer,0,read);
					}
				} finally {
					is.close();
					fos.close();
				}
				parameters.put(streamList[i],tmpFile);
			}
		}
	}
	
	private void handleSubReports(String baseKey,Map parameters) throws Exception {
		int i=1;
		// Reads sub1, sub2 and so on until a ReportTemplate lookup throws or gives null; e.g. with
		// sub1 and sub2 configured, the loop stops at sub3.
		while(true) {
			String confName="sub"+i;
			String reportTemplate=null;
			try {
				reportTemplate=metaDb.getSimplePropertyValue(baseKey+"/"+confName+"/ReportTemplate")[0];
			} catch (Exception e) {
			}
			if (reportTemplate==null) break;
			String reportName=metaDb.getSimplePropertyValue(baseKey+"/"+confName+"/ReportName")[0];
			
			FileObjectClientBean fileObject=(FileObjectClientBean)sessionController.findGlobalObjectByPath(reportTemplate);
			InputStream is=fileObject.getContentStream();
			File tmpFile=TempFile.createTempFile(12000000L);
			cleanUpList.add(tmpFile);
			FileOutputStream fos=new FileOutputStream(tmpFile);
			try {
				int lenB=10*1024;
				byte[] buffer=new byte[lenB];
				int read=0;
				while((read=is.read(buffer,0,lenB))>=0) {
					fos.write(buffer,0,read);
				}
			} finally {
				is.close();
				fos.close();
			}
			// The subreport is passed as a stream under its configured ReportName, and process
			// closes it later through reallyClose.
			ReportingInputStream repIS=new ReportingInputStream(tmpFile);
			parameters.put(reportName,repIS);
			cleanUpStreamList.add(repIS);
			i++;
		}
	}
	
	public static void main(String[] args) {

	}
}
