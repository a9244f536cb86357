package valdator.roi.parser.common;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.mail.Header;
import javax.mail.Message;

/**
 * What a parser collected of a mail: the texts of its bodies, the names of its attachments and its
 * headers (names compared without case).
 */
public class MailObjectHolder
{
	private List bodies = new ArrayList();
	private List attachments = new ArrayList();
	private Hashtable headers = new Hashtable();

	public List getBodies()
	{
		return bodies;
	}

	public List getAttachments()
	{
		return attachments;
	}

	/**
	 * Takes all headers of the message; a header given several times keeps all its values.
	 */
	public void setAllHeaders(Message message) throws Exception
	{
		headers.clear();
		Enumeration en = message.getAllHeaders();
		while (en.hasMoreElements())
		{
			Header header = (Header) en.nextElement();
			String key = header.getName().toLowerCase();
			Vector values = (Vector) headers.get(key);
			if (values == null)
			{
				values = new Vector();
				headers.put(key, values);
			}
			values.add(header.getValue());
		}
	}

	/**
	 * @return the values of the header, null when the mail has none
	 */
	public String[] getHeader(String name)
	{
		Vector values = (Vector) headers.get(name.toLowerCase());
		if (values == null)
		{
			return null;
		}
		return (String[]) values.toArray(new String[values.size()]);
	}
}
