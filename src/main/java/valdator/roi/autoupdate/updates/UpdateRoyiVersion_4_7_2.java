/*
 * Inserts a log-rotation java call in front of the JBoss start line in a Windows batch script and
 * in a Unix shell script, both found relative to where this class was loaded from. Each script is
 * read line by line, and every line is kept. A line that matches the run.bat or run.sh pattern
 * gets the generated call placed before it. If any line already mentions the Rotate class, reading
 * stops and that script is not rewritten. A missing script is counted, and the update fails only
 * when both are missing.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateRoyiVersion_4_7_2 implements UpdateModuleInterface {
	
	public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		// doUpdate is shared by both blocks, so once the first script is found already patched,
		// the second script is read but never written.
		boolean doUpdate = true;
		int failed = 0;
		
		try {
			// If getBasePathBat returns null, the path starts with "null", so the missing file is
			// normally counted as a failure below.
			File file = new File(getBasePathBat() + "\\scripts\\roi_jboss.bat");
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			String lineMod;
			String out = "";
			// The script is rebuilt with "\n" line endings, whatever endings the file had before.
			while (br.ready()) {
				line = br.readLine();
				lineMod = buildCallBat(line);
				if (detectCall(line)) {
					// detected already changed file
					doUpdate = false;
					break;
				}
				
				if (lineMod != null) {
					out += lineMod + "\n";
				}
				out += line + "\n";
			}
			br.close();
			
			if (doUpdate) {
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				bw.write(out);
				bw.close();
			}
			
		} catch (FileNotFoundException e) {
			failed++;
		}
		
		try {
			File file = new File(getBasePathSh() + "/scripts/roi_jboss");
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			String lineMod;
			String out = "";
			while (br.ready()) {
				line = br.readLine();
				lineMod = buildCallSh(line);
				if (detectCall(line)) {
					// detected already changed file
					doUpdate = false;
					break;
				}

				if (lineMod != null) {
					out += lineMod + "\n";
				}
				out += line + "\n";
			}
			br.close();
			
			if (doUpdate) {
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				bw.write(out);
				bw.close();
			}
			
		} catch (FileNotFoundException e) {
			failed++;
		}
		
		// One script is enough, since a given installation normally has only one of the two; only
		// when both are missing does the update fail.
		if (failed > 1) {
			throw new Exception("UpdateRoyiVersion_4_7_2 failed, couldn't find startup script");
		}
		System.err.println("UpdateRoyiVersion_4_7_2 successful" + (doUpdate ? "" : ", no update needed"));
	}
	
	private String getBasePathBat() {
		String in;
		try {
			in = this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		} catch (URISyntaxException e) {
			in = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		}
		// Example: a location of "/C:/roi/jboss/server/default/lib/x.jar" gives group 1 "C:/roi",
		// which becomes "C:\roi". The greedy .+ cuts at the last "/jboss".
		String regExp = "([A-Za-z]\\:.+)/jboss";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(in);
		if(matcher.find()) {
			return matcher.group(1).replaceAll("/", "\\\\");
		} else {
			return null;
		}
	}
	
	private String getBasePathSh() {
		String in;
		try {
			in = this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		} catch (URISyntaxException e) {
			in = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		}
		// Greedy, so it keeps everything before the last "/jboss"; for example
		// "/opt/roi/jboss/server/..." gives "/opt/roi".
		String regExp = "^(.+)/jboss";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(in);
		if(matcher.find()) {
			return matcher.group(1);
		} else {
			return null;
		}
	}
	
	private boolean detectCall(String in) {
		return in.indexOf("valdator.tools.log.Rotate") >= 0;
	}
	
	private String buildCallBat(String in) {
		// Example: the line `  call "C:\roi\jboss\bin\run.bat"` gives indentation "  " and path
		// "C:\roi". The call built below uses the java, jar and log paths under C:\roi with the
		// same indentation.
		String regExp = "^(\\s*).+\\\"(.+)\\\\jboss\\\\bin\\\\run\\.bat";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(in);
		String whitespace, path;
		if(matcher.find()) {
			whitespace = matcher.group(1);
			path = matcher.group(2);
			return whitespace + "\"" + path + "\\java\\bin\\java\" \"-cp\" \""
					+ path + "\\jboss\\server\\default\\deploy\\roi.ear\\lib\\agorum-tools.jar\" "
					+ "\"valdator.tools.log.Rotate\" \""
					+ path + "\\jboss\\server\\default\\log\\server.log\"";
		} else {
			return null;
		}
		
	}
	
	private String buildCallSh(String in) {
		// Any line containing jboss/bin/run.sh matches. The built call uses JAVA_HOME, or falls
		// back to INSTDIR/java when JAVA_HOME is unset or empty.
		String regExp = "^(\\s*).*jboss/bin/run\\.sh";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(in);
		String whitespace;
		if(matcher.find()) {
			whitespace = matcher.group(1);
			return whitespace + "\"${JAVA_HOME:-${INSTDIR}/java}/bin/java\" "
					+ "\"-cp\" \"${INSTDIR}/jboss/server/default/deploy/roi.ear/lib/valdator-tools.jar\" "
					+ "\"valdator.tools.log.Rotate\" \"${INSTDIR}/jboss/server/default/log/server.log\"";
		} else {
			return null;
		}
		
	}
	
}
