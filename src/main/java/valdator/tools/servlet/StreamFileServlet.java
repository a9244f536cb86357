/*
 * Serves the text of one fixed file, named by the servlet init parameter "file", as a text/html
 * response to both GET and POST, echoing the file name and each line to stdout and stderr.
 */
package valdator.tools.servlet;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StreamFileServlet extends HttpServlet {
  /**
   * Set once in init and only read afterwards, so every request streams the same path.
   */
  String file = null;
  
  public void init( ServletConfig config ) throws ServletException {
    super.init( config );
    file = config.getInitParameter("file");
  }
  
  public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    response.setContentType("text/html");
    response.setStatus(HttpServletResponse.SC_OK);
    // The file is reopened on each request, so edits show on the next call; if the file is
    // missing, the exception leaves doGet after the status has already been set.
    FileInputStream fis = new FileInputStream(file);
    BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));
    System.out.println("File: "+file);
    System.err.println("File: "+file);
    String line = null;

    while((line = bReader.readLine()) != null) {
      System.out.println("Line: "+line);
      System.err.println("Line: "+line);
      // readLine strips line endings and println adds the writer's own; bytes are decoded with the
      // platform default charset.
      response.getWriter().println(line);
      
    }
    
    fis.close();
  }

  public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    // POST behaves exactly like GET, and request parameters are never read.
    doGet(request, response);
  }
}
