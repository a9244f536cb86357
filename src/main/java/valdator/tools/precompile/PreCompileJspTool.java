/*
 * Requests every JSP of a deployed web application over HTTP, one GET per page, from a pool of
 * threads. precompileJsps first picks a base URL: either the one passed in, or the first Connector
 * in the server's server.xml that answers a request for index.html. It then walks the web
 * application's directory and queues one URL per JSP. Only after the queue is full does it start
 * maxThreads workers, which share the static pathList as both queue and lock. Each worker takes
 * URLs until the queue is empty, and the one whose finish drops the running count to zero calls
 * System.exit.
 */
package valdator.tools.precompile;

import valdator.commons.http.HTTPUtils;
import valdator.commons.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreCompileJspTool extends Thread {
  private String baseUrl = null;
  /**
   * Shared queue of JSP URLs, filled by traverseRoiwebuiDir on the calling thread before any
   * worker starts and drained by getPath; its monitor also guards running.
   */
  private static ArrayList pathList = new ArrayList();
  /**
   * Number of workers that have entered run and not yet finished; it is read and changed only
   * while holding the pathList lock.
   */
  private static int running = 0; 
  
  public void precompileJsps(int maxThreads, String serverHome, String sBaseUrl) {
    // The argument names the directory that contains the jboss install, so every later path is
    // resolved under serverHome/jboss.
    serverHome += "/jboss";    
    String baseUrl = null;
    try {
      if (sBaseUrl == null) {
        FileInputStream fis = new FileInputStream(serverHome + "/server/default/deploy/jbossweb-tomcat50.sar/server.xml");
        InputStreamReader isr = new InputStreamReader(fis);
        XMLUtils xmlUtils = new XMLUtils();
        Document doc = xmlUtils.parseXML(isr);
        // Each Connector element is a candidate port, and the candidates are tried in document
        // order.
        NodeList list = doc.getElementsByTagName("Connector");
        
        if (list != null) {
          int len = list.getLength();
          for(int i=0; i<len; i++) {
            Node node = list.item(i);
            Hashtable attrs = xmlUtils.getNodeAttributes(node);
            String port = (String)attrs.get("PORT");
            String scheme = (String)attrs.get("SCHEME");
            String prot = "http";
            if(scheme != null) prot = scheme;
            baseUrl = prot +"://localhost:"+port;
            try {
              HTTPUtils httpUtils = new HTTPUtils();
              httpUtils.setTimeout(2*60*1000); // 2 Minuten WAIT
              // A candidate is kept only if GET index.html returns within two minutes; the break
              // then skips the rest, while any exception moves on to the next Connector.
              InputStream is = httpUtils.sendGetRequest(baseUrl+"/index.html");
              is.close();
              break;
            }catch(Exception e) {
              // nix tun
            }
          }
        }
        fis.close();
      } else {
        baseUrl = sBaseUrl;
      }
    }catch(Exception e) {
      
    }
    
    // Any failure reading server.xml is swallowed above, so baseUrl can be null here, and the
    // collected URLs then begin with the text null.
    System.err.println("Found url: "+baseUrl);
    // traverseRoiwebuiDir builds its URLs from this field, so the field must be set before the
    // walk.
    this.baseUrl = baseUrl;
    try {
      File rootDir = new File(serverHome + "/server/default/deploy/roi.ear/roiwebui.war");
      traverseRoiwebuiDir(rootDir);
    }catch(Exception e) {
      e.printStackTrace(System.err);
    }
    
    // Workers start only after the list is complete; they read the static list, so the new
    // instances need no baseUrl of their own.
    for(int i=0;i<maxThreads; i++){
      PreCompileJspTool tool = new PreCompileJspTool();
      tool.start();
    }
  }
  
  

  /**
   * Depth-first walk that adds one URL per .jsp file, with the extension matched ignoring case; a
   * null argument, or a directory whose list returns null, adds nothing.
   */
  private void traverseRoiwebuiDir(File currentFile) throws Exception {
    if (currentFile != null) {
      if (currentFile.isDirectory()) {
        String subPaths [] = currentFile.list();
        String path = currentFile.getPath();
        
        if (subPaths != null && subPaths.length > 0) {
          for (int i = 0; i < subPaths.length; i++) {
            File file = new File(path+"/"+subPaths[i]);
            traverseRoiwebuiDir(file);
          }
        }
      } else {
        String fileName = currentFile.getName();
        if (fileName.toLowerCase().endsWith(".jsp")) {
          String path = currentFile.getPath();
          // Keeps the part after roiwebui.war and its separator (12 characters plus 1), so
          // .../roiwebui.war/pages/a.jsp becomes baseUrl/roiwebui/pages/a.jsp.
          path = baseUrl+"/roiwebui/"+path.substring(path.indexOf("roiwebui.war")+13, path.length());
          // Turns Windows backslashes into URL slashes; after Java and regex escaping, the pattern
          // matches one literal backslash.
          path = path.replaceAll("\\\\", "/");
          
          // JSPs in install, tools and tests are skipped
          if(path.indexOf("/install/") == -1 && path.indexOf("/tools/") == -1 && path.indexOf("/tests/") == -1) {
            pathList.add(path);
          }
        }
      }
    }
  }

  /**
   * Removes and returns the head URL under the list lock, so no two workers get the same page;
   * null means the queue is empty and tells the worker to stop.
   */
  private static String getPath() {
    synchronized (pathList) {
      if (pathList.size() > 0) {
        String result = (String)pathList.remove(0);
        return result;
      }

      return null;
    }
  }
  
  public void run() {
    HTTPUtils httpUtils = new HTTPUtils();
    try {
      String path = "";
      // Counted under the same lock as the decrement below, so the count stays consistent across
      // threads.
      synchronized (pathList) { running++; }
      while((path = getPath()) != null) {
        System.out.println("Optimizing: "+path);
        try {
          // The response body is discarded and only the request itself matters; a failed or
          // timed-out page is skipped, so one bad page does not stop the worker.
          httpUtils.setTimeout(2*60*1000); // 2 Minuten WAIT
          InputStream is = httpUtils.sendGetRequest(path);
          is.close();
        }catch(Exception e) {
          // nix tun
        }
      }
      boolean last;
      // The decrement and the zero test happen under one lock, so two finishing workers cannot
      // read the same count.
      synchronized (pathList) { last = --running == 0; }
      if(last) System.exit(0);
    }catch(Exception e) {
      e.printStackTrace(System.err);
    }
  }
  
  /**
   * args[0] is the thread count and args[1] the directory holding jboss; an optional args[2] is a
   * base URL that skips the server.xml probe, and fewer than two arguments throws.
   */
  public static void main(String []args) {
    String sBaseUrl = null;
    if(args.length > 2) sBaseUrl = args[2];
    new PreCompileJspTool().precompileJsps(Integer.parseInt(args[0]), args[1], sBaseUrl);
  }
}
