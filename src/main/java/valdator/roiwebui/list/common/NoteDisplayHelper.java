package valdator.roiwebui.list.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;

import java.io.InputStream;

/**
 * The text of a note as masks and lists show it: its text attribute, else its content.
 */
public class NoteDisplayHelper
{
	public static String getNoteContentForDisplay(NoteObjectClientBean noteObject) throws Exception
	{
		String text = noteObject.getText();
		if (text == null || text.length() == 0)
		{
			InputStream is = noteObject.getContentStream();
			if (is != null)
			{
				try
				{
					text = new StringUtils().streamToString(is);
				}
				finally
				{
					is.close();
				}
			}
		}
		return text == null ? "" : text;
	}
}
