package valdator.roi.parser.ical;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an iCalendar part of a mail (text/calendar, RFC 5545) and gives the summary, the
 * description and the HTML description (X-ALT-DESC) of its first event, unfolded and unescaped.
 */
public class ICalParser
{
	private String summary = null;
	private String description = null;
	private String xAltDesc = null;

	/**
	 * @param charSetName the charset of the part, UTF-8 (the iCalendar default) when null
	 */
	public ICalParser(InputStream is, String charSetName) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, (charSetName != null) ? charSetName : "UTF-8"));
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null)
		{
			// a line starting with a blank continues the one before it
			if ((line.startsWith(" ") || line.startsWith("\t")) && lines.size() > 0)
			{
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
			}
			else
			{
				lines.add(line);
			}
		}

		boolean inEvent = false;
		int nested = 0;
		for (String contentLine : lines)
		{
			String upper = contentLine.toUpperCase();
			if (upper.equals("BEGIN:VEVENT"))
			{
				inEvent = true;
				continue;
			}
			if (upper.equals("END:VEVENT"))
			{
				if (summary != null || description != null || xAltDesc != null)
				{
					break;
				}
				inEvent = false;
				continue;
			}
			if (!inEvent)
			{
				continue;
			}
			// sub-components (VALARM, ...) of the event: their properties are not the event's
			if (upper.startsWith("BEGIN:"))
			{
				nested++;
				continue;
			}
			if (upper.startsWith("END:"))
			{
				if (nested > 0)
				{
					nested--;
				}
				continue;
			}
			if (nested > 0)
			{
				continue;
			}
			int colon = findValueColon(contentLine);
			if (colon < 0)
			{
				continue;
			}
			String name = contentLine.substring(0, colon);
			int semicolon = name.indexOf(';');
			if (semicolon >= 0)
			{
				name = name.substring(0, semicolon);
			}
			name = name.toUpperCase();
			String value = contentLine.substring(colon + 1);
			if (name.equals("SUMMARY") && summary == null)
			{
				summary = unescape(value);
			}
			else if (name.equals("DESCRIPTION") && description == null)
			{
				description = unescape(value);
			}
			else if (name.equals("X-ALT-DESC") && xAltDesc == null)
			{
				xAltDesc = unescape(value);
			}
		}
	}

	/**
	 * the colon ending name and parameters; colons inside quoted parameter values don't count
	 */
	private int findValueColon(String line)
	{
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c == '"')
			{
				quoted = !quoted;
			}
			else if (c == ':' && !quoted)
			{
				return i;
			}
		}
		return -1;
	}

	private String unescape(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length())
			{
				char n = value.charAt(++i);
				if (n == 'n' || n == 'N')
				{
					sb.append('\n');
				}
				else
				{
					sb.append(n);
				}
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getSummary()
	{
		return summary;
	}

	public String getDescription()
	{
		return description;
	}

	public String getXAltDesc()
	{
		return xAltDesc;
	}
}
