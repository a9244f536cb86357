/*
 * Collects plain text and barcode values from an XML document through SAX callbacks. A WORD
 * element sets a section, zone and line position. The characters inside the following TEXT element
 * are filed into nested lists indexed by those three numbers, and words at the same position are
 * joined by a space. When a PAGE ends, the lists are written into plainText in index order,
 * followed by that page's barcodes, while barCodes keeps every CODE value of the document. An
 * optional length limit, checked after each zone, stops parsing with SAXMaxBytesException.
 */
package valdator.ocr.ejb.documenservice.documenttextparser.handler;

import valdator.ocr.ejb.documenservice.documenttextparser.exception.SAXMaxBytesException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ReadIrisXmlContentHandler implements ContentHandler
{
	/**
	 * -1 disables the limit; any other value is compared with plainText.length(), a count of
	 * chars.
	 */
	private int maxBytes = -1;
	/**
	 * Grows across all pages and is never cleared, so a second parse with the same handler appends
	 * to the earlier text.
	 */
	private StringBuffer plainText = new StringBuffer();
	/**
	 * Every barcode in the document in order of appearance; unlike barCodeList it is not reset at
	 * each page.
	 */
	private List<String> barCodes = new ArrayList<String>();

	/**
	 * Position of the current word; -1 until the first WORD or BARCODE element, and text is filed
	 * only once all three are set.
	 */
	private int section = -1;
    private int zone = -1;
    private int line = -1;

    private boolean inText = false;
    private boolean inBarCode = false;

    /**
     * sectionList holds zone lists, each zone list holds line lists, and each line list holds
     * StringBuffers; skipped indexes are null slots. Both lists are replaced at each PAGE start
     * and are null before the first one.
     */
    private ArrayList sectionList = null;
    private ArrayList barCodeList = null;

    private StringBuffer barcodeTmp = null;

	public ReadIrisXmlContentHandler()
	{

    }

    @Override
	public void startDocument() throws SAXException { }
    @Override
	public void endDocument() throws SAXException { }
    @Override
	public void startElement( String namespaceURI, String localName,
            				  String qName, Attributes attrs ) throws SAXException
	{
            if( localName.equalsIgnoreCase("PAGE") )
            {
                sectionList = new ArrayList();
                barCodeList = new ArrayList();
            }
            else if( localName.equalsIgnoreCase("WORD") )
            {
                // A missing attribute counts as 0.
                section = parseInt(attrs.getValue("section"));
                zone = parseInt(attrs.getValue("zone"));
                line = parseInt(attrs.getValue("line"));
            }
            else if( localName.equalsIgnoreCase("TEXT") )
            {
                inText = true;
            }
            else if( localName.equalsIgnoreCase("BARCODE") )
            {
                // BARCODE carries only a zone attribute; section and line are fixed at 0.
                section = 0;
                zone = parseInt(attrs.getValue("zone"));
                line = 0;
            }
            else if( localName.equalsIgnoreCase("CODE") )
            {
                // A fresh buffer for each CODE element, so endElement records exactly one value
                // per element.
                inBarCode = true;
                barcodeTmp = new StringBuffer();
            }
    }

    /**
     * Null becomes 0; a non-numeric value throws NumberFormatException out of startElement.
     */
    private int parseInt(String string) {
    	if (string != null) {
    		return Integer.parseInt(string);
    	}
    	return 0;
	}

	@Override
	public void endElement( String namespaceURI, String localName, String qName )
			throws SAXException
	{
        if( localName.equalsIgnoreCase("PAGE") )
        {
            // Walks sections, then zones, then lines in index order and skips null slots, so text
            // comes out ordered by position rather than by arrival.
            int iS, iSize = sectionList.size();
            ArrayList zoneList, lineList;
            StringBuffer singleLine;
            for( iS = 0; iS < iSize; iS++ )
            {
                zoneList = (ArrayList) sectionList.get( iS );
                if( zoneList == null ) { continue; }
                int iZ, iZSize = zoneList.size();

                for( iZ = 0; iZ < iZSize; iZ++ )
                {
                    lineList = (ArrayList) zoneList.get( iZ );
                    if( lineList == null ) { continue; }
                    int iL, iLSize = lineList.size();

                    for( iL = 0; iL < iLSize; iL++ )
                    {
                        singleLine = (StringBuffer) lineList.get( iL );
                        if( singleLine != null )
                        {
                            plainText.append( singleLine );
                            plainText.append("\n");
                        }
                    }
                    // Checked once per zone, after its lines are written: with maxBytes 10 and 12
                    // chars written, "...." is appended, giving 16, and the throw ends the parse,
                    // so later zones and this page's barcodes are left out.
                    if (maxBytes != -1) {
						int plainTextLen = plainText.length();
						if (plainTextLen > maxBytes) {
							plainText.append("....");
							throw new SAXMaxBytesException("MaxBytes " + maxBytes + " are reached: " + plainTextLen);
						}
                    }

                    // Zeilenumbruch zwischen den "Columns"
                    plainText.append("\n");
                }
            }
            // Each barcode of the page follows its text, each followed by a blank line.
            int i, iSize2 = barCodeList.size();
            for( i = 0; i < iSize2; i++ )
            {
               plainText.append( barCodeList.get(i) );
               plainText.append( "\n\n" );
            }
        }
        else if( localName.equalsIgnoreCase("TEXT") )
        {
            inText = false;
        }
        else if( localName.equalsIgnoreCase("CODE") )
        {
            inBarCode = false;
            // Stored twice: barCodes for the caller, and barCodeList for this page's text output.
            barCodes.add(barcodeTmp.toString());
            barCodeList.add(barcodeTmp.toString());
            barcodeTmp = null;
        }
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException
	{
		// nothing to do
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException { }

	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
	     // Text is filed only inside TEXT once a position is set; otherwise characters are kept
	     // only inside CODE.
	     if( section != -1 && zone != -1 && line != -1 && inText )
	     {
	    	 ArrayList zoneList = null;
	         try
	         {
	              // An index past the end throws, which is caught and treated like an empty slot.
	              zoneList = (ArrayList) sectionList.get( section );
	         }
	         catch ( Exception  e ){ }

	         if( zoneList == null )
	         {
	              zoneList = new ArrayList();
	              // Pads with nulls up to the index so the add lands exactly at position section;
	              // with size 1 and section 3, nulls go to 1 and 2, then the new list to 3.
	              if( section > sectionList.size() )
	              {
	                   int i;
	                   for( i = sectionList.size(); i < section; i++ )
	                   {
	                        sectionList.add( i, null );
	                   }
	              }
	              sectionList.add( section, zoneList );
	         }
	         ArrayList lineList = null;
	         try
	         {
	             lineList = (ArrayList) zoneList.get( zone );
	         }
	         catch ( Exception  e) { }

	         if( lineList == null )
	         {
	             lineList = new ArrayList();
	             if( zone > zoneList.size() )
	             {
	                 int i;
	                 for( i = zoneList.size(); i < zone; i++ )
	                 {
	                     zoneList.add( i, null );
	                 }
	             }
	             zoneList.add( zone, lineList );
	 		}
	        StringBuffer singleLine = null;
	        try
	        {
	            singleLine = (StringBuffer) lineList.get( line );
	        }
	        catch (Exception e) { }
	        String spacer = " ";
	        // A new line starts without a spacer; an existing one is removed and re-added below at
	        // the same index with the new text after a space, so "foo" then "bar" gives "foo bar".
	        if( singleLine == null )
	        {
	             singleLine = new StringBuffer();
	             spacer = "";
	        }
	        else
	            lineList.remove( line );

	        singleLine.append( spacer );
	        singleLine.append( new String( ch, start, length ) );
	        // Same null padding as for sections, so the buffer is put back at index line.
	        if( line > lineList.size() )
	        {
	            int i;
	            for( i = lineList.size(); i < line; i++ )
	            {
	                lineList.add ( i, null );
	            }
	        }
	            lineList.add ( line, singleLine );
	     }
	     else if( inBarCode )
	     {
             // A CODE value delivered over several characters calls is joined in barcodeTmp.
             String barCode = new String( ch, start, length );
             barcodeTmp.append(barCode);
         }
	}

	@Override
	public void ignorableWhitespace(char ch[], int start, int length) throws SAXException
	{
		// Whitespace reported as ignorable is filed like any other text.
		characters(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		// nothing to do
	}

	@Override
	public void setDocumentLocator(Locator locator) { }

	@Override
	public void skippedEntity(String name) throws SAXException { }

	/**
	 * Returns the buffer itself, so the caller sees the text gathered so far, including a
	 * truncated one.
	 */
	public StringBuffer getPlainText()
	{
		return plainText;
	}

	public List<String> getBarCodes() {
		return barCodes;
	}

	public void setMaxBytes(int maxBytes)
	{
		this.maxBytes = maxBytes;
	}


}
