package valdator.roi.parser.mail.internet;

import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A MIME message that keeps the Message-ID it was given or read with (an Outlook .msg converted to
 * MIME, a mail sent again from a mailbox): saving or sending it makes a new id only when it has
 * none.
 */
public class MsgMimeMessage extends MimeMessage
{
	public MsgMimeMessage(Session session)
	{
		super(session);
	}

	public MsgMimeMessage(Session session, InputStream is) throws MessagingException
	{
		super(session, is);
	}

	public void setMessageID(String messageID) throws MessagingException
	{
		setHeader("Message-ID", messageID);
	}

	@Override
	protected void updateMessageID() throws MessagingException
	{
		if (getHeader("Message-ID") == null)
		{
			super.updateMessageID();
		}
	}
}
