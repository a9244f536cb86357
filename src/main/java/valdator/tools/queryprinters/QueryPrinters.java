/*
 * Builds a command file with one line per printer: it runs Adprintx.exe /l, reads all of its
 * standard output, and for every line beginning with "PRINTER NAME: " writes preCmd, the quoted
 * printer name and afterCmd. Lines in any other form are ignored, and errors are only printed.
 */
package valdator.tools.queryprinters;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class QueryPrinters {
  private String preCmd = null;
  private String afterCmd = null;  
  private String outputFile = null;
  
  public QueryPrinters(String preCmd, String afterCmd, String outputFile) {
    this.preCmd = preCmd;
    this.afterCmd = afterCmd;
    this.outputFile = outputFile;
  }
  
  public void start() {
      try {
        FileOutputStream fos = new FileOutputStream(outputFile);
        String output = windowsRunAdPrintX();
        // Example: the line PRINTER NAME: Laser1 with preCmd "add " and afterCmd " /d" writes add
        // "Laser1" /d; lines are split on newline characters only.
        StringTokenizer st = new StringTokenizer(output,"\n");
        while(st.hasMoreElements()) {
          String line = (String)st.nextElement();
          if(line.startsWith("PRINTER NAME: ")) {
            String pName = line.substring("PRINTER NAME: ".length());
            fos.write(((preCmd+"\""+pName+"\"" +afterCmd)+"\n").getBytes());
          }
        }
        fos.close();
      }catch(Exception e) {
        e.printStackTrace(System.err);
      }
  }
  
  /**
   * Reads standard output one byte at a time until end of stream, turning each byte into one char;
   * it returns once the output closes, without asking for the exit code.
   */
  private String windowsRunAdPrintX() throws IOException
  {
    // Run an external program and read its output until end of stream
    Process p = Runtime.getRuntime().exec("Adprintx.exe /l");
    
    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
    StringBuffer buffer = new StringBuffer();
    
    for (;;)
    {
      int c = stdoutStream.read();
      
      if (c == -1)
        break;
      
      buffer.append((char)c);
    }
    
    String outputText = buffer.toString();
    
    stdoutStream.close();
    
    return outputText;
  }
  
  public static void main(String []args) {
    // Exactly three arguments are required; any other count prints the usage text and writes no
    // file.
    if(args.length != 3) { 
      System.err.println("Usage: QueryPrintes preCmd afterCmd outputFile");
    } else {
      QueryPrinters qp = new QueryPrinters(args[0],args[1],args[2]);
      qp.start();
    }
  }
}
