/*
 * Moves translation property files between a source tree and a folder for translators, with both
 * sides keyed by directory path relative to their root. traverse walks a tree and records, per
 * directory, the base-language bundle, the target-language bundle and, on request, the line order
 * of the base file. run either exports only the base entries that have no translation yet, or
 * imports translated files back into the tree. On import it writes each package's target file in
 * the base file's order, merging old and new translations. The settings are fields read by run and
 * traverse, so they must be set before run is called.
 */
package valdator.tools.language;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

public class TranslationImportExportTool {

	// Tool to import & export language files, to send them to translators
	// By default it runs in "import" mode, when doImport is true
	// To export language files, we need to set doImport to false
	// The files are only exported, which need a translation
	private String importDir = "c:\\temp\\languageexport\\new\\french_import";
	private String exportDir = "c:\\temp\\languageexport\\new\\french_export";
	private String projectBaseDir = "c:\\projekte\\git\\agorum\\staff\\max.muster\\agorumcore";
	private boolean doImport = true;
	private String language = "fr";
	private String baseLanguage = "en";
	private boolean performJavaEscape = true;
	private String encoding = "UTF-8";
	/**
	 * Only used in export mode; a top-level project folder is scanned only if its name exactly
	 * matches an entry.
	 */
	private Set<String> includeProjcts;
	
	public TranslationImportExportTool() {
		  includeProjcts = new HashSet<String>();
		  includeProjcts.add("agorumclient");
		  includeProjcts.add("agorumcoreaudit");
		  includeProjcts.add("agorumcoresync");
		  includeProjcts.add("backend");
		  includeProjcts.add("dataroom");
		  includeProjcts.add("docform");
		  includeProjcts.add("docformextended");
		  includeProjcts.add("docformitem");
		  includeProjcts.add("docformverify");
		  includeProjcts.add("FAconfigDesigner");
		  includeProjcts.add("filemanagement");
		  includeProjcts.add("fileworkflow");
		  includeProjcts.add("filingassistant");
		  includeProjcts.add("filingassistantcore");
		  includeProjcts.add("foldertask");
		  includeProjcts.add("home");
		  includeProjcts.add("metadatadesigner");
		  includeProjcts.add("preview");
		  includeProjcts.add("previewthumbnails");
		  includeProjcts.add("quota");
		  includeProjcts.add("workflow");
	}
	
	private void run() throws IOException {
		if (!doImport) {
			Map<String, LanguagePackage> packages = new HashMap<String, LanguagePackage> ();
			File[] projects = new File(projectBaseDir).listFiles();
			// Each matching project starts with the key "/" plus its name, so its subfolders get
			// keys such as "/proj/src", the same keys the import walk builds.
			for (File project : projects) {
				if (includeProjcts.contains(project.getName())) {
					traverse(project, "/" + project.getName(), packages, false);
				}
				
			}
			
			for (Map.Entry<String, LanguagePackage> pack : packages.entrySet()) {
				// Packages with only a target-language file have nothing to translate from and are
				// skipped.
				if (pack.getValue().baseLanguage == null) {
					continue;
				}
				// Keeps the keys in the order getKeys returns them, which need not be the order in
				// the base file.
				Map<String, String> newProperties = new LinkedHashMap<String, String>(); 
				for (Enumeration<String> keys= pack.getValue().baseLanguage.getKeys(); keys.hasMoreElements(); ) {
					String key = keys.nextElement();
					if ((pack.getValue().language != null) && pack.getValue().language.containsKey(key)) {
						// translation already existing
					} else {
						newProperties.put(key, pack.getValue().baseLanguage.getString(key));
					}
				}
				
				// Packages whose keys are all translated produce no file, so only work still to be
				// done is exported.
				if (newProperties.size() > 0) {
					String path = exportDir + "/" + pack.getKey();
					new File(path).mkdirs();
					
					File outFile = new File(path + "/Messages_" + language + ".properties");
					System.out.println("Exporting to: " + outFile.getAbsolutePath());
					try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), encoding))) {
						for (Map.Entry<String, String> propEntry : newProperties.entrySet()) {
							String value = propEntry.getValue();
							if (performJavaEscape) {
								// Java escape sequences in the base text are turned back into
								// characters, so translators see plain text written in the chosen
								// encoding.
								value = StringEscapeUtils.unescapeJava(value);
							}
							// Line breaks are written as the text \r\n, \n or \r, so each entry
							// stays on one line.
							value = value.replaceAll("\r\n", "\\\\r\\\\n");
							value = value.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
							bw.write(propEntry.getKey() + "=" + value + "\r\n");
						}
					}
				}
			}
						
		} else {
			
			System.out.println("Loading base project properties...");
			Map<String, LanguagePackage> packagesPrj = new HashMap<String, LanguagePackage> ();
			// Only the project walk records line order, because the base file's layout decides how
			// the imported files are written.
			traverse(new File(projectBaseDir), "/", packagesPrj, true);
			System.out.println("");
			System.out.println("Loading translated properties...");
			
			Map<String, LanguagePackage> packagesTrans = new HashMap<String, LanguagePackage> ();
			traverse(new File(importDir), "/", packagesTrans, false);
			
			for (Map.Entry<String, LanguagePackage> pack : packagesPrj.entrySet()) {
				// Starts from the translations the project already has, so imported values are
				// added to them rather than replacing the whole file.
				Map<String, String> propsPrj = new LinkedHashMap<String, String>(); 
				if (pack.getValue().language != null) {
					for (Enumeration<String> keys= pack.getValue().language.getKeys(); keys.hasMoreElements(); ) {
						String key = keys.nextElement();
						propsPrj.put(key, pack.getValue().language.getString(key));
					}
				}
				
				LanguagePackage packTrans = packagesTrans.get(pack.getKey());
				// Only packages that have a target-language file under importDir, and a base-language
				// file in the project for the order, are rewritten.
				if (packTrans != null) {
					// Packages with no target-language file in the import, or no base-language
					// file in the project, are left as they are.
					if ((packTrans.language != null) && (pack.getValue().orderLines != null)) {
						for (Enumeration<String> keysTrans=packTrans.language.getKeys(); keysTrans.hasMoreElements(); ) {
							String key = keysTrans.nextElement();
							// Imported values override existing ones with the same key, e.g.
							// project a=1 plus import a=2, b=3 gives a=2, b=3.
							propsPrj.put(key, packTrans.language.getString(key));
						}
						
						String path = projectBaseDir + "/" + pack.getKey();
						new File(path).mkdirs();
						File outFile = new File(path + "/Messages_" + language + ".properties");
						// Records every key written so that keys never written can be reported
						// after the file is done.
						Set<String> doneKeys = new HashSet<String> ();
						System.out.println("Importing to: " + outFile.getAbsolutePath());
						try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), encoding))) {
							// Output follows the base file line by line: "key: " entries become
							// key=value pairs and "line: " entries copy comments and blank lines
							// unchanged.
							for (String line : pack.getValue().orderLines) {
								String toWrite = null;
								if (line.startsWith("key: ")) {
									String key = line.substring(5);
									String value = propsPrj.get(key);
									if (performJavaEscape) {
										value = StringEscapeUtils.escapeJava(value);
									}
									if (value != null) {
										value = value.replaceAll("\r\n", "\\\\r\\\\n");
										toWrite = key + "=" + value;
										doneKeys.add(key);
									}
								} else if (line.startsWith("line: ")) {
									String l = line.substring(6);
									toWrite = l;
								}
								if (toWrite != null) {
									bw.write(toWrite + "\r\n");
								} else {
									// A base key with no translation becomes an empty line and a
									// warning, which keeps the line count the same as the base
									// file.
									bw.write("\r\n");
									System.out.println("Warning: " + line + " is missing in translation file");
								}
							}
						}
						// Keys in the translations that never appeared in the base order are
						// reported, since they are not written to the file.
						for (String key : propsPrj.keySet()) {
							if (!doneKeys.contains(key)) {
								System.err.println("Warning: " + key + " is defined in translation file, but not used anymore (removed or typo?)");
							}
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Builds one package per directory that holds a target or base language file, keyed by path,
	 * and recurses into subdirectories before finishing the current one.
	 */
	private void traverse(File dir, String path, Map<String, LanguagePackage> packages, boolean collectOrder) throws IOException {
		// A walk started at "/" gives children paths such as "//proj"; removing one slash gives
		// "/proj", the same key as a walk started at "/proj".
		if (path.startsWith("//")) {
			path = path.substring(1);
		}
		File[] files = dir.listFiles();
		if (files != null) {
			LanguagePackage langPack = new LanguagePackage();
			for (File file : files) {
				if (file.isDirectory()) {
					traverse(file, path + "/" + file.getName(), packages, collectOrder);
				} else if (file.getName().equalsIgnoreCase("Messages_" + language + ".properties")) {
					try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), encoding)) {
						langPack.language = new PropertyResourceBundle(isr);
					}
				} else if (file.getName().equalsIgnoreCase("Messages_" + baseLanguage + ".properties")) {
					try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), encoding)) {
						langPack.baseLanguage = new PropertyResourceBundle(isr);
					}
					if (collectOrder) { 
						langPack.orderLines = new ArrayList<String> ();
						try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
							String line = null;
							while ((line = br.readLine()) != null) {
								// Text before the first "=" is taken as a key and kept only if the
								// loaded bundle knows it, so continuation lines and lines with no
								// known key are dropped.
								if (line.indexOf("=") != -1) {
									String key = line.substring(0, line.indexOf("=")).trim();
									if (langPack.baseLanguage.containsKey(key)) {
										langPack.orderLines.add("key: " + key);
									}
								}
								// Comment lines and blank lines are kept word for word so the
								// import can copy them into the target file.
								if (line.startsWith("#") || (line.trim().length() == 0)) {
									langPack.orderLines.add("line: " + line);
								}
							}
						}
					}
				}
			}
			// Directories with neither language file add no entry, so only directories holding
			// translations become packages.
			if ((langPack.baseLanguage != null) || (langPack.language != null)) {
				packages.put(path, langPack);
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			TranslationImportExportTool tool = new TranslationImportExportTool();
			tool.run();
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Finished");
	}
}
