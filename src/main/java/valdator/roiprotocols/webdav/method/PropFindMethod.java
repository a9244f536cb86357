package valdator.roiprotocols.webdav.method;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roiprotocols.common.ObjectConnInfoHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavSession;
import valdator.roiprotocols.webdav.common.WebDavStatus;
import valdator.roiprotocols.webdav.common.WebDavXMLWriter;
import valdator.roiprotocols.webdav.handler.GlobalObjectProperty;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the PROPFIND method for WebDAV
 *
 */
public class PropFindMethod extends AbstractWebDavMethod
{

  /** Depth of the directory search */
  private int depth = 0;

  /** The property search mode */
  protected final static int FIND_BY_PROPERTY = 0;

  /** The property search mode */
  protected final static int FIND_ALL_PROP = 1;

  /** The property search mode */
  protected final static int FIND_PROPERTY_NAMES = 2;

  /**
   * Name of the metaDb property which lists the allowed objects
   */
  private final static String METADB_ALLOWED_OBJECTS = "MAIN_MODULE_MANAGEMENT/roiprotocols/webdav/control/AllowedObjects";

  
  public PropFindMethod()
  {
    super();
    // This is used as the prefix of the log lines written by this method.
    methodName = "WebDAV PROPFIND ";
  }

  /**
   * Runs the PROPFIND method.
   *
   * <ul>
   * <li> Get the path which should be searched (use mode SEARCH_ALL if "/webdav" is used).
   * <li> Get the search mode (get POSTed XML document if we use FIND_PROPERTY mode)
   * <li> Set the search depth
   * <li> Do the actual search process
   * <li> Write the XML response to the request
   * </ul>
   *
   * @param webDavSession the WebDavSession for this request
   * @param req           the request which should be processed
   * @param resp          the response for the request
   *
   * @throws WebDavException if a error occurs during command execution
   */
  @Override
  public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException
  {
    try
    {
      // Initialize servlet
      super.run(webDavSession, req, resp);

      // Retrieve the path of the resource
      String fullPath = null;
      String uri = request.getRequestURI();
      // Only the exact URI "/webdav" leaves fullPath null, which later selects the share point
      // listing. Any other URI, including "/webdav/", is resolved through getFullPath().
      if(!uri.equals("/webdav"))
      {
        fullPath = getFullPath();
      }

      // Check if we received a XML document describing the properties we want to retrieve
      if (request.getContentLength() > 0)
      {
        // We have an XML document in the request: parse the document to find what the client wants
        try
        {
          InputStream is = request.getInputStream();
          XMLUtils xu = new XMLUtils();
          Document d = xu.parseXML(new java.io.InputStreamReader(is));

          // Construct the response
          createPropFind(depth, d, fullPath);
        }
        catch(Exception e)
        {
          // Can't parse XML document
          if(e instanceof WebDavException)
            throw (WebDavException)e;

          throw new WebDavException(400);
        }
      }
      else
      {
        // No XML document, return all possible properties
        createPropFind(depth, null, fullPath);
      }
    }
    catch(Throwable e)
    {
      // WebDavException passes through with its own status. Any other Throwable is logged and
      // reported as 500.
      if(e instanceof WebDavException)
        throw (WebDavException)e;

      System.out.println(methodName + "Error");
      e.printStackTrace(System.out);
      throw new WebDavException(500);
    }
  }

  /**
   * Create a PROPFIND request to the resource refered by the given path.
   * Generate the XML response which contains the values of the requested properties for the given path.
   *
   * @param depth    the search depth (valid values are °0°, °1°, °infinity°)
   * @param props    the properties we want the values
   * @param fullPath the path of the resource which we want the properties
   *
   * @throws WebDavException if a error occurs during command execution
   */
  public void createPropFind(int depth, Document props, String fullPath) throws WebDavException
  {
    String msg = "";

    try
    {
      // checks special file
      if (fullPath != null)
        checkSpecialFile(fullPath);

      // Get the object or the folder

      GlobalObjectClientBean clientBean = null;
      // Special files are generated on the fly and have no repository object, so clientBean stays
      // null for them.
      if (fullPath != null)
      {
        // there are no client beans for the special files used by the ROI WebDAV Connector
        if(!isObjectInfoFile && !isConnInfoFile)
          clientBean = getGlobalObjectByPath(fullPath);
      }

      // Something went wrong.  Didn't find the property.
      if (fullPath != null && clientBean == null)
      {
        // The GlobalObject with this relative path was not found
        if((clientBean != null) || (!isObjectInfoFile && !isConnInfoFile))
        {
          msg = "Resource \"" + fullPath + "\" not found.";
          // The requested path is sent back in an "href" header together with the 404.
          response.setHeader("href", fullPath);
          throw new WebDavException(404, msg);
        }
      }

      // the XMLWriter we use
      WebDavXMLWriter wdmsw = new WebDavXMLWriter(response);

      wdmsw.startMultiStatus();

      StringUtils su = new StringUtils();
      String fullServletPath = null;
      if (fullPath == null)
      {
        fullServletPath = request.getRequestURI();
      }
      else
      {
        // The first occurrence of the session start folder in the repository path is replaced by
        // the servlet path, so the Content-Location refers to the URL space rather than to the
        // repository.
        fullServletPath = su.strReplaceFirst(fullPath, session.getStartFolder(session.getServletPath(request)), session.getServletPath(request));
      }

      // We set this header to be able to generated an absolute url.
      // This url can then be used by the client to access the resource.
      WebDavFormater wdf = new WebDavFormater();
      // The absolute URL is built from the request host plus the encoded servlet path.
      response.addHeader("Content-Location", wdf.getRequestHost(request) + wdf.encode(fullServletPath));

      // We transform the full path to a relative path (valid for this request)
      String path = null;
      // This holds the parent folder only. investigateProperties appends the resource name, and it
      // uses "/" when fullPath is null.
      if (fullPath != null)
        path = getParentFolderPathFromFullPath(fullPath);

      // Investigate the properties we want to retrieve for this resource
      investigateProperties(clientBean, props, wdmsw, path, fullPath);

      wdmsw.endMultiStatus();
    }
    catch (Exception e)
    {
      if(e instanceof WebDavException)
        throw (WebDavException)e;

      System.out.println(methodName + "createPropPath Error");
      e.printStackTrace(System.out);
      throw new WebDavException(500);
    }
  }

  /**
   * Investigate the properties we received from the client regarding the resource path.
   *
   * @param clientBean the object we must apply the method to
   * @param props      the properties to retrieve for the object
   * @param wdmsw      the XMLWriter which will generate the response
   * @param path       the path of the resource (relative to the WebDAV URL)
   * @param fullPath   the full path of the resource (including the WebDAV URL)
   *
   * @throws Exception if a error occurs during command execution
   */
  public void investigateProperties(GlobalObjectClientBean clientBean, Document props, WebDavXMLWriter wdmsw, String path, String fullPath) throws Exception
  {

    // Only 0, 1 and -1 are handled. -1 lists the direct children just like 1, with no recursion.
    // Any other value writes no response element, leaving the multistatus empty.
    int depth = getDepth();

    // search mode
    int type = FIND_ALL_PROP;

    // if we have a property search (the clients requests specific properties by XML document)
    Vector<String[]> properties = null;

    if(props != null)
    {
      // Retrieving the different nodes from the props param
      Element rootElement = props.getDocumentElement();
      NodeList childList = rootElement.getChildNodes();

      Node propNode = null;
      int len = childList.getLength();

      // analyse if the client send specific nodes like prop & scruct by FIND_BY_PROPERTY or allprop & scruct by FIND_ALL_PROP
      for (int i = 0; i < len; i++)
      {
        Node currentNode = childList.item(i);

        switch (currentNode.getNodeType())
        {
          case Node.ELEMENT_NODE:
            // "allprop" also ends with "prop", so this test matches it first and sets
            // FIND_BY_PROPERTY. The allprop test below must stay after this one so it can override
            // that. When several such elements occur, the last one decides the mode.
            if (currentNode.getNodeName().endsWith("prop"))
            {
              type = FIND_BY_PROPERTY;
              propNode = currentNode;
            }
            if (currentNode.getNodeName().endsWith("propname"))
              type = FIND_PROPERTY_NAMES;
            if (currentNode.getNodeName().endsWith("allprop"))
              type = FIND_ALL_PROP;
        }
      }

      // if we have a property search we parse the property and add the result in a separate data structure
      if (type == FIND_BY_PROPERTY)
      {
        properties = new Vector<String[]>();

        // PropNode is set whenever the mode is FIND_BY_PROPERTY, because both are assigned
        // together above.
        childList = propNode.getChildNodes();

        len = childList.getLength();

        // the request had specific property values
        for (int i = 0; i < len; i++)
        {
          Node currentNode = childList.item(i);

          switch (currentNode.getNodeType())
          {
            case Node.ELEMENT_NODE:
              String nodeName = currentNode.getNodeName();
              String propertyName = null;
              // The prefix is stripped from the name so matching works for "D:displayname" as well
              // as "displayname". The namespace URI is kept separately.
              if (nodeName.indexOf(':') != -1)
                propertyName = nodeName.substring(nodeName.indexOf(':') + 1);
              else
                propertyName = nodeName;

              String nameSpace = currentNode.getNamespaceURI();
              // A missing namespace becomes "", which later means the property is written without
              // a namespace.
              if (nameSpace == null)
                nameSpace = "";

              // add the property and its namespace to the list
              properties.addElement(new String[]{propertyName, nameSpace});
              break;
          }
        }
      }
    }

    // Special files ignore the requested depth and the name appending below. They are answered
    // with depth 0 for the path as given.
    if(isSpecialFile())
    {
      // file containing the generated object information or the connector specific settings passed to the WebDAV Connector
      // the depth element is ignored

      // parses the properties of the special file
      GlobalObjectClientBean treatedParent = clientBean;

      parseProperties(treatedParent, 0, properties, type, wdmsw, path, fullPath);
      return;
    }

    // folder or object
    String name = "";
    if (fullPath != null)
    {
      name = clientBean.getName();
      // This appends the name to the parent path, with a trailing slash for folders. For example,
      // parent "/Docs" and folder "a" give "/Docs/a/", and a child "b.txt" then becomes
      // "/Docs/a/b.txt".
      path += "/" + name;
      if (clientBean instanceof FolderObjectClientBean)
        path += '/';
    }
    else
    {
      // WebDAV URL itself (http://host/webdav/)
      path = "/";
      // The WebDAV URL itself is answered with the properties of the session root folder.
      clientBean = session.getSessionController().getRootFolder();
    }

    // we only use the parent in depth 0
    if(depth == 0)
    {
      GlobalObjectClientBean treatedParent = clientBean;
      parseProperties(treatedParent, depth, properties, type, wdmsw, path, fullPath);
    }

    // in the depth 1 and depth -1 we use all children too
    else if((depth == 1) || (depth == -1))
    {
      GlobalObjectClientBean treatedParent = clientBean;

      parseProperties(treatedParent, depth, properties, type, wdmsw, path, fullPath);

      // go to children (only folder are processed) if current path is a folder
      if (clientBean instanceof FolderObjectClientBean)
      {
        String[] sArray = null;
        try
        {
          // read the allowed objects used to filter the children
          final MetaDb metaDb = this.session.getSessionController().getMetaDbInstance();
          // If this read fails, sArray stays null and is passed on unchanged as the child filter.
          sArray = metaDb.getSimplePropertyValue(METADB_ALLOWED_OBJECTS);
        }
        catch(Throwable e)
        {
        }

        // root-folder
        GlobalObjectClientBean[] allItems = null;

        // alternative names of startfolders  
        List<String> names = null;

        if (fullPath != null)
        {
          // subfolders
          allItems = ((FolderObjectClientBean)clientBean).getItemsObjectsOnly(sArray);
        }
        else
        {
          // webdav URL itself including virtual subfolder created for each sharepoint
          MetaDb mdb = session.getSessionController().getMetaDbInstance();
          String baseKey = "MAIN_MODULE_MANAGEMENT/roiprotocols/webdav/control/SharePoints";
          // Every share point becomes a virtual child folder of "/webdav". Share points without a
          // start folder, or whose start folder cannot be found, are skipped without error.
          String[] sharePoints = mdb.listSimplePropertyBundle(baseKey);
          GlobalObjectClientBean sfObj = null;
          String sf = null;
          List<GlobalObjectClientBean> items = new ArrayList<GlobalObjectClientBean>();
          names = new ArrayList<String>();
          if (sharePoints != null)
          {
            for (String sharePoint : sharePoints)
            {
              sf = null;
              try
              {
                // Only the first configured value is used. A missing or empty value ends up in the
                // catch below.
                sf = mdb.getSimplePropertyValue(baseKey + "/" + sharePoint + "/StartFolder")[0];
              }
              catch (Exception e)
              {
                // for an empty sharepoint control no StartFolder is set and this causes an exception
              }
              sfObj = null;
              if (sf != null)
              {
                try
                {
                  sfObj = session.getSessionController().findGlobalObjectByPath(sf);
                }
                catch (Exception e)
                {
                  // maybe there are no folders matching the configured StartFolder property
                  // it is also possible that the StartFolder existed has been deleted
                }
              }
              if (sfObj != null)
              {
                items.add(sfObj);
                // Items and names are appended in pairs only when the start folder resolved, so
                // index i in allItems always matches index i in names.
                names.add(sharePoint);
              }
            }
          }
          allItems = items.toArray(new GlobalObjectClientBean[0]);
        }

        if (allItems != null)
        {
          GlobalObjectClientBean item;
          int lenI = allItems.length;
          for (int i = 0; i < lenI; i++)
          {
            item = allItems[i];
            if (item != null)
            {
              // Names is non-null only for the WebDAV root listing. There each start folder is
              // shown under its share point name instead of its own object name.
              if (names != null)
                name = names.get(i);
              else
                name = item.getName();

              // a slash is appended to the name for folders
              if (item instanceof FolderObjectClientBean)
              {
                name += '/';
              }
              treatedParent = item;
              // Path ends with "/" here, either as the root or as a folder path, so the child path
              // is just the concatenation. For example, "/" + "Share/" gives "/Share/".
              parseProperties(treatedParent, depth, properties, type, wdmsw, path + name, fullPath);
            }
          }
        }
      }
    }
  }

  /**
   * Parse the object & prepared the xml response with the properties and their values
   *
   * @param treatedParent     object from which properties are returned
   * @param depth             depth value of this request
   * @param propertiesVector  the properties vector we want the values
   * @param type              the type of search we want to execute (by properties or for all)
   * @param wdmsw             the XMLWriter used for the response
   * @param path              the relative path of this resource (relative to the base of the webdav URL ("/webdav")
   * @param fullPath          the full path of the resource (incliding webdav URL "/webdav")
   *
   * @throws Exception if a error occurs during command execution
   */
  private void parseProperties(GlobalObjectClientBean treatedParent, int depth, Vector<String[]> propertiesVector, int type, WebDavXMLWriter wdmsw, String path, String fullPath) throws Exception
  {
    // Special files build their href from fullPath, so the root is used when there is none.
    if (fullPath == null)
      fullPath = "/";

    // list of extended properties (not filled here)
    List<GlobalObjectProperty> extPropertyList = null;

    Hashtable<String, String> namespaces = null;

    if (treatedParent != null)
    {
      // get the list of namespaces used in extendedpropertylist
      namespaces = getAvailableNamespaces(extPropertyList);
    }

    // default namespaces
    String namespacesStr = "xmlns:D=\"DAV:\" xmlns:A=\"http://apache.org/dav/props/\" xmlns:Z=\"urn:schemas-microsoft-com:\"";

    // add additional namespaces
    if(namespaces != null && namespaces.size() > 0)
    {
      Enumeration<String> keys = namespaces.keys();
      while(keys.hasMoreElements())
      {
        String key = keys.nextElement();
        String value = namespaces.get(key);
        namespacesStr += " xmlns:" + key + "=\"" + value + "\"";
      }
    }

    WebDavFormater wdf = new WebDavFormater();

    // startTag "response"
    wdmsw.writeStartEndTag("response", namespacesStr, 0);

    // the standard property of each object 
    String status = new String("HTTP/1.1 200 " + WebDavStatus.getStatusText(200));

    // information of value of the object
    StringBuffer output = null;
    boolean isDocument = false;
    long contentLength = 0L;
    String formatStr = "";
    String createDate = "";
    String lastAccessTime = "";
    String lastModifiedDate = "";
    String eTag = "";
    int fileFlags = 0;
    String binFlags = null;

    // value of the displayed properties
    String href;
    String displayName;

    // separate code for special files
    if(isSpecialFile())
    {
      // href & display name
      href = wdf.getRequestHost(request);
      href += wdf.encode(getServletFullPath(fullPath));
      // The display name of a special file is the last segment of its path.
      displayName = fullPath.substring(fullPath.lastIndexOf('/') + 1);

      // values
      isDocument = false;
      output = new StringBuffer();
      boolean isok = false;
      if(isObjectInfoFile)
        isok = ObjectConnInfoHandler.generateObjectInfo(session.getSessionController(), fullPath, output);
      else if(isConnInfoFile)
        isok = ObjectConnInfoHandler.generateConnInfo(session.getSessionController(), fullPath, "webdav", output, isJson);

      // If generation fails, the values keep their defaults: length 0, empty type, dates and eTag,
      // and flags 0.
      if(isok)
      {
        contentLength = output.length();

        if(isJson)
          formatStr = "application/json";
        else
          formatStr = "text/xml";

        createDate = wdf.getISOCreationDate(new java.util.Date());
        lastAccessTime = createDate;
        lastModifiedDate = createDate;

        // fixed eTag for the generated output
        eTag = "-1";

        // fixed flags because there are no standard properties for it
        fileFlags = 4;
      }
    }
    else
    {
      href = wdf.encode(getServletFullPath(path));
      displayName = treatedParent.getName();
      // Folders keep length 0 and an empty content type, and they are reported as collections
      // below.
      isDocument = session.getSessionController().isDocument(treatedParent);
      if(isDocument)
      {
        FormatObjectClientBean format = null;
        if(treatedParent instanceof ContentInterface)
        {
          contentLength = ((ContentInterface)treatedParent).getContentSize();
          format = ((ContentInterface)treatedParent).getFormat();
        }
        // A document without a format gets an empty content type.
        formatStr = (format == null) ? "" : format.getMimeType();
      }

      eTag = wdf.getETagFromObject(treatedParent, getParentFolder());

      createDate = wdf.getISOCreationDate(treatedParent.getCreateDate());
      lastModifiedDate = wdf.formatDateType2(treatedParent.getLastModifyDate());

      // the default last access date is always the current date
      Date dat = new Date();

      // for documents the last access date is read from the access counter
      if(isDocument)
      {
        try
        {
          // If the counter cannot be read, the error is only logged and the current date set above
          // is kept.
          AccessCounterUtils acu = new AccessCounterUtils(treatedParent.getSessionController());
          AccessCounterObjectClientBean acocb = acu.getAccessCounterObject(treatedParent.getId());

          if(acocb != null)
            dat = acocb.getLastAccessDate();
        }
        catch(Exception e)
        {
          System.out.println("WebDAV PROPFIND Error during reading of last access date.");
          e.printStackTrace(System.out);
        }
      }

      lastAccessTime = wdf.getISOCreationDate(dat);

      // mask the flags for use with the windows specific webdav tags
      fileFlags = treatedParent.getFlags();
    }

    // add properties for all objects
    wdmsw.writeTag("href", href);
    // Bits outside the sum of the four flag constants are cleared, so only these attributes reach
    // the Win32FileAttributes value built below.
    fileFlags &= GlobalObjectClientBean.FLAG_ARCHIVE + + GlobalObjectClientBean.FLAG_HIDDEN + GlobalObjectClientBean.FLAG_READONLY + GlobalObjectClientBean.FLAG_SYSTEM;

    // Set bit 28 and then drop the first hex digit to get seven zero-padded digits, and prepend
    // "0" to make eight. For example, flags 0x21 give 0x10000021, then "10000021", then "0000021",
    // and finally "00000021". This relies on the masked flags staying below 0x10000000.
    binFlags = "0" + Integer.toHexString(0x10000000 | fileFlags).toUpperCase().substring(1);

    // switch the type of properties we retrieve
    switch (type)
    {
      case FIND_BY_PROPERTY:
        // Requested properties without a value are collected here and reported in a second
        // propstat with status 404.
        Vector<String[]> propertiesNotFound = new Vector<String[]>();

        // <propstat node>
        wdmsw.writeStartEndTag("propstat", "", 0);

        // <prop node>
        wdmsw.writeStartEndTag("prop", "", 0);

        if (propertiesVector != null)
        {
          Enumeration<String[]> properties = propertiesVector.elements();

          //parse the requested properties
          while (properties.hasMoreElements())
          {
            String[] propertyArr = properties.nextElement();
            String property = propertyArr[0];
            String propertyNS = propertyArr[1];

            if (property.equals("creationdate"))
            {
              wdmsw.writeTag("creationdate", createDate);
            }
            else if (property.equals("displayname"))
            {
              wdmsw.writeTag("displayname", displayName, true);
            }
            else if (property.equals("getcontentlanguage"))
            {
              // add value only for object
              if (isDocument || isSpecialFile())
                wdmsw.writeTag("getcontentlanguage", "");
              else
                propertiesNotFound.addElement(new String[]{property, ""});
            }
            else if (property.equals("getcontentlength"))
            {
              // add value only for object
              if (isDocument || isSpecialFile())
                wdmsw.writeTag("getcontentlength", contentLength + "");
              else
                propertiesNotFound.addElement(new String[]{property, ""});
            }
            else if (property.equals("getcontenttype"))
            {
              if (isDocument || isSpecialFile())
                wdmsw.writeTag("getcontenttype", formatStr);
              else
                propertiesNotFound.addElement(new String[]{property, ""});
            }
            else if (property.equals("getetag"))
            {
              // add the value of etag
              wdmsw.writeTag("getetag", eTag);
              if(!(isDocument || isSpecialFile()))
                propertiesNotFound.addElement(new String[]{property, ""});
            }
            else if (property.equals("getlastmodified"))
            {
              // add the date of last modification
              wdmsw.writeTag("getlastmodified", lastModifiedDate);
            }
            else if (property.equals("resourcetype"))
            {
              // for folder write the collection node
              if (isDocument || isSpecialFile())
                wdmsw.writeTag("resourcetype", "");
              else
              {
                wdmsw.writeStartEndTag("resourcetype", "", 0);
                wdmsw.writeTag("collection", "");
                wdmsw.writeStartEndTag("resourcetype", "", 1);
              }
            }
            else if (property.equals("source"))
            {
              wdmsw.writeTag("source", "");
            }
            else if (property.equals("supportedlock"))
            {
              writeSupportedLock(wdmsw);
            }
            else if (property.equals("lockdiscovery"))
            {
              // retrieves the lockdiscovery (if the object is in locked state)
              if (!generateLockDiscovery(path, wdmsw, treatedParent, depth))
                propertiesNotFound.addElement(new String[]{property, ""});
            }
            else if (property.equals("Win32CreationTime"))
            {
              // we use the same date for win32creationtime and creationdate
              wdmsw.writeTag("Z", "Win32CreationTime", createDate);
            }
            else if (property.equals("Win32LastAccessTime"))
            {
              wdmsw.writeTag("Z", "Win32LastAccessTime", lastAccessTime);
            }
            else if (property.equals("Win32LastModifiedTime"))
            {
              // like etag the date of last modification is only available for objects & files but folders
              if (isDocument || isSpecialFile())
                wdmsw.writeTag("Z", "Win32LastModifiedTime", lastModifiedDate);
              else
                propertiesNotFound.addElement(new String[]{property, ""});
            }
            else if (property.equals("Win32FileAttributes"))
            {
              // add a Hexadecimal value coded on 8 digits prepending with 0
              wdmsw.writeTag("Z", "Win32FileAttributes", "" + binFlags);
            }
            else
            {
              // other properties are looked up as extended attributes
              if (treatedParent != null)
              {
                AttributeValue value = treatedParent.getExtendedAttribute(property);
                // Only string-valued extended attributes are returned. Other types count as not
                // found, and they keep the requested namespace so the client can match them.
                if (value != null && value instanceof AttributeValueString)
                {
                  wdmsw.writeTagNS(property, value.getString(), true, propertyNS);
                }
                else
                  propertiesNotFound.addElement(new String[]{property, propertyNS});
              }
              else
                propertiesNotFound.addElement(new String[]{property, ""});
            }
          }
        }

        // append result value
        wdmsw.writeStartEndTag("prop", "", 1);

        // status 200 for the found properties
        wdmsw.writeTag("status", status);

        // end propstat HTTP 200 node
        wdmsw.writeStartEndTag("propstat", "", 1);

        // add extra node for all undefined attributes
        Enumeration<String[]> propertiesNotFoundList = propertiesNotFound.elements();

        // The 404 propstat is written only when at least one property was missing.
        if (propertiesNotFoundList.hasMoreElements())
        {
          int errval = 404;

          // create a new status
          status = new String("HTTP/1.1 " + errval + " " + WebDavStatus.getStatusText(errval));

          // add start tag
          wdmsw.writeStartEndTag("propstat", "", 0);

          // add start tag for properties
          wdmsw.writeStartEndTag("prop", "", 0);

          String[] props;

          // add all properties not available
          while (propertiesNotFoundList.hasMoreElements())
          {
            props = propertiesNotFoundList.nextElement();

            // Entries with a namespace are written with it, while the others use the default
            // writer.
            if (props[1] != null && props[1].length() > 0)
              wdmsw.writeTagNS(props[0], "", false, props[1]);
            else
              wdmsw.writeTag(props[0], "");
          }

          // end propstat 404 error node
          wdmsw.writeStartEndTag("prop", "", 1);

          // add error 404 for unknown properties
          wdmsw.writeTag("status", status);

          // end propstat HTTP 404 node
          wdmsw.writeStartEndTag("propstat", "", 1);
        }
        break;

      case FIND_ALL_PROP:

        // begin propstat 200 node
        wdmsw.writeStartEndTag("propstat", "", 0);

        // prop node
        wdmsw.writeStartEndTag("prop", "", 0);

        wdmsw.writeTag("creationdate", createDate);
        wdmsw.writeTag("displayname", displayName, true);
        wdmsw.writeTag("getcontentlanguage", null);

        // like resourcetype we use a different value for foder & objects, files
        if (isDocument || isSpecialFile())
        {
          wdmsw.writeTag("resourcetype", "");
          wdmsw.writeTag("getcontentlength", contentLength + "");
          wdmsw.writeTag("getcontenttype", formatStr);
        }
        else
        {
          wdmsw.writeStartEndTag("resourcetype", "", 0);
          wdmsw.writeTag("collection", "");
          wdmsw.writeStartEndTag("resourcetype", "", 1);
        }
        wdmsw.writeTag("getetag", eTag);
        wdmsw.writeTag("getlastmodified", lastModifiedDate);

        // windows specific properties attributes for all objects
        wdmsw.writeTag("Z", "Win32CreationTime", createDate);
        wdmsw.writeTag("Z", "Win32LastAccessTime", lastAccessTime);

        if (isDocument || isSpecialFile())
          wdmsw.writeTag("Z", "Win32LastModifiedTime", lastModifiedDate);

        wdmsw.writeTag("Z", "Win32FileAttributes", binFlags + "");

        // add additional properties which are returned if we do not specify a PROPFIND body
        if(treatedParent != null)
        {
          // This reads the extended attributes and adds it to the PROPFIND in the AttributeName with the value of the attribute
          Map<String, AttributeValue> extendedAttributes = treatedParent.getExtendedAttributes();
          if (extendedAttributes != null)
          {
            Set<String> keys = extendedAttributes.keySet();
            // Only string attributes are listed, each under its own attribute name as tag.
            for(String key : keys)
            {
              String attrName = key;
              AttributeValue value = extendedAttributes.get(key);
              if (value instanceof AttributeValueString)
              {
                String attrValue = (value).getString();
                wdmsw.writeTagNS(attrName, attrValue, true);
              }
            }
          }
        }

        // also send supportedlock & lockdiscovery
        writeSupportedLock(wdmsw);
        generateLockDiscovery(path, wdmsw, treatedParent, depth);
        wdmsw.writeTag("source", "");

        // end prop node
        wdmsw.writeStartEndTag("prop", "", 1);

        // add staus value
        wdmsw.writeTag("status", status);

        // end propstat HTTP 200 node
        wdmsw.writeStartEndTag("propstat", "", 1);

        break;

      case FIND_PROPERTY_NAMES:
        // begin propstat 200 node
        wdmsw.writeStartEndTag("propstat", "", 0);

        // begin prop node
        wdmsw.writeStartEndTag("prop", "", 0);

        wdmsw.writeTag("creationdate", createDate);
        wdmsw.writeTag("displayname", displayName, true);

        // for object & files but not for folder
        if (isDocument || isSpecialFile())
        {
          wdmsw.writeTag("getcontentlanguage", null);
          wdmsw.writeTag("getcontentlength", contentLength + "");
          wdmsw.writeTag("getcontenttype", formatStr);
        }

        wdmsw.writeTag("getlastmodified", lastModifiedDate);

        wdmsw.writeTag("resourcetype", "");

        // writes the etag
        wdmsw.writeTag("getetag", eTag);

        wdmsw.writeTag("source", "");
        wdmsw.writeTag("lockdiscovery", "");

        // windows specific properties attributes for all objects
        wdmsw.writeTag("Z", "Win32CreationTime", "");
        wdmsw.writeTag("Z", "Win32LastAccessTime", lastAccessTime);

        if (isDocument || isSpecialFile())
          wdmsw.writeTag("Z", "Win32LastModifiedTime", "");
        wdmsw.writeTag("Z", "Win32FileAttributes", "");

        // write the names of the string extended attributes
        if(treatedParent != null)
        {
          Map<String, AttributeValue> extendedAttributes = treatedParent.getExtendedAttributes();
          if (extendedAttributes != null)
          {
            Set<String> keys = extendedAttributes.keySet();
            for(String key : keys)
            {
              String attrName = key;
              AttributeValue value = extendedAttributes.get(key);
              if(value instanceof AttributeValueString)
                wdmsw.writeTagNS(attrName, "", true);
            }
          }
        }

        // end prop node
        wdmsw.writeStartEndTag("prop", "", 1);

        // add value
        wdmsw.writeTag("status", status);

        // end 200 propstat node
        wdmsw.writeStartEndTag("propstat", "", 1);
        break;
    }
    wdmsw.writeStartEndTag("response", "", 1);
    // This runs once per response element, that is once per resource in the listing.
    wdmsw.writeToResponse();
  }

  /**
   * Build list of all extendedProperty for the concerned globalObject
   *
   * @param extPropertyList List of all globalObjectProperty
   *
   * @return if the extPropertyList is empty = null if the extPropertyList has at least one targetAttribute null else Hashtable with ns & namespace
   */
  private Hashtable<String, String> getAvailableNamespaces(List<GlobalObjectProperty> extPropertyList)
  {
    // if the namespace has not been defined we don't check it
    if(extPropertyList == null || extPropertyList.size() == 0)
      return null;

    // Each distinct namespace gets the next prefix in order. For example, "urn:a", "urn:b" and
    // "urn:a" map to ns1 and ns2. The property names in the given list are rewritten in place to
    // "prefix:name".
    Hashtable<String, String> namespaces = new Hashtable<String, String>();

    String nsPrefix = "";
    int nsCount = 0;
    for(int i = 0; i < extPropertyList.size(); i++)
    {
      GlobalObjectProperty prop = extPropertyList.get(i);


      // if the namespace has not been filled in configuration attributes
      String nsName = prop.getNamespace();
      if(nsName != "")
      {
        if(!namespaces.containsValue(nsName))
        {
          nsCount++;

          // we use the prefix +nsCount in order to ensure a little bit the mapping between ns<n> and a namespace
          nsPrefix = "ns" + nsCount;
          namespaces.put(nsPrefix, nsName);
        }
      }
      if(nsPrefix != "")
      {
        prop.setName(nsPrefix + ":" + prop.getName());
      }
    }

    return namespaces;
  }

  private List<GlobalObjectProperty> getExtendedAttributeListOld(GlobalObjectClientBean clientBean)
  {

    if(clientBean == null)
      return null;

    List<GlobalObjectProperty> propertyList = null;

    Hashtable<String, AttributeValue> attributesExt = null;
    try
    {
      attributesExt = clientBean.getAllExtendedAttributes();
      if(attributesExt == null || attributesExt.size() == 0)
        return null;

      propertyList = new ArrayList<GlobalObjectProperty>();

      Enumeration<String> attrKeys = attributesExt.keys();
      while(attrKeys.hasMoreElements())
      {
        String attrName = attrKeys.nextElement();
        AttributeValue attrValue = attributesExt.get(attrName);

        String attrNs = "";

        // Stored attribute names can encode a namespace as "<ns>_NS_<name>", with "_C_" standing
        // for ':'. For example, "urn_C_x_NS_title" gives namespace "urn:x" and name "title". Names
        // with no "_NS_" or with several are kept whole with an empty namespace.
        String[] parts = attrName.split("_NS_");

        if(parts.length == 2)
        {
          attrNs = parts[0];
          attrNs = attrNs.replace("_C_", ":");
          attrName = parts[1];
          attrName = attrName.replace("_C_", ":");
        }

        // A null value object becomes the text "null" through string concatenation.
        propertyList.add(new GlobalObjectProperty(attrNs, attrName, (attrValue.getObject()) + "", 0, 200));
      }

    }
    catch(Exception e)
    {
      // Any failure discards the partial list and returns null.
      propertyList = null;
      e.printStackTrace(System.out);
    }

    return propertyList;
  }

}
