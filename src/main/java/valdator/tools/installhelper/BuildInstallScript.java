/*
 * Builds one output file by writing a script template, with its ${fileSize} placeholder replaced
 * by the byte length of an archive, and then appending that archive's raw bytes. main passes the
 * archive, template and output paths to pack, which holds all the steps, and appendToStream does
 * the byte copy. The script text must be written and flushed before the archive, so the archive
 * begins right after the script.
 */
package valdator.tools.installhelper;

import valdator.commons.string.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BuildInstallScript {

	public BuildInstallScript() {}

	/**
	 * Copies in chunks of up to 10000 bytes until read returns -1; the caller opens and closes
	 * both streams.
	 */
	private void appendToStream(InputStream in, OutputStream out) throws Exception {
		int read;
		int amnt = 10000;
		byte[]buffer = new byte[amnt];
        while ((read=in.read(buffer, 0, amnt))>=0) { 
            out.write(buffer, 0, read); 
        } 
        out.flush();
	}
	
	public void pack(String tgz, String script, String output) {
		try {
			FileOutputStream fos = new FileOutputStream(output);
			
			FileInputStream fisScript = new FileInputStream(script);
			
			long fileLen = new File(tgz).length();
			StringUtils su = new StringUtils();
			String sScript = su.streamToString(fisScript);
			// The placeholder gets the archive's length in bytes, e.g. a 2048-byte archive turns
			// ${fileSize} into "2048".
			sScript = su.strReplace(sScript, "${fileSize}", "" + fileLen);
			// The script text is encoded with the platform default charset.
			fos.write(sScript.getBytes());
			fos.flush();
			fisScript.close();
			
			FileInputStream fisTgz = new FileInputStream(tgz);
			appendToStream(fisTgz, fos);
			fisTgz.close();
			
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure ends the process with exit status 1, possibly leaving a partly written
			// output file.
			System.exit(1);
		}
	}
	
	/**
	 * Arguments must be the archive, the script template and the output file, in that order.
	 */
	public static void main(String[] args) {
		BuildInstallScript bis = new BuildInstallScript();
		bis.pack(args[0], args[1], args[2]); 
	}

}
