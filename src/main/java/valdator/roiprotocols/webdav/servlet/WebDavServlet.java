/*
 * Serves WebDAV requests by authenticating each caller with HTTP Basic credentials, binding them
 * to a cached per-user, per-share session, and dispatching the HTTP verb to a matching
 * WebDavMethod handler. OPTIONS is answered without any session, while every other verb first
 * passes through handleLogin. For a new login, handleLogin opens a SessionController and
 * subscribes a cache invalidator to object update and delete messages. It then checks the
 * requested share with readDynamicShare, which chains readDynamicStartFolder, objectAvailable and
 * readDynamicAllowedUsers. A session enters the shared cache only after all of these steps return
 * 200; any failure becomes a 401 or a WebDavException status text.
 */
package valdator.roiprotocols.webdav.servlet;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roiprotocols.common.RoiCacheInvalidator;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavMethod;
import valdator.roiprotocols.webdav.common.WebDavSession;
import valdator.roiprotocols.webdav.common.WebDavSessionRemoveCallback;
import valdator.roiprotocols.webdav.common.WebDavStatus;
import valdator.roiprotocols.webdav.method.CopyMethod;
import valdator.roiprotocols.webdav.method.DeleteMethod;
import valdator.roiprotocols.webdav.method.GetMethod;
import valdator.roiprotocols.webdav.method.HeadMethod;
import valdator.roiprotocols.webdav.method.LockMethod;
import valdator.roiprotocols.webdav.method.MkcolMethod;
import valdator.roiprotocols.webdav.method.MoveMethod;
import valdator.roiprotocols.webdav.method.OptionsMethod;
import valdator.roiprotocols.webdav.method.PropFindMethod;
import valdator.roiprotocols.webdav.method.PropPatchMethod;
import valdator.roiprotocols.webdav.method.PutMethod;
import valdator.roiprotocols.webdav.method.UnLockMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

/**
 * The dedicated servlet for the WebDAV server.
 */
public class WebDavServlet extends HttpServlet {
  private static final long serialVersionUID = -6350032660966960431L;
  /**
   * Prefix put in front of every console message so that the servlet's log lines can be picked
   * out.
   */
  private static final String methodName = "WebDAV SERVICE ";
  /**
   * MetaDb property root holding one node per dynamic share point; each node is read below it as
   * "<name>/StartFolder" and "<name>/AllowedUsers".
   */
  private static final String sharePointsLocation = "MAIN_MODULE_MANAGEMENT/roiprotocols/webdav/control/SharePoints/";
  /**
   * Token in a share's configured start folder that is replaced by the logged-in user's name, so
   * one share can point each user to their own folder.
   */
  private static final String USERNAME_PLACEHOLDER = "${USERNAME}";

  /**
   * Routes GET through the same verb dispatch, session handling and error mapping as every other
   * WebDAV method.
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    service(req,resp);
  }

  /**
   * Prints the milliseconds elapsed since time and returns the current time so calls can be
   * chained, as in t = logTime(m, "step", t); with time 1000 and a clock reading of 1250 it prints
   * 250.
   */
  public static long logTime(String method, String msg, long time) {
    System.out.println("WebDAV, time: " + method+" ("+msg+"): "+(System.currentTimeMillis()-time));
    return System.currentTimeMillis();
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Every response asks the client to close the connection, so no connection is reused across
    // requests.
    resp.setHeader("Connection", "close");
 
    String davMethodName = req.getMethod();
   
    // OPTIONS is handled here before any login, so clients can probe the server's capabilities
    // without sending credentials; its handler receives a null session.
    if(davMethodName.equals("OPTIONS")) {
      if(davMethodName.equals("OPTIONS")) {
        // die OPTIONS Methode wird ohne Session abgearbeitet
        WebDavMethod webDavMethod = new OptionsMethod();
        try {
          webDavMethod.run(null, req, resp);
        } catch(WebDavException e) {
          int status = e.getStatus();
          // A non-empty exception info is appended after ". ", so status 409 with info "x" is sent
          // as the status text followed by ". x".
          String info = e.getInfo().isEmpty() ? "" : (". " + e.getInfo());
          resp.sendError(status, WebDavStatus.getStatusText(status)+info);
        } catch(Throwable e) {
          System.out.println(methodName+"Internal Server Error");
          e.printStackTrace(System.out);
          int status = 500;
          resp.sendError(status, WebDavStatus.getStatusText(status));
        }
      }
    } else {
      WebDavSession webDavSession = null;
      // Die ROI-Session wird zusammen mit der dynamischen Freigabe im WebDavSession-Objekt gespeichert
      // und pro Benutzer und Freigabe im Cache gehalten.
      try {
        // handleLogin returns null, or throws, for missing, malformed or rejected credentials, and
        // both cases end in the 401 below.
        webDavSession = handleLogin(req,resp);
        
        // Cookie loeschen
        Cookie cookie = new Cookie("JSESSIONID", null);
        cookie.setPath("/webdav");
        cookie.setMaxAge(0);
        resp.addCookie(cookie);

        if(webDavSession == null) {
          throw new Exception();
        }
        
      } catch(Exception e) {
        System.out.println(methodName+"Login Error");
        // The Basic challenge makes the client prompt for credentials and resend the request with
        // an Authorization header.
        resp.setHeader("WWW-Authenticate", "Basic realm=\"valdator core WebDAV\"");
        int status = 401;
        resp.sendError(status, WebDavStatus.getStatusText(status));
        return;
      }
      try {
        // Set to 200 before dispatch; handlers may override it, and sendError in the catch blocks
        // replaces it on failure.
        resp.setStatus(200);
        WebDavMethod webDavMethod = null;

        if     (davMethodName.equals("PROPFIND")) {webDavMethod = new PropFindMethod();}
        else if(davMethodName.equals("OPTIONS" )) {webDavMethod = new OptionsMethod();}  //(bereits ohne Session abgearbeitet)
        else if(davMethodName.equals("MKCOL"   )) {webDavMethod = new MkcolMethod();}
        else if(davMethodName.equals("MOVE"    )) {webDavMethod = new MoveMethod();}
        else if(davMethodName.equals("DELETE"  )) {webDavMethod = new DeleteMethod();}
        else if(davMethodName.equals("PUT"     )) {webDavMethod = new PutMethod();}
        else if(davMethodName.equals("HEAD"    )) {webDavMethod = new HeadMethod();}
        else if(davMethodName.equals("GET"     )) {webDavMethod = new GetMethod();}
        else if(davMethodName.equals("LOCK"    )) {webDavMethod = new LockMethod();}
        else if(davMethodName.equals("UNLOCK"  )) {webDavMethod = new UnLockMethod();}
        else if(davMethodName.equals("COPY"    )) {webDavMethod = new CopyMethod();}
        else if(davMethodName.equals("PROPPATCH")) {webDavMethod = new  PropPatchMethod();}
        
        // For an unrecognised verb, the headers and body are logged before answering 405; the
        // Authorization value is masked so credentials do not reach the log.
        if(webDavMethod == null) {
          System.out.println(methodName+"method "+davMethodName+" NOT FOUND");
          Enumeration<String> en = req.getHeaderNames();
          while(en.hasMoreElements()) {
            String name = en.nextElement();
            System.out.println(methodName+name+": "+("Authorization".equalsIgnoreCase(name) ? "***" : req.getHeader(name)));
          }
          if(req.getContentLength()>0) {
            System.out.println(methodName+"content:");
            InputStream is = req.getInputStream();
            byte[] buff = new byte[1024];
            while(true) {
              int read = is.read(buff);
              if(read<0) {break;}
              // The body is echoed as ISO-8859-15 text in 1024-byte chunks until read returns -1.
              System.out.print(methodName+new String(buff,0,read,"ISO-8859-15"));
            }
            System.out.println("\n\n");
          }
          // unbekannte Methode: 405 (Method Not Allowed)
          throw new WebDavException(405);
        }
        webDavMethod.run(webDavSession, req, resp);
      } catch(WebDavException e) {
        int status = e.getStatus();
        String info = e.getInfo().isEmpty() ? "" : (". " + e.getInfo());
        resp.sendError(status, WebDavStatus.getStatusText(status)+info);
      } catch(Throwable e) {
        System.out.println(methodName+"Internal Server Error");
        e.printStackTrace(System.out);
        int status = 500;
        resp.sendError(status, WebDavStatus.getStatusText(status));
      }
    }
  }
  
  
  /**
   * Zum testen, hier wird alles ausgegeben was vom Request abgerufen werden kann.
   * Ist zB. hilfreich zum ermitteln der kodierung den zurueckliegenden Pfad.
   */
  @SuppressWarnings({ "unused" })
  private void printAllRequestData(HttpServletRequest req) {

    // Diagnostic dump of request data, used to find out how a client encoded the request path.
    WebDavFormater wdf = new WebDavFormater();
    System.out.println(methodName+"all reguest data:");
    System.out.println(methodName+"URI : "+req.getRequestURI());
    System.out.println(methodName+"contextPath : "+req.getContextPath());
    System.out.println(methodName+"servletPath : "+req.getServletPath());

    String myPath = req.getContextPath()+req.getServletPath()+req.getPathInfo();
    System.out.println(methodName+"myPath : "+myPath);
    // Compares the raw URI with the container's decoded path parts: equal lengths are reported as
    // ISO encoding and different lengths as UTF-8, because percent-escaped multibyte characters
    // make the raw URI longer.
    if(req.getRequestURI().length()==myPath.length()) {
      System.out.println(methodName+"ISO-Codierung");
    } else {
      System.out.println(methodName+"UTF-8-Codierung");
    }

    try {
      System.out.println(methodName+"URI decode : "+wdf.decode(req.getRequestURI()));    
      System.out.println(methodName+"URI UTF-8 : "+URLDecoder.decode(req.getRequestURI(),"UTF-8"));
      System.out.println(methodName+"URI ISO-8859-15 : "+URLDecoder.decode(req.getRequestURI(),"ISO-8859-15"));
      
      // testet ob die Pfadangaben UTF-8 kodiert sind
      String hstr = req.getRequestURI();
      StringUtils su = new StringUtils();
      // Strips "%20" and the listed punctuation so that only characters whose escaping can be
      // checked remain. If decoding as UTF-8 and re-encoding gives the same string back, the path
      // is reported as UTF-8 encoded.
      String valueI = su.strReplace(hstr, "%20", "");
      byte[] hb = valueI.getBytes();
      int len = hb.length;
      byte[] hb1 = new byte[len];
      int count = 0;

      for(int i = 0; i < len; i++){
        switch(hb[i]){
          case (' ') :
          case ('!') :
          case ('#') :
          case ('$') :
          case ('\'') :
          case ('(') :
          case (')') :
          case ('*') :
          case (',') :
          case ('-') :
          case ('.') :
          case ('/') :
          case ('_') :
          break;
        default :
          hb1[count] = hb[i];
          count ++;
          break;
        }
      } 
      String hstr1 = new String (hb1, 0, count);
      String decodeUtf8Str = URLDecoder.decode(hstr1, "UTF-8");
      String encodeUtf8Str = URLEncoder.encode(decodeUtf8Str, "UTF-8");
      if(hstr1.equals(encodeUtf8Str)) {
        System.out.println(methodName+"UTF-8 Codierung vorhanden");
      }

      System.out.println(methodName+"decodeUtf8Str : "+decodeUtf8Str);
      System.out.println(methodName+"encodeUtf8Str : "+encodeUtf8Str);
      
    } catch(Exception e) {
      e.printStackTrace(System.err);
    }
    
  
    System.out.println(methodName+"URL : "+req.getRequestURL());
    System.out.println(methodName+"SessionId : "+req.getRequestedSessionId());
    Enumeration<String> en = req.getAttributeNames();
    if(en!=null) {
      while(en.hasMoreElements()) {
        String name = en.nextElement();
        System.out.println(methodName+"AttributeName : "+name+"="+req.getAttribute(name));
      }
    }
    en = req.getHeaderNames();
    if(en!=null) {
      while(en.hasMoreElements()) {
        String name = en.nextElement();
        System.out.println(methodName+"HeaderName : "+name+"="+req.getHeader(name));
      }
    }
    System.out.println(methodName+"AuthType       : "+req.getAuthType());
    System.out.println(methodName+"PathInfo       : "+req.getPathInfo());
    System.out.println(methodName+"PathTranslated : "+req.getPathTranslated());
   
  }

  
  /**
   * Returns a connected WebDavSession or null. It reuses the cached session under key user + "_" +
   * servletPath (for user u1 and servlet path /a/b the key is "u1_/a/b") or creates a new one, and
   * the finally block forces null whenever isConnected was not set.
   */
  private WebDavSession handleLogin(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    String uri = req.getRequestURI();
    WebDavSession webDavSession = null;
    boolean isConnected = false;
    
    try {
      // Pruefen ob GenericCache bereits vorhanden ist, sonst wird die Instanz hier gebildet.
      GenericCache gc = GenericCache.getInstance("WebDAV.SessionCache", Integer.MAX_VALUE, 10000, 600000);
      String servletPath = WebDavSession.extractServletPathFromUri(uri);
      
      if(!isConnected) {
        String authhead = req.getHeader("Authorization");
        if(authhead != null) {
          String user = null;
          String password = null;
          Base64.Decoder decoder = Base64.getMimeDecoder();
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          StringUtils as = new StringUtils();
          // substring(6) skips the "Basic " scheme prefix before MIME Base64 decoding of
          // "user:password".
          bos.write(decoder.decode(authhead.substring(6)));
          String usernpass = new String(bos.toByteArray());
          // The user name ends at the first colon, so the password may itself contain colons. A
          // header without a colon makes substring throw, which service turns into a 401.
          user = usernpass.substring(0, usernpass.indexOf(":"));
          password = usernpass.substring(usernpass.indexOf(":")+1);
          
          webDavSession = (WebDavSession)gc.get(user +"_"+servletPath);
          if(webDavSession!=null) {
            // A cached session is revived if its server connection dropped. When reconnecting
            // fails, its cache entry is removed and the code falls through to a fresh login below.
            try {
              webDavSession.getSessionController().reconnectIfNeeded();
              gc.resetTimerTaskTimer(); //Timer muss dann hier auch neu gesetzt werden
            } catch(Exception e) {
              System.out.println(methodName+"Login session has timed out");
              webDavSession = null;
              gc.remove(user +"_"+servletPath);
            }
          }

          if(webDavSession!=null) {
            // A cached session is only handed out when the supplied password matches the one
            // stored at login. Otherwise isConnected stays false and the request is refused.
            if(webDavSession.getPassword().equals(password)) {
              isConnected = true;
            }
            
          // Keine Session in Memory vorhanden?
          } else {
            CredentialObject credential = new CredentialObject();
            credential.setUserName(user);
            credential.setPassWord(password);
            credential.setModulInfo("WebDavServlet");

            // Remote address and User-Agent are optional extras for the credential, and failures
            // reading them do not block login.
            try {
              credential.setIp(req.getRemoteAddr());
              credential.setClientInfo(req.getHeader("User-Agent"));
            } catch(Exception e) {}
            
            // connect with a rejected credential throws, which propagates out of handleLogin and
            // gives a 401.
            SessionController sessionController = SessionController.connect(credential);
            sessionController.isConnected();
            
            // Listener fuer die MessageConnection anmelden
            MessageUtils mu = new MessageUtils();
            // One invalidator is subscribed to both the update and delete object listeners, and it
            // receives both connection holders so the subscriptions belong to it.
            RoiCacheInvalidator cacheInvalidator = new RoiCacheInvalidator(sessionController, "RoiProtocols.WEBDAV");
            MessageConnectionHolder messageConnectionHolder = mu.registerSubScriber(cacheInvalidator, "updateObjectListener");
            Vector<MessageConnectionHolder> messageConnectionHolders = new Vector<MessageConnectionHolder>();
            messageConnectionHolders.add(messageConnectionHolder);
            messageConnectionHolder = mu.registerSubScriber(cacheInvalidator, "deleteObjectListener");
            messageConnectionHolders.add(messageConnectionHolder);
            cacheInvalidator.setMessageConnectionHolder(messageConnectionHolders);

            webDavSession = new WebDavSession(user, password, sessionController);
            webDavSession.setUri(req.getRequestURI());
            StringBuilder sb = new StringBuilder();
            // readDynamicShare writes the resolved start folder into sb. For a static share it
            // leaves sb empty, so setStartFolder receives "".
            int status = readDynamicShare(sessionController, servletPath, sb);
            if(status == HttpServletResponse.SC_OK) {
              String startFolder = sb.toString();
              webDavSession.setStartFolder(startFolder, servletPath);
              // Only a fully validated session is cached. On any other status the new
              // SessionController is disconnected and null is returned, which gives a 401.
              gc.put(user+"_"+servletPath, webDavSession);
              gc.setCacheRemoveCallback(new WebDavSessionRemoveCallback());
              isConnected = true;
            } else {
              sessionController.disconnect();
            }
          }
        }
      }
    } finally {
      if(!isConnected) {
        System.out.println(methodName+"Login Error not connected, and no auth defined");
        webDavSession = null;
      }
    }
    return webDavSession;
  }

  @Override
  public void init() throws ServletException {
    System.out.println("WebDAV INIT");
    super.init();
  }

  @Override
  public void destroy() {
    System.out.println("WebDAV DESTROY");
  }
  
  /**
   * Validates the requested share and returns an HTTP status. It gives 500 for null arguments and
   * 200 at once for an empty servletPath (static share). For a dynamic share it gives 403 when no
   * start folder is configured and 404 when that folder is not found. Otherwise it returns the
   * result of the allowed-users check.
   */
  private int readDynamicShare(SessionController sessionController, String servletPath, StringBuilder sbStartFolder) throws Exception {
    if(sessionController == null || sbStartFolder == null || servletPath == null) {
      return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    }
    int status = HttpServletResponse.SC_OK;
    // kein Alias vorhanden (statischer Share)
    if(servletPath.isEmpty()) {
      return status;
    }
    String startFolder = "";
    startFolder = readDynamicStartFolder(sessionController, servletPath);
    if(startFolder == null || startFolder.isEmpty()) {
      return HttpServletResponse.SC_FORBIDDEN;
    }
    sbStartFolder.append(startFolder);
    status = objectAvailable(sessionController, startFolder);
    if(status != HttpServletResponse.SC_OK) {
      return status;
    }
    status = readDynamicAllowedUsers(sessionController, servletPath, startFolder);
    
    return status;
  }
  
  // liest aus dem Dynamischen Share den Startordner
  private String readDynamicStartFolder(SessionController sessionController, String servletPath) throws Exception {
    if(sessionController == null || servletPath == null || servletPath.isEmpty()) {
      return null;
    }
    String startFolder = "";
    try {
      MetaDb mdb = sessionController.getMetaDbInstance();
      // A servletPath such as "/a/b" splits into "", "a" and "b", so element 2 is taken as the
      // share point name; paths with fewer segments leave the start folder empty.
      String[] sharePoints = servletPath.split("/");
      if(sharePoints != null && sharePoints.length > 2) {
        String sharePointName = "";
        sharePointName = sharePoints[2];
        if(sharePointName != null && !sharePointName.isEmpty()) {
          String locStartFolder = sharePointsLocation + sharePointName + "/StartFolder";
          String[] startFolderValues = mdb.getSimplePropertyValue(locStartFolder);
          if(startFolderValues != null) {
            // Only the first value of the property is used as the start folder.
            startFolder = startFolderValues[0];
          }
        }
      }
      if(startFolder != null && !startFolder.isEmpty()) {
        // Substitutes the login name for the placeholder, so a configured "Home/${USERNAME}"
        // becomes "Home/u1" for user u1.
        startFolder = startFolder.replace(USERNAME_PLACEHOLDER, sessionController.getLoginUser().getName());
      }
    } catch(Exception e) {
      // Read errors produce "" rather than an exception, which readDynamicShare reports as 403.
      // null is returned only for bad arguments.
      startFolder = "";
      System.out.println(methodName+"Error during reading of start folder from dynamic share point.");
      e.printStackTrace(System.out);
    }
    return startFolder;
  }
  
  // gibt es den in DynamicShare hinterlegten Startordner in ROI noch?
  private int objectAvailable(SessionController sessionController, String startFolder) {
      int status = HttpServletResponse.SC_NOT_FOUND;
      GlobalObjectClientBean clientBean = null;
      try {
        if(startFolder != null && !startFolder.isEmpty()) {
          clientBean = sessionController.findGlobalObjectByPath(startFolder);
          if(clientBean != null && clientBean.getIsFolder()) {
            status = HttpServletResponse.SC_OK;
          }
        }
      } catch (Exception e) {
        status = HttpServletResponse.SC_NOT_FOUND;
        e.printStackTrace(System.out);
      }
    return status;
  }
  
  /**
   * Returns 200 when the share has no AllowedUsers entry or when the login name appears in it, and
   * 403 when the name is absent or reading fails. A missing share name leaves the status at 200.
   */
  private int readDynamicAllowedUsers(SessionController sessionController, String servletPath, String startFolder) throws Exception {
    if(sessionController == null || servletPath == null || servletPath.isEmpty() || startFolder == null || startFolder.isEmpty()) {
      return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    }
    int status = HttpServletResponse.SC_OK;
    try {
      MetaDb mdb = sessionController.getMetaDbInstance();
      String[] sharePoints = servletPath.split("/");
      String sharePointName = "";
      if(sharePoints != null && sharePoints.length > 2) {
        sharePointName = sharePoints[2];
      }
      if(sharePointName != null && !sharePointName.isEmpty()) {
        String locAllowedUsers = sharePointsLocation + sharePointName + "/AllowedUsers";
        String[] allowedUsersValue = mdb.getSimplePropertyValue(locAllowedUsers);
        String allowedUsers = "";
        if(allowedUsersValue != null) {
          allowedUsers = allowedUsersValue[0];
        }
        if(allowedUsers != null && !allowedUsers.isEmpty()) {
          boolean allowed = false;
          // The list is comma-separated and each entry is trimmed before an exact, case-sensitive
          // comparison, so for "u1, u2" the user u2 is allowed.
          String[] users = allowedUsers.split(",");
          for(int i=0; i<users.length; i++) {
            String user = users[i].trim();
            if(user.equals(sessionController.getLoginUser().getName())) {
              allowed = true;
              break;
            }
          }
          if(allowed) {
            status = HttpServletResponse.SC_OK;
          } else {
            status = HttpServletResponse.SC_FORBIDDEN;
          }
        }
      }
    } catch(Exception e) {
      status = HttpServletResponse.SC_FORBIDDEN;
      System.out.println(methodName+"Error during reading of allowed user form dynamic share point.");
      e.printStackTrace(System.out);
    }
    return status;
  }
}
