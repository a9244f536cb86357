/*
 * Rewrites MIME header values so that their encoded words end up as ISO-8859-15 Q encoding, and
 * separately shows address parsing. prepareBody walks the text line by line and hands the encoded
 * part of each matching header line to decodeEncodeField, which decodes it with MimeUtility and
 * encodes it again. main calls only parseAddress, on one address with a quoted name and comments,
 * in strict mode.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.string.StringUtils;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

public class TestMime {

	private static String prepareBody(String body) throws Exception {
	    // Normalizing to LF lets the reader split lines uniformly; the output rejoins every line,
	    // the last included, with CRLF, and an empty body yields an empty string.
	    body = body.replaceAll("\r\n", "\n");
	    body = body.replaceAll("\\?iso-8859-15\\?q\\?", "?ISO-8859-15?Q?");
	    body = body.replaceAll("\\?Cp1252\\?Q\\?", "?ISO-8859-15?Q?");
	    StringUtils stringUtils = new StringUtils();
	    BufferedReader br = new BufferedReader(new StringReader(body));
	    StringBuffer result = new StringBuffer();
	    String line;
	    while ((line = br.readLine()) != null) {
	      if ((line.indexOf(": =?") != -1)&&(line.indexOf("?=") != -1)) {
	        System.err.println(line);
	        int startPos = line.indexOf(": =?");
	        int endPos = line.lastIndexOf("?=");
	        // Takes everything from the "=?" after ": " through the last "?=", so several encoded
	        // words on one line are re-encoded as one unit; for "Subject: =?ISO-8859-15?Q?abc?="
	        // mid is "=?ISO-8859-15?Q?abc?=".
	        String mid = line.substring(startPos+2,endPos+2);
	        System.err.println("Mid: " + mid);
	        mid = decodeEncodeField(mid);
	        System.err.println("Mid2: " + mid);
	        line = line.substring(0,startPos+2) + mid + line.substring(endPos+2);
	        System.err.println("newline: " + line);
	      }
	      line = line.replaceAll("\n", "");
	      result.append(line + "\r\n");
	    }
	    return result.toString();
	  }
	  
	  private static String decodeEncodeField(String headerField) throws Exception {
	    StringUtils stringUtils = new StringUtils();
	    // Encoded-word delimiters are swapped for markers first so that the catch-all "?" and "%"
	    // replacements below hit only literal question marks and percent signs; the delimiters are
	    // then restored, leaving just those literals masked through decoding.
	    headerField = headerField.replaceAll("\\?Q\\?","##QUESTQQUEST##");
	    headerField = headerField.replaceAll("\\?q\\?","##QUESTQQUEST##");
	    headerField = headerField.replaceAll("\\?B\\?","##QUESTBQUEST##");
	    headerField = headerField.replaceAll("\\?b\\?","##QUESTBQUEST##");
	    headerField = headerField.replaceAll("=\\?","##=QUEST##");
	    headerField = headerField.replaceAll("\\?=","##QUEST=##");
	    headerField = headerField.replaceAll("\\?","##QUEST##");
	    headerField = headerField.replaceAll("\\%","##PROZ##");
	    headerField = headerField.replaceAll("##=QUEST##", "=?");
	    headerField = headerField.replaceAll("##QUEST=##", "?=");
	    headerField = headerField.replaceAll("##QUESTQQUEST##", "?Q?");
	    headerField = headerField.replaceAll("##QUESTBQUEST##", "?B?");
	    try {
	      headerField = MimeUtility.decodeText(headerField);
	    }
	    catch (Exception ee) {
	    }
	    headerField = stringUtils.strReplace(headerField,"\"","");
	    headerField = stringUtils.strReplace(headerField,"\r","");
	    headerField = stringUtils.strReplace(headerField,"\n","");
	    headerField = MimeUtility.encodeText(headerField,"ISO-8859-15","Q");
	    // The markers become =3F and =25, the Q-encoding of "?" and "%", only after encodeText has
	    // run.
	    headerField = headerField.replaceAll("##QUEST##","=3F");
	    headerField = headerField.replaceAll("##PROZ##","=25");
	    if ((headerField.indexOf("=3F") != -1)||(headerField.indexOf("=25") != -1)) {
	      // Plain ASCII text comes back from encodeText unwrapped; once it holds =3F or =25 it is
	      // wrapped in an encoded word so those escapes are decoded when read back.
	      if (headerField.indexOf("=?") == -1) {
	        headerField = "=?ISO-8859-15?Q?" + headerField + "?=";
	      }
	    }
	    headerField = headerField.replaceAll("\r", "");
	    headerField = headerField.replaceAll("\n", "");
	    headerField = stringUtils.strReplace(headerField,"\\","");
	    return headerField;
	  }  

	
	public void parseAddress(String MAIL_ADDRESS, boolean strict) throws Exception {
		InternetAddress ia = new InternetAddress(MAIL_ADDRESS, strict);
		System.out.println("\n\nGiven address: " + MAIL_ADDRESS);
		System.out.println("Personal: " + ia.getPersonal());
		System.out.println("Address: " + ia.getAddress());    
	}
	
	public static void main(String[] argv) {
		try {
			TestMime tm = new TestMime();
			tm.parseAddress("\"Max Beispiel\" <max.beispiel(comment1)@(comment2)mail.example>", true);
		}
		catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
