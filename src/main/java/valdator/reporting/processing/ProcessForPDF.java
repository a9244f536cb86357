/*
 * Compiles a report template read from a stream, fills it with the given data source and an empty
 * parameter map, and exports the result as a PDF file at the given path. main runs this on a fixed
 * template file and CSV test data, then closes the template stream.
 */
package valdator.reporting.processing;

import valdator.commons.string.StringUtils;
import valdator.reporting.datasources.csv.JRCSVHashTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class ProcessForPDF {

	public ProcessForPDF() {
	}
	
	public void process(InputStream templateStream,JRDataSource dataSource,File tmpPdfFile) throws Exception {
		StringUtils stringUtils=new StringUtils();
		
		JasperDesign jasperDesign=JRXmlLoader.load(templateStream);
		
		JasperReport jasperReport=JasperCompileManager.compileReport(jasperDesign);
		
		Map parameters=new HashMap();
        // The parameter map is empty, so the template gets no parameter values from here.
        JasperPrint jasperPrint=JasperFillManager.fillReport(jasperReport,parameters,dataSource);
        
		JasperExportManager.exportReportToPdfFile(jasperPrint,tmpPdfFile.getAbsolutePath());
        
	}

	public static void main(String[] args) {
		try {
			ProcessForPDF pfe=new ProcessForPDF();
			
			InputStream is=new FileInputStream("c:\\test.jrxml");
			
			JRDataSource dataSource=(new JRCSVHashTest()).getTheDatasource();
			
			File tmpPdfFile=new File("c:\\output.pdf");
			
			pfe.process(is,dataSource,tmpPdfFile);
			
			// process never closes the template stream, so the caller has to close it, as done
			// here.
			is.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}
	
}
