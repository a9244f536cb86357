/*
 * Logs into a repository session with the given credentials, looks up a folder by path and resends
 * each mail object in it over SMTP. Each mail is fetched as an RFC 822 stream, parsed into a
 * message and sent. A failure on one mail is printed, and the loop moves on to the next.
 */
package valdator.tools.mail;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.internet.MsgMimeMessage;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;

public class SendMailFromMailbox {

	public SendMailFromMailbox() {
	}

	public void send(String user, String password, String mailboxPath,
			String smtpHost, String smtpPort) throws Exception {
		CredentialObject credential = new CredentialObject();
		credential.setUserName(user);
		credential.setPassWord(password);
		credential.setModulInfo("SendMailFromMailbox");
		SessionController sessionController = SessionController
				.connect(credential);
		System.err.println("logged in");
		FolderObjectClientBean mailbox = (FolderObjectClientBean) sessionController
				.findGlobalObjectByPath(mailboxPath);
		GlobalObjectClientBean[] mails = mailbox
				.getItemsObjectsOnly(new String[] { MailObjectClientBean.CLASS_NAME });
		// A null item list means nothing is sent and no SMTP session is set up.
		if (mails != null) {
			Properties props = System.getProperties();
			props.put("mail.smtp.host", smtpHost);
			props.put("mail.smtp.port", smtpPort);
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(false);
			int len = mails.length;
			System.err.println("Found " + len + " mails in mailbox");
			for (int i = 0; i < len; i++) {
				InputStream is = null;
				try {
					MailObjectClientBean mail = (MailObjectClientBean) mails[i];
					mail.setRFCMode(true);
					is = mail.getRFC822Stream();
					MsgMimeMessage message = new MsgMimeMessage(session, is);
					Transport.send(message);
					System.err.println("Mail '" + mail.getName() + "' send");
				} catch (Exception e) {
					e.printStackTrace(System.err);
				} finally {
					// The close runs even after a failed send; any exception it throws is ignored,
					// including the one when the stream was never opened.
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public static void main(String[] args) {
		try {
			SendMailFromMailbox smfm = new SendMailFromMailbox();
			// Uses a fixed account and folder; the SMTP host comes from the mail.smtp.host system
			// property, defaulting to localhost, and the port is always 25.
			smfm.send("demo-user", "<password>", "/home/test/Mails/Inbox", System.getProperty("mail.smtp.host", "localhost"),
					"25");
			System.err.println("Mails sent...");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
