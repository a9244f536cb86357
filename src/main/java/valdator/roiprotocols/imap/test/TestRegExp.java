/*
 * Small java.util.regex checks: a full-string match, filling a home directory into a path
 * template, doubling a backslash, and finding and stripping a trailing IMAP literal marker.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.utils.EnvTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRegExp {
	public static void main(String[] args) {
		String testString = "Mein t1est";
		
		System.err.println(Pattern.matches("^Mein test.*$",testString));
		
		try {
			EnvTools envTools = new EnvTools();
			String homeDir = envTools.getHomeDir();
			String keyStorePath = "${HomeDir}/.keystore";
			// quoteReplacement stops backslashes or "$" in the home directory being read as group
			// references.
			keyStorePath = keyStorePath.replaceAll("\\$\\{HomeDir\\}", Matcher.quoteReplacement(homeDir));
			System.out.println(keyStorePath);
			
			System.out.println("\n\n--------------\n\n");
			String pathSep = "\\";
			System.out.println(pathSep);
			pathSep = pathSep.replaceAll("\\\\", "\\\\\\\\");
			System.out.println(pathSep);
			System.out.println("\n\n--------------\n\n");
			String line = "5 login jdoe {5}";
			// For "5 login jdoe {5}" group 1 is " {5}", group 2 "5" and group 3 empty ("+" for "
			// {5+}"); cutting group 1's length leaves "5 login jdoe".
			Pattern p = Pattern.compile(".*( \\{(\\d+)(\\+?)\\})$");
		    Matcher m = p.matcher(line);
		    if (m.matches()) {
		    	System.out.println("Group2: " + m.group(2));
		    	System.out.println("Group3: " + m.group(3));
		    	System.out.println("Group1: " + m.group(1));
		    	System.out.println("new line: " + line.substring(0,line.length()-m.group(1).length()));
		    }
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
