/*
 * Edits the deployed ear in three steps. It appends EML and MSG content task mappings to
 * Roi.properties, then inserts a poi.jar module after the module that names xmlParserAPIs.jar in
 * application.xml, then deletes commons-fileupload.jar from the web application's lib folder. The
 * DatabaseTools argument is not used.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_2_1
	implements UpdateModuleInterface
{
	// Implementation der UpdateModuleInterface-Methode:
	//**************************************************
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
		// properties

		String propertyFile = deployPath + "/roi.ear/lib/properties.jar/" + "valdator/roi/properties/Roi.properties";
       	// Read-write mode plus seeking to the end keeps the existing properties and appends after
       	// them.
       	RandomAccessFile raf = new RandomAccessFile( propertyFile, "rw" );
		raf.seek( raf.length() );

		StringBuffer sBuffer = new StringBuffer();

		// The leading newline puts the new block on its own line even when the file does not end
		// with one.
		sBuffer.append( "\n" );
		sBuffer.append( "#\n" );
		sBuffer.append( "# when a file is uploaded with the given extension and the given classname defined Tasks are executed to\n" );
		sBuffer.append( "# do manipulations\n" );
		sBuffer.append( "#\n" );
		sBuffer.append( "valdator.roi.system.contenttask.fileobject.EML=valdator.roi.ejb.common.ContentTaskEmlConverter\n" );
		sBuffer.append( "valdator.roi.system.contenttask.fileobject.MSG=valdator.roi.ejb.common.ContentTaskMsgConverter\n" );

		raf.write( sBuffer.toString().getBytes() );
		raf.close();

		// application.xml <module>

		String applicationFile = deployPath + "/roi.ear/META-INF/application.xml";
		raf = new RandomAccessFile( applicationFile, "rw" );

		String line = null;
		StringBuffer lines = new StringBuffer();
		boolean found = false;
		// found is set on the line naming xmlParserAPIs.jar, and the next line containing
		// "</module>" gets the new module written after it. found is then reset, so each match
		// adds exactly one module.
		while( ( line = raf.readLine() ) != null ) {
			if( line.indexOf( "xmlParserAPIs.jar<" ) != -1 ) {
				lines.append( line + "\n" );
				found = true;
			}
			else if( (line.indexOf( "</module>" )!= -1 ) && found ) {
				lines.append( line + "\n" );
				lines.append( "<module>\n" );
				lines.append( "  <java>lib/poi.jar</java>\n" );
				lines.append( "</module>\n" );
				found = false;
			}
			else lines.append( line + "\n" );
		}
		raf.close();

		// RandomAccessFile.readLine maps each byte to one char, so writing back as ISO-8859-1
		// restores the same bytes. FileOutputStream truncates the file before the rebuilt text is
		// written.
		FileOutputStream fos = new FileOutputStream( applicationFile );
		fos.write( lines.toString().getBytes( "ISO-8859-1" ) );
		fos.close();

		// remove lib commons-fileupload.jar

		File file = new File( deployPath + "/roi.ear/roiwebui.war/WEB-INF/lib/" + "commons-fileupload.jar" );
		// The result of delete is ignored, and a missing file is skipped.
		if( file.exists() ) file.delete();

		System.err.println( "UpdateRoyiVersion_4_2_1 successfull" );
	}
}
