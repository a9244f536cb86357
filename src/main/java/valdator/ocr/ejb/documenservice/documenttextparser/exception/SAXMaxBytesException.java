/*
 * SAXException subtype the content handler throws to stop parsing once its collected text exceeds
 * the size limit.
 */
package valdator.ocr.ejb.documenservice.documenttextparser.exception;

import org.xml.sax.SAXException;

public class SAXMaxBytesException extends SAXException
{

	private static final long serialVersionUID = 1L;

	public SAXMaxBytesException(Exception e)
	{
		super(e);
	}

	public SAXMaxBytesException(String message)
	{
		super(message);
	}

	public SAXMaxBytesException(String message, Exception e)
	{
		super(message, e);
	}

}
