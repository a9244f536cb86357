/*
 * Sends one mail from the command line. The constructor parses -key=value arguments into a table.
 * send() checks that -t, -f, -s and -b are present, points JavaMail at the SMTP host and port from
 * -h and -p, builds a multipart message and hands it to the transport. The message holds the body
 * file's text first, then one part per -a file.
 */
package valdator.tools.mail;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail {
	private String mailServerHost = "localhost";
	private int mailServerPort = 25;
	private String[] args = null;
	/**
	 * Maps each lower-cased option letter to its value: a String for a single occurrence, or a
	 * Vector of Strings when the option was repeated.
	 */
	private Hashtable parameters = null;
	private Session session = null;

	public SendMail(String[] args) {
		this.args = args;
		parameters = parseParameters(args);
	}

	public void send() throws Exception {
		// When a required option is missing, usage prints the help text and nothing is sent.
		if (usage(parameters)) {
			Properties props = System.getProperties();
			if (parameters.containsKey("h"))
				mailServerHost = (String) parameters.get("h");
			if (parameters.containsKey("p"))
				mailServerPort = Integer.parseInt((String) parameters
						.get("p"));
			// These are written into the JVM-wide system properties, so they stay set after the
			// call.
			props.put("mail.smtp.host", mailServerHost);
			props.put("mail.smtp.port", ""
					+ mailServerPort);
			// getDefaultInstance returns the JVM's shared session; once that exists, later calls
			// reuse it and ignore the properties passed.
			session = Session.getDefaultInstance(props, null);
			session.setDebug(true);
			MimeMessage message = generateMessage();
			try {
				Transport.send(message);
			} catch (MessagingException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	private MimeMessage generateMessage() throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress((String) parameters.get("f")));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress((String) parameters.get("t")));
		message.setSubject((String) parameters.get("s"));
		// The whole body file is read into memory in 1 KB chunks, then decoded with the platform
		// default charset.
		FileInputStream fis = new FileInputStream((String) parameters.get("b"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int read = 0;
			read = fis.read(buffer);
			if (read < 0)
				break;
			baos.write(buffer, 0, read);
		}
		fis.close();
		Multipart multiPart = new MimeMultipart();
		MimeBodyPart textBodyPart = new MimeBodyPart();
		textBodyPart.setContent(new String(baos.toByteArray()), "text/plain");
		multiPart.addBodyPart(textBodyPart);
		// A single -a arrives as a String and is wrapped in a one-element Vector, so both shapes
		// go through the same loop.
		Object o = parameters.get("a");
		if (o != null) {
			Vector attachments = null;
			if (o instanceof Vector) {
				attachments = (Vector) o;
			} else {
				attachments = new Vector();
				attachments.addElement(o);
			}
			if (attachments != null) {
				int attaLen = attachments.size();
				for (int i = 0; i < attaLen; i++) {
					MimeBodyPart attaBodyPart = new MimeBodyPart();
					FileDataSource fds = new FileDataSource((String) attachments
							.elementAt(i));
					attaBodyPart.setDataHandler(new DataHandler(fds));
					// The attachment is named after the file's own name rather than the full path
					// given.
					attaBodyPart.setFileName(fds.getName());
					multiPart.addBodyPart(attaBodyPart);
				}
			}
		}
		message.setContent(multiPart);
		return message;
	}

	public Hashtable parseParameters(String[] args) {
		Hashtable parameters = new Hashtable();
		int len = args.length;
		for (int i = 0; i < len; i++) {
			String arg = args[i];
			// Drops the leading dash and splits at the first '='; an argument without '=' makes
			// substring throw. Example: -S=Hi gives key s and value Hi; -a=x followed by -a=y
			// gives key a with the Vector [x, y].
			arg = arg.substring(1);
			int pos = arg.indexOf("=");
			String cmd = arg.substring(0, pos).toLowerCase();
			String val = arg.substring(pos + 1);
			if (parameters.containsKey(cmd)) {
				// repeated parameters are collected in a Vector
				Object o = parameters.get(cmd);
				Vector v = null;
				if (o instanceof String) {
					v = new Vector();
					v.addElement(o);
					parameters.remove(cmd);
					parameters.put(cmd, v);
				} else
					v = (Vector) o;
				v.addElement(val);
			} else {
				parameters.put(cmd, val);
			}
		}
		return parameters;
	}

	public boolean usage(Hashtable parameters) {
		boolean bRet = true;
		// Only -t, -f, -s and -b are required; -a, -h and -p fall back to the field defaults or
		// are skipped.
		if (!parameters.containsKey("t") || !parameters.containsKey("f")
				|| !parameters.containsKey("s")
				|| !parameters.containsKey("b")) {
			bRet = false;
			System.err.println("Usage: SendMail -t=receiver@domain.com -f=sender@domain.com -s=subject -b=/body.txt -a=/attachment1.file -a=/attachment2.file");
			System.err.println("");
			System.err.println("Parameters: ");
			System.err.println("-t       =   to address (receiver)");
			System.err.println("-f       =   from address (sender)");
			System.err.println("-s       =   subject");
			System.err
					.println("-b       =   points to a file with the body");
			System.err
					.println("[-a]     =   points to a file that should be attached, can be defined multiple times");
			System.err
					.println("[-h]     =   Sendmail host (normally localhost");
			System.err
					.println("[-p]     =   Sendmail port (normally 25)");
		}
		return bRet;
	}

	public static void main(String[] args) {
		try {
			SendMail sm = new SendMail(args);
			sm.send();
			System.err.println("Mail sent...");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
