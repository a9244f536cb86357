/*
 * Collects this machine's MAC addresses by running the platform's network configuration command
 * and scanning its text output line by line. getMacAddresses asks EnvironmentHelper for the OS
 * name, then runs ipconfig /all on "WINDOWS" or ifconfig otherwise through one of two helpers that
 * read the process's standard output to its end. Each line is matched against a six-pair pattern,
 * dash-separated on Windows and colon-separated elsewhere. Each hit is cut out of its line,
 * converted to dash form, logged and collected into the returned array; main prints the result.
 */
package valdator.clientexecute.client.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddressTools {
	/**
	 * Returns null, not an empty array, when no line matches. It also returns null when running
	 * the command throws, because that exception is swallowed and configOutput stays null, so
	 * callers must check for null.
	 */
	public String[] getMacAddresses() throws Exception {
		EnvironmentHelper envHelper = new EnvironmentHelper();
		String os = envHelper.getOs();
		String configOutput = null;
		try {
			if (os.equals("WINDOWS")) {
				configOutput = windowsRunIpConfigCommand();
			} else {
				configOutput = linuxMacRunIfConfigCommand();
			}
		} catch (Exception e) {
		}
		ArrayList macAddresses = new ArrayList();
		if (configOutput != null) {
			// Splitting on both CR and LF handles Windows CRLF endings, and StringTokenizer skips
			// runs of delimiters, so no empty lines reach the matcher.
			StringTokenizer linesToken = new StringTokenizer(configOutput, "\r\n");
			while (linesToken.hasMoreElements()) {
				String line = (String) linesToken.nextElement();
				Pattern macPattern = null;
				if (os.equals("WINDOWS")) {
					// The lookbehind and lookahead reject six pairs that sit inside a longer
					// hex-and-dash run, such as a 14-pair DUID line, where any six consecutive
					// pairs are touched by another pair or dash.
					macPattern = Pattern.compile(".*(?<![0-9a-fA-F-])[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}(?![0-9a-fA-F-]).*");
				} else {
					// Without such guards, any line containing six colon-separated hex pairs
					// anywhere in it matches.
					macPattern = Pattern.compile(".*[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}.*");
				}
				Matcher matcher = macPattern.matcher(line);
				if (matcher.matches()) {
					int start = 0;
					if (os.equals("WINDOWS")) {
						// The value follows the " : " separator, e.g. "Physical Address. . . :
						// 00-1A-2B-3C-4D-5E" starts just after ": ".
						start = line.indexOf(" : ") + 3;
					} else if (os.equals("MACOSX") || line.indexOf("HWaddr ") == -1) {
						// the ifconfig of newer Linux systems prints "ether" as Mac OS X does
						start = line.indexOf("ether ") + 6;
					}
					else {
						// Older Linux output reads "HWaddr 00:1a:2b:3c:4d:5e", so skipping 7
						// characters lands on the first hex digit.
						start = line.indexOf("HWaddr ") + 7;
					}
					String macAddress = line.substring(start);
					// Cuts trailing fields, e.g. "00:1a:2b:3c:4d:5e  txqueuelen 1000" becomes
					// "00:1a:2b:3c:4d:5e".
					if (macAddress.indexOf(" ") != -1) {
						macAddress = macAddress.substring(0, macAddress.indexOf(" "));
					}
					// Dash form makes results from both platforms look alike: "00:1a:2b:3c:4d:5e"
					// becomes "00-1a-2b-3c-4d-5e"; letter case stays as printed.
					macAddress = macAddress.replaceAll(":", "-");
					ClientExecuteLog.log("MAC: \"" + macAddress + "\"");
					macAddresses.add(macAddress);
				}
			}
		}
		String[] macReturn = null;
		int len = macAddresses.size();
		if (len > 0) {
			macReturn = new String[len];
			for (int i = 0; i < len; i++) {
				macReturn[i] = (String) macAddresses.get(i);
			}
		}
		return macReturn;
	}
	
	private String windowsRunIpConfigCommand() throws IOException {
		// Output is read one byte at a time and cast to char, which is enough for the ASCII
		// characters of an address; the loop stops at end of stream.
		Process process = Runtime.getRuntime().exec ("ipconfig /all");
		InputStream stdoutStream = new BufferedInputStream(process.getInputStream());
		StringBuffer buffer= new StringBuffer();
		for (;;) {
			int ch = stdoutStream.read();
		    if (ch == -1)
		       break;
		    buffer.append((char)ch);
		}
		String outputText = buffer.toString();
		stdoutStream.close();
		return outputText;
	}
	
	private String linuxMacRunIfConfigCommand() throws IOException {
		Process process = Runtime.getRuntime().exec ("ifconfig");
		InputStream stdoutStream = new BufferedInputStream(process.getInputStream());
		StringBuffer buffer= new StringBuffer();
		for (;;) {
			int ch = stdoutStream.read();
		    if (ch == -1)
		       break;
		    buffer.append((char)ch);
		}
		String outputText = buffer.toString();
		stdoutStream.close();
		return outputText;
	}
	
	/**
	 * Prints each found address, or a not-found line when getMacAddresses returns null.
	 */
	public static void main(String[] args) {
		try {
			MacAddressTools mat = new MacAddressTools();
			String[] macAddresses = mat.getMacAddresses();
			if (macAddresses != null) {
				int len = macAddresses.length;
				for (int i = 0; i < len; i++) {
					ClientExecuteLog.log(macAddresses[i]);
				}
			} else {
				ClientExecuteLog.log("MAC-Address could not be found");
			}
		} catch (Exception e) {
			ClientExecuteLog.printException(e);
		}
	}
}
