/*
 * Formats values for WebDAV responses. decode rewrites '+' and the rows of a fixed replacement
 * table before UTF-8 URL decoding, and encode passes values to a project URL encoder configured in
 * the constructor. It also provides two GMT date formats, ETags built from an object id plus a
 * change time, and the scheme-and-host prefix of a request URL. Apart from the shared static
 * etagHash, every instance holds its own encoder and string helper.
 */
package valdator.roiprotocols.webdav.common;

import valdator.commons.http.URLEncoder;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class WebDavFormater
{

	/**
	 * A single static table shared by every instance and open to any class.
	 */
	public static Hashtable etagHash = new Hashtable();
	private URLEncoder urlEncoder = null;
	private StringUtils su = null;
	/**
	 * Each row is {search, replacement}. decode applies the rows in order after handling '+'. Rows
	 * come in pairs that differ only in the letter case of their hex digits.
	 */
	private String[][] formatToUTF8 =
	{
	{ "a%cc%88", "%C3%A4" },
	{ "o%cc%88", "%C3%B6" },
	{ "u%cc%88", "%C3%BC" },
	{ "A%cc%88", "%C3%84" },
	{ "O%cc%88", "%C3%96" },
	{ "U%cc%88", "%C3%9C" },
	{ "a%CC%88", "%C3%A4" },
	{ "o%CC%88", "%C3%B6" },
	{ "u%CC%88", "%C3%BC" },
	{ "A%CC%88", "%C3%84" },
	{ "O%CC%88", "%C3%96" },
	{ "U%CC%88", "%C3%9C" } };

	public WebDavFormater()
	{
		urlEncoder = new URLEncoder();
		urlEncoder.addSafeCharacter('-');
		urlEncoder.addSafeCharacter('_');
		urlEncoder.addSafeCharacter('.');
		urlEncoder.addSafeCharacter('*');
		urlEncoder.addSafeCharacter('/');
		su = new StringUtils();
	}

	public String encode(String value) throws Exception
	{
		String sRet = urlEncoder.encode(value);
		return sRet;
	}

	/**
	 * '+' becomes "%2B" first because URLDecoder turns a literal '+' into a space; "a+b" therefore
	 * decodes to "a+b" and not "a b".
	 */
	public String decode(String value) throws Exception
	{
		int len = formatToUTF8.length;

		value = su.strReplace(value, "+", "%2B");
		for (int i = 0; i < len; i++)
		{
			value = su.strReplace(value, formatToUTF8[i][0], formatToUTF8[i][1]);

		}

		// Decodes the value once for this trace line and again for the return value, so the log
		// shows each input next to its result.
		System.out.println(value + " -> " + URLDecoder.decode(value, "UTF-8"));
		return URLDecoder.decode(value, "UTF-8");
	}

	/**
	 * Checks that the Path string converts to UTF-8 bytes unchanged
	 * 
	 * @param value Parameter a string hopefully containing UTF-8 characters
	 * represented in hexadecimal encoding ("%E2...") but any other string can
	 * be tested in which case it most likely will return false
	 * 
	 * @return True - iff UTF-8 encoding and decoding of Path is idempotent.
	 */
	@Deprecated
	private boolean isUTF8(String value) throws Exception
	{
		// Strips "%20", then the listed ASCII punctuation, then decodes and re-encodes the rest
		// and compares the two ignoring case. For example, "abc" decodes and re-encodes to "abc"
		// and gives true.
		String valueI = su.strReplace(value, "%20", "");

		// Eliminate ASCII separator and reserved characters before comparing.
		byte[] bytes = valueI.getBytes();
		int len = bytes.length;
		byte[] filtered = new byte[len];
		int count = 0;
		for (int i = 0; i < len; i++)
		{
			switch (bytes[i])
			{
				case '-':
				case '.':
				case '@':
				case ':':
				case ' ':
				case '$':
				case '!':
				case '*':
				case '\'':
				case '(':
				case ')':
				case ',':
				case '_':
				case '#':
				case '&':
				case '/':
					break;
				default:
					filtered[count] = bytes[i];
					count++;
					break;
			} // case

		} // for-i

		// Only the first count bytes were filled, so the trailing unused slots of filtered are
		// left out.
		String hstr1 = new String(filtered, 0, count);

		//transform to UTF-8 unicode String
		String decodeUtf8Str = URLDecoder.decode(hstr1, "UTF-8");

		// transform back to encoded String
		String encodeUtf8Str = java.net.URLEncoder.encode(decodeUtf8Str, "UTF-8");

		boolean result = hstr1.equalsIgnoreCase(encodeUtf8Str);

		return result;
	}

	public String formatDateType1(Date d) throws Exception
	{
		// Epoch 0 formats as "1970-01-01T00:00:00Z"; a new formatter per call avoids sharing the
		// non-thread-safe SimpleDateFormat.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sf.format(d);
	}

	public String formatDateType2(Date d) throws Exception
	{
		// Locale.US keeps day and month names in English; epoch 0 gives "Thu, 01 Jan 1970 00:00:00
		// GMT".
		SimpleDateFormat sf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		sf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sf.format(d);
	}

	public String getISOCreationDate(Date d) throws Exception
	{
		return formatDateType1(d);
	}

	public String getETagFromObject(GlobalObjectClientBean clientBean, FolderObjectClientBean parent) throws Exception
	{
		String eTag = null;

		// Wraps the value in double quotes, so id 42 at time 1000 gives "\"42-1000\"".
		eTag = "\"" + getETagValueFromObject(clientBean, parent) + "\"";

		return eTag;

	}

	/**
	 * Takes the change time from the sub-change date of the first FolderPathRelation between
	 * parent and object. If parent is null or no relations come back, it falls back to the
	 * object's last-modify date. Result is "id-millis", e.g. "42-1000".
	 */
	public String getETagValueFromObject(GlobalObjectClientBean clientBean, FolderObjectClientBean parent) throws Exception
	{
		String eTag = null;
		long eTagTime = -1;

		if (parent != null)
		{
			RelationObjectClientBean[] relations = parent.getRelations(FolderPathRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, clientBean);
			if (relations != null)
			{
				eTagTime = ((FolderRelationObjectClientBean) (Object) relations[0]).getSubChangeDate().getTime();
			}
		}
		if (eTagTime == -1)
		{
			eTagTime = clientBean.getLastModifyDate().getTime();
		}
		eTag = "" + clientBean.getId() + "-" + eTagTime;

		return eTag;

	}

	public String getRequestHost(HttpServletRequest req) throws Exception
	{
		String url = req.getRequestURL().toString();

		// extract protocol and host
		int pos1 = url.indexOf("//") + 2;
		int pos2 = url.indexOf("/", pos1);
		String host = url.substring(0, pos2);
		return host;
	}

	public String getRequestHostAndServletPath(WebDavSession webDavSession, HttpServletRequest req) throws Exception
	{
		String host = getRequestHost(req);
		host += webDavSession.getServletPath(req);
		return host;
	}

}
