/*
 * Updates Roi.properties and application.xml in three steps. It appends two search settings to
 * Roi.properties, then rewrites that file to replace the ClassnameNotToTextindex entry with a
 * fixed list. Finally it rewrites application.xml to swap the line naming the older lucene jar for
 * one naming the newer jar. The append runs first and the file is reopened afterwards, so the
 * rewrite pass also copies the freshly appended lines. Each rewrite reads all lines into a buffer,
 * closes the file and then overwrites it.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_2_5 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        // ####################
        // edit Roi.properties
        // ####################
        
        String propertyFile = deployPath+"/roi.ear/lib/properties.jar/"
                              + "valdator/roi/properties/Roi.properties";
        RandomAccessFile raf = new RandomAccessFile( propertyFile, "rw" );

        // positionieren ans Dateiende
        raf.seek(raf.length());

        StringBuffer sBuffer = new StringBuffer( );

        // The leading newline separates the new block from a last line that has no line break of
        // its own.
        sBuffer.append( "\n" );
        sBuffer.append( "#\n" );
        sBuffer.append( "# Specify if the content should be stored in index ");
        sBuffer.append("(maybe for future highlighting functions)\n" );
        sBuffer.append( "#\n" );
        sBuffer.append( "valdator.roi.lucene.buildindex.StoreContent=false\n" );
        sBuffer.append( "\n" );
        sBuffer.append( "#\n" );
        sBuffer.append( "# Specify the maximum number of hits (Results) that");
        sBuffer.append(" should be read from index (-1 means infinite)\n" );
        sBuffer.append( "#\n" );
        sBuffer.append( "valdator.roi.lucene.search.MaxHits=-1\n" );
        sBuffer.append( "\n" );
        
        raf.write( sBuffer.toString().getBytes() );
        raf.close();

        // ####################
        // edit valdator/roi/properties/Roi.properties
        // das ganze File lesen, bearbeiten und neu schreiben
        // ####################
        raf = new RandomAccessFile( propertyFile, "rw" );

        String readLine = null;
        StringBuffer strBuff = new StringBuffer( );
        
        while( ( readLine = raf.readLine() ) != null )
            {
            // Every line containing the key is replaced whole, so the old value is dropped in
            // favour of the fixed list. A comment line that merely contains the key text is
            // replaced as well. If no line matches, no entry is added.
            if( readLine.indexOf( "valdator.roi.textindex.ClassnameNotToTextindex" ) != -1 )
                {
                strBuff.append( "valdator.roi.textindex.ClassnameNotToTextindex="
                                + "AppUserProfileObject,GlobalObject,USERPROFILEOBJECT,"
                                +"PRIMARYUSERPROFILEOBJECT,EXTENDEDUSERPROFILEOBJECT,"
                                +"PROPERTYBUNDLEOBJECT,PROPERTYOBJECT\n" );
                continue;
                }
            // Other lines are copied unchanged, with the terminator that readLine stripped
            // replaced by a single newline.
            strBuff.append( readLine + "\n" );
            }
        raf.close();
        
        // Written as ISO-8859-1 so each char from readLine goes back to the byte it was read from.
        FileOutputStream fOut = new FileOutputStream( propertyFile );
        fOut.write( strBuff.toString().getBytes( "ISO-8859-1" ) );
        fOut.close();
        
                
        // ####################
        // edit application.xml
        // ####################
        String appFile = deployPath + "/roi.ear/META-INF/application.xml";
        raf = new RandomAccessFile( appFile, "rw" );

        readLine = null;
        strBuff = new StringBuffer( );

        boolean found = false;
        while( ( readLine = raf.readLine()) != null )
            {
            // The trailing less-than sign ties the match to text right before a closing tag. The
            // whole matching line, tags included, is replaced by the new java element.
            if( readLine.indexOf( "lucene-1.3-rc1.jar<" ) != -1 )
                {
                strBuff.append( "<java>lib/lucene-1.4-final.jar</java>\n" );
                continue;
                }
            strBuff.append( readLine + "\n" );
            }
        raf.close();
        
        fOut = new FileOutputStream( appFile );
        fOut.write( strBuff.toString().getBytes( "ISO-8859-1" ) );
        fOut.close();

        System.err.println("UpdateRoyiVersion_4_2_5 successfull" );
        }
        
    }
