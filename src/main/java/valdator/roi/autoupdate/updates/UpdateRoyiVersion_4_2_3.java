/*
 * Changes two configuration files of a deployed installation. runUpdate first appends a port entry
 * to Roi.properties. It then rewrites application.xml twice, each time copying every line and
 * splicing two new module entries after the first closing module tag that follows a marker line.
 * Each pass reads the whole file into memory with RandomAccessFile, closes it and then overwrites
 * it, so the second pass works on the output of the first.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_2_3 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        // ####################
        // edit Roi.properties
        // ####################
        
        String propertyFile = deployPath+"/roi.ear/lib/properties.jar/"
                              + "valdator/roi/properties/Roi.properties";
        // Opened in read-write mode so the existing text is kept and new text is written at the
        // position the seek below chooses.
        RandomAccessFile raf = new RandomAccessFile( propertyFile, "rw" );

        // positionieren ans Dateiende
        raf.seek(raf.length());

        StringBuffer sBuffer = new StringBuffer( );

        // The leading newline keeps the new comment block off the last existing line when the file
        // does not end with a line break.
        sBuffer.append( "\n" );
        sBuffer.append( "#\n" );
        sBuffer.append( "# Port where the textIndexFilterService is listening on\n" );
        sBuffer.append( "#\n" );
        sBuffer.append( "valdator.roi.system.textindexfilterservice.Port=6677\n" );
        
        raf.write( sBuffer.toString().getBytes() );
        raf.close();

        // ####################
        // edit application.xml
        // ####################
        String appFile = deployPath + "/roi.ear/META-INF/application.xml";
        raf = new RandomAccessFile( appFile, "rw" );

        String readLine = null;
        StringBuffer strBuff = new StringBuffer( );
        
        // Set when the line naming xmlParserAPIs.jar is seen, so the insertion comes after the
        // closing tag of that module and not after the first module in the file. It is cleared
        // after inserting, so each marker gives one insertion. If no marker line appears, the file
        // is written back with the same lines.
        boolean found = false;

        // readLine strips line terminators, so each copied line gets a single newline appended,
        // and CRLF endings come out as LF. readLine turns each byte into one char, and the
        // ISO-8859-1 encoding used below turns each char back into the same byte.
        while( ( readLine = raf.readLine() ) != null )
            {
            if( readLine.indexOf( "xmlParserAPIs.jar<" ) != -1 )
                {
                strBuff.append( readLine + "\n" );
                found = true;
                continue;
                }
            if( ( readLine.indexOf( "</module>" ) != -1 ) && found )
                {
                strBuff.append( readLine + "\n" );
                strBuff.append( "    <module>\n" );
                strBuff.append( "      <java>lib/pdfbox.jar</java>\n" );
                strBuff.append( "    </module>\n" );
                strBuff.append( "    <module>\n" );
                strBuff.append( "      <java>lib/oofficecomplete.jar</java>\n" );
                strBuff.append( "    </module>\n" );
                found = false;
                continue;
                }
            strBuff.append( readLine + "\n" );
            }
        raf.close();
        
        // FileOutputStream truncates the file, which is why the reader is closed first and the
        // whole new content is held in strBuff.
        FileOutputStream fOut = new FileOutputStream( appFile );
        fOut.write( strBuff.toString().getBytes( "ISO-8859-1" ) );
        fOut.close();

        
        // now run again and add last two EJBs
        raf = new RandomAccessFile( appFile, "rw" );
        readLine = null;
        strBuff = new StringBuffer( );
        found = false;
        while( ( readLine = raf.readLine()) != null )
            {
            // Same splice as the first pass, keyed on the autoupdateservice.sar module, adding the
            // two service archives after its closing tag.
            if( readLine.indexOf( "autoupdateservice.sar<" ) != -1 )
                {
                strBuff.append( readLine + "\n" );
                found = true;
                continue;
                }
            if( ( readLine.indexOf( "</module>" ) != -1 ) && found )
                {
                strBuff.append( readLine + "\n" );
                strBuff.append( "    <module>\n" );
                strBuff.append( "      <ejb>expirationdateservice.sar</ejb>\n" );
                strBuff.append( "    </module>\n" );
                strBuff.append( "    <module>\n" );
                strBuff.append( "      <ejb>textindexfilterservice.sar</ejb>\n" );
                strBuff.append( "    </module>\n" );
                found = false;
                continue;
                }
            strBuff.append( readLine + "\n" );
            }
        raf.close();
        
        fOut = new FileOutputStream( appFile );
        fOut.write( strBuff.toString().getBytes( "ISO-8859-1" ) );
        fOut.close();

        System.err.println("UpdateRoyiVersion_4_2_3 successfull" );
        }
    }
