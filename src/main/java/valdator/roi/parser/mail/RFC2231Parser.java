package valdator.roi.parser.mail;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

import javax.mail.Part;
import javax.mail.internet.MimeUtility;

/**
 * Reads the name of an attachment given as RFC 2231 parameter (filename*=, filename*0*=, ... in
 * Content-Disposition, else name*= ... in Content-Type), where the plain file name of the part is
 * missing: the segments are joined in order and the extended ones decoded with their charset.
 */
public class RFC2231Parser
{
	/**
	 * @return the decoded name, null when the part gives none
	 */
	public String getAttachmentName(Part part) throws Exception
	{
		String name = getParameter(part.getHeader("Content-Disposition"), "filename");
		if (name == null)
		{
			name = getParameter(part.getHeader("Content-Type"), "name");
		}
		return name;
	}

	private String getParameter(String[] headerValues, String parameter) throws Exception
	{
		if (headerValues == null || headerValues.length == 0)
		{
			return null;
		}
		// unfold the header
		String header = headerValues[0].replaceAll("\r?\n[ \t]*", " ");

		// segment number -> {value, extended}
		TreeMap<Integer, Object[]> segments = new TreeMap<Integer, Object[]>();
		int pos = header.indexOf(';');
		while (pos >= 0 && pos < header.length())
		{
			int eq = header.indexOf('=', pos + 1);
			if (eq < 0)
			{
				break;
			}
			String key = header.substring(pos + 1, eq).trim().toLowerCase();
			String value;
			int next;
			int start = eq + 1;
			while (start < header.length() && header.charAt(start) == ' ')
			{
				start++;
			}
			if (start < header.length() && header.charAt(start) == '"')
			{
				int end = header.indexOf('"', start + 1);
				if (end < 0)
				{
					end = header.length();
				}
				value = header.substring(start + 1, end);
				next = header.indexOf(';', end);
			}
			else
			{
				next = header.indexOf(';', start);
				value = header.substring(start, (next < 0) ? header.length() : next).trim();
			}

			if (key.startsWith(parameter + "*"))
			{
				String rest = key.substring(parameter.length() + 1);
				boolean extended = rest.endsWith("*") || rest.length() == 0;
				if (rest.endsWith("*"))
				{
					rest = rest.substring(0, rest.length() - 1);
				}
				int number = 0;
				if (rest.length() > 0)
				{
					try
					{
						number = Integer.parseInt(rest);
					}
					catch (NumberFormatException e)
					{
						number = -1;
					}
				}
				if (number >= 0)
				{
					segments.put(Integer.valueOf(number), new Object[] { value, Boolean.valueOf(extended) });
				}
			}
			pos = next;
		}

		if (segments.isEmpty())
		{
			return null;
		}

		String charset = null;
		StringBuilder result = new StringBuilder();
		for (Object[] segment : segments.values())
		{
			String value = (String) segment[0];
			if (((Boolean) segment[1]).booleanValue())
			{
				if (charset == null)
				{
					// charset'language'value in the first extended segment
					int q1 = value.indexOf('\'');
					int q2 = (q1 >= 0) ? value.indexOf('\'', q1 + 1) : -1;
					if (q1 >= 0 && q2 >= 0)
					{
						charset = value.substring(0, q1);
						value = value.substring(q2 + 1);
					}
					if (charset == null || charset.length() == 0)
					{
						charset = "US-ASCII";
					}
				}
				result.append(percentDecode(value, charset));
			}
			else
			{
				result.append(value);
			}
		}
		return result.toString();
	}

	private String percentDecode(String value, String charset) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '%' && i + 2 < value.length())
			{
				try
				{
					bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				}
				catch (NumberFormatException e)
				{
					// not an escape, taken as is
				}
			}
			bytes.write((byte) c);
		}
		return new String(bytes.toByteArray(), MimeUtility.javaCharset(charset));
	}
}
