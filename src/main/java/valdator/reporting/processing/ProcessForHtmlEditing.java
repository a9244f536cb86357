package valdator.reporting.processing;

import valdator.commons.string.StringUtils;
import valdator.reporting.datasources.csv.JRCSVHashTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * 
 * Renders a report template as HTML with an edit link
 * in front of every String field shown by a text field
 *
 */
public class ProcessForHtmlEditing {

	public ProcessForHtmlEditing() {
	}
	
	/**
	 * Puts a numbered placeholder before every String $F{...} field that is a text field's whole
	 * expression, fills the report and exports it to HTML. Each placeholder is then swapped for a
	 * pen link that calls parent.edit with the field name, and every image is routed through the
	 * image servlet.
	 */
	public String process(InputStream templateStream,JRDataSource dataSource) throws Exception {
		StringUtils stringUtils=new StringUtils();
		String templateXml=stringUtils.streamToString(templateStream);

		int i=1;
		String orgXml=templateXml;
		Hashtable replaceTable=new Hashtable();
		
		// Scans the unchanged orgXml, because the rewritten template still contains each $F{col}
		// and would find the same field again.
		while (true) {
			String col=stringUtils.getStringFrommTrenner(orgXml,"$F{","}",i);
			if (col==null) break;
			System.err.println("Col: "+col);
			// Example: if $F{Name} is the first field, it becomes "$1$"+$F{Name}, so its rendered
			// text starts with $1$. Only a String field that is a text field's whole expression is
			// marked; other expressions (numbers, sums, groups) keep their type.
			if (orgXml.indexOf("<field name=\""+col+"\" class=\"java.lang.String\"")!=-1) {
				templateXml=stringUtils.strReplace(templateXml,"[CDATA[$F{"+col+"}]]></textFieldExpression>","[CDATA[\"$"+i+"$\"+$F{"+col+"}]]></textFieldExpression>");
			}
			String replaceWith="<a href=\"JavaScript:parent.edit('"+col+"')\">"+
			"<img src=\"pen.gif\" width=\"7\" height=\"7\" "+
			"border=\"0\"></a>";
			replaceTable.put("$"+i+"$",replaceWith);
			i++;
		}
		
		FileOutputStream fosXml=new FileOutputStream("c:\\dummy.jrxml");
		fosXml.write(templateXml.getBytes());
		fosXml.close();
		
		InputStream newXml=stringUtils.stringToStream(templateXml);
		
		JasperDesign jasperDesign=JRXmlLoader.load(newXml);
		
		JasperReport jasperReport=JasperCompileManager.compileReport(jasperDesign);
		
		Map parameters=new HashMap();
        JasperPrint jasperPrint=JasperFillManager.fillReport(jasperReport,parameters,dataSource);
        
		String fileName="tmpHtmlFile_"+System.currentTimeMillis()+".html";
		File htmlFile=new File(fileName);
        // The exporter also writes images into fileName_files. That folder is removed below, after
        // the HTML has been read.
        JasperExportManager.exportReportToHtmlFile(jasperPrint,htmlFile.getAbsolutePath());
        
        FileInputStream fis=new FileInputStream(htmlFile);
        String html=stringUtils.streamToString(fis);
        
        fis.close();
        htmlFile.delete();
        File subFolder=new File(fileName+"_files");
        deleteRec(subFolder);
        

        // replace placeholders with the edit links
        i=1;
        // Goes through every placeholder number and skips those missing from the output.
        while (i<=replaceTable.size()) {
        	String tag="$"+i+"$";
        	int ind=html.indexOf(tag);
        	if (ind!=-1) html=stringUtils.strReplace(html,tag,(String)replaceTable.get("$"+i+"$"));
        	i++;
        }

        // route images through the image servlet
        html=html.replaceAll("\\<img src=\"(.+?)\"","\\<img src=\"/roiwebui/imageservlet/$1\"");

        return html;
	}

	public static void main(String[] args) {
		try {
			ProcessForHtmlEditing pfe=new ProcessForHtmlEditing();
			
			InputStream is=new FileInputStream("c:\\test.jrxml");
			
			JRDataSource dataSource=(new JRCSVHashTest()).getTheDatasource();
			
			String html=pfe.process(is,dataSource);
			
			FileOutputStream fos=new FileOutputStream("c:\\output.html");
			fos.write(html.getBytes());
			fos.close();
			
			is.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}
	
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

}
