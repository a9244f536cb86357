/*
 * Patches the SMB protocol configuration XML under the deployment directory. It keeps the file up
 * to its bind address line, then appends session, share-point manager and tree class settings,
 * three share definitions and a new closing root tag. The whole result is built in memory and then
 * written back over the same file. When the file does not exist, nothing is read or written.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateSMBVersion_1_0_0 implements UpdateModuleInterface {

    /**
     * Rewrites ValdatorSmb.xml in place, keeping lines up to and including the first one containing
     * </BindAddress>, then appending the share block and root close tag.
     */
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
        String myPath = "/roi.ear/config/protocols/smb/ValdatorSmb.xml";

        String myFullPath = deployPath + myPath;
        // The conversion runs after concatenation, so slashes inside deployPath are converted too;
        // on Windows, a deployPath of C:/deploy gives
        // C:\deploy\roi.ear\config\protocols\smb\ValdatorSmb.xml.
        myFullPath = myFullPath.replace('/', File.separatorChar);

        File f = new File(myFullPath);
        if (f.exists()) {
            // RandomAccessFile.readLine turns each byte into one char and strips the line
            // terminator. Encoding with ISO-8859-1 on write therefore restores the original bytes,
            // while CRLF endings come back as plain \n.
            RandomAccessFile raf = new RandomAccessFile(myFullPath, "rw");
            String line = null;
            StringBuffer lines = new StringBuffer();
            while ((line = raf.readLine()) != null) {
                lines.append(line + "\n");
                // If no line contains </BindAddress>, every line is copied and the file is
                // rewritten with the same text and no share block.
                if (line.indexOf("</BindAddress>") < 0) {
                    // not the BindAddress line yet, keep copying
                } else {
                    // insert the share configuration after BindAddress and close the document
                    lines
                            .append("  <SessionClass>valdator.roiprotocols.smb.service.roi.RoiSmbSession</SessionClass>\n");
                    lines
                            .append("  <SharePointManagerClass>valdator.roiprotocols.smb.service.roi.RoiSharePointManager</SharePointManagerClass>\n");
                    lines.append("  <TreeClass>valdator.roiprotocols.smb.service.roi.RoiSmbTree</TreeClass>\n");
                    lines.append("\n");
                    lines.append("  <SharePoints>\n");
                    lines.append("    <Share>\n");
                    lines.append("      <Name>files</Name>\n");
                    lines.append("      <StartFolder>/valdator/roi/Files</StartFolder>\n");
                    lines.append("      <Comment>Files Area</Comment>\n");
                    lines.append("    </Share>\n");
                    lines.append("\n");
                    lines.append("    <Share>\n");
                    lines.append("      <Name>private</Name>\n");
                    // The ${USERNAME} placeholder is written literally into the XML; Java does not
                    // substitute it here.
                    lines.append("      <StartFolder>/home/${USERNAME}/MyFiles</StartFolder>\n");
                    lines.append("      <Comment>my private files</Comment>\n");
                    lines.append("    </Share>\n");
                    lines.append("\n");
                    lines.append("    <Share>\n");
                    lines.append("      <Name>root</Name>\n");
                    lines.append("      <StartFolder>/</StartFolder>\n");
                    lines.append("      <AllowedUsers>\n");
                    lines.append("        <User>roi</User>\n");
                    lines.append("      </AllowedUsers>\n");
                    lines.append("      <Comment>Root Area</Comment>\n");
                    lines.append("    </Share>\n");
                    lines.append("\n");
                    lines.append("  </SharePoints>\n");
                    lines.append("</AgorumSmb>\n");
                    // Leaving the loop drops every original line after the bind address line,
                    // including the old closing root tag, which is why a new one is appended just
                    // above.
                    break;
                }
            }
            // The reader is closed before FileOutputStream opens the path. Opening it truncates
            // the file, so from then on the buffered text is the only copy of the content.
            raf.close();

            FileOutputStream fos = new FileOutputStream(myFullPath);
            fos.write(lines.toString().getBytes("ISO-8859-1"));
            fos.close();

        }
        // This is printed whether or not the file existed.
        System.err.println("UpdateSMBVersion_1_0_0 successfull");
    }

}
