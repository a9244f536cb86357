/*
 * Serves object-related commands that arrive over a socket. handleCommand picks a handler by the
 * action string, and each handler reads entries from the incoming Hashtable and returns a new
 * Hashtable whose "status" entry is "ok" or "error"; that table is written back on the same
 * socket. Several handlers turn a local path on a mounted share into a server path: they look the
 * mount prefix up in the session's shares table and put that share's start path in front. They
 * then read or change the object through web service calls bound to the session id and server.
 * uploadFiles streams local files to the server's filing endpoint while a progress dialog, given
 * this handler, is shown; abortUpload stops further files and closes the current stream.
 */
package valdator.clientexecute.client.plugins.system;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.beans.SharesBean;
import valdator.clientexecute.client.common.ClientExecuteLog;
import valdator.clientexecute.client.common.ClientExecuteUtils;
import valdator.clientexecute.client.plugins.common.FileInputStreamWrapper;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.filing.FilingResponseBean;
import valdator.ngos.dynawebservices.client.beans.filing.LockObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.UnlockObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class handles commands that are connected to objects.
 */
public class ObjectHandler
{
  /**
   * Shared by every handler: supplies the shares table keyed by mount prefix, the web service
   * session id and the server base URL.
   */
  private SessionCacheBean sessionCacheBean = null;
  /**
   * Checked before each file in uploadFiles; once abortUpload has set it, no further file is
   * started.
   */
  private boolean abortUpload = false;
  /**
   * The stream of the file currently being sent, kept in a field so that abortUpload can close it
   * from outside the upload loop.
   */
  private FileInputStreamWrapper fisWrapper = null;

  public ObjectHandler(SessionCacheBean sessionCacheBean)
  {
    this.sessionCacheBean = sessionCacheBean;
  }

  /**
   * Dispatches on the exact action string; an action matched by no branch writes nothing back to
   * the socket. Exceptions from the handlers' write-back calls propagate to the caller.
   */
  public void handleCommand(String action, Socket socket, BufferedReader bStream, ClientExecuteUtils clientExecuteUtils, Hashtable orgParameters, String redirectUrl)
    throws Throwable
  {
    if (action.equals("object:hasMount"))
    {
      Hashtable retParams = this.hasMount(orgParameters);
      clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
    }
    else if (action.equals("object:uploadFiles"))
    {
      Hashtable retParams = this.uploadFiles(orgParameters);
      clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
    }
    else if (action.equals("object:getIdsFromFullPath"))
    {
      Hashtable retParams = this.getIdsFromFullPath(orgParameters);
      clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
    }
    else if (action.equals("object:getObjectInfo"))
    {
      Hashtable retParams = this.getObjectInfo(orgParameters);
      clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
    }
    else if (action.equals("object:lockUnlock"))
    {
      // Lock/unlock and link first redirect the browser to the close page and only then write the
      // result table. The current time in noCache makes each redirect URL different, so a cached
      // response is not reused.
      Hashtable retParams = this.lockUnlock(orgParameters);
      clientExecuteUtils.redirectMe(socket,
        redirectUrl + "/roiwebui/roiwebui_module/SSOClose.jsp" + "?noCache=" + System.currentTimeMillis());
      clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
    }
    else if (action.equals("object:link"))
    {
      Hashtable retParams = this.link(orgParameters);
      clientExecuteUtils.redirectMe(socket,
        redirectUrl + "/roiwebui/roiwebui_module/SSOClose.jsp" + "?noCache=" + System.currentTimeMillis());
      clientExecuteUtils.writeParametersBack(retParams, socket, bStream);
    }
    else if (action.equals("object:getPortalMenu"))
    {
      // The menu actions build a new SystemHelper for each request and write its XML text directly
      // instead of a parameter table.
      SystemHelper systemHelper = new SystemHelper(this.sessionCacheBean);
      String portalMenuXml = systemHelper.getPortalMenu();
      clientExecuteUtils.writeBack(socket, bStream, portalMenuXml);
    }
    else if (action.equals("object:getContextMenu"))
    {
      SystemHelper systemHelper = new SystemHelper(this.sessionCacheBean);
      String contextMenuXml = systemHelper.getContextMenu(orgParameters);
      clientExecuteUtils.writeBack(socket, bStream, contextMenuXml);
    }
    else if (action.equals("object:getQuickSearch"))
    {
      SystemHelper systemHelper = new SystemHelper(this.sessionCacheBean);
      String quickSearchXml = systemHelper.getQuickSearch();
      clientExecuteUtils.writeBack(socket, bStream, quickSearchXml);
    }
  }

  /**
   * Lowercases mountTo before the lookup, so it matches only lowercase keys in the shares table. A
   * missing mountTo throws out of this method because no try block surrounds it. Without a shares
   * table the result holds only status "ok" and no "hasMount" entry.
   */
  public Hashtable hasMount(Hashtable orgParameters)
  {
    Hashtable params = new Hashtable();
    String mountTo = ((String) orgParameters.get("mountTo")).toLowerCase();
    ClientExecuteLog.log("MountTo: " + mountTo);
    if (this.sessionCacheBean.getSharesHash() != null)
    {
      ClientExecuteLog.log("Got Shares");
      if ((this.sessionCacheBean.getSharesHash().containsKey(mountTo)))
      {
        ClientExecuteLog.log("hasMount: true");
        params.put("hasMount", "true");
      }
      else
      {
        ClientExecuteLog.log("hasMount: false");
        params.put("hasMount", "false");
      }
    }
    else
    {
      ClientExecuteLog.log("no Shares found");
    }

    params.put("status", "ok");
    return params;
  }

  /**
   * Looks up the server ids of the file and of its parent folder. If the mount is not in the
   * shares table, the result is empty and has no "status" entry. A missing shares table or
   * parameter throws inside the try and yields status "error".
   */
  public Hashtable getIdsFromFullPath(Hashtable orgParameters)
  {
    Hashtable params = new Hashtable();
    try
    {
      String fullPath = (String) orgParameters.get("fullPath");
      String mountTo = (String) orgParameters.get("mountTo");

      SharesBean sharesBean = (SharesBean) this.sessionCacheBean.getSharesHash().get(mountTo.toLowerCase());
      if (sharesBean != null)
      {
        // Translation for SystemId....
        String systemFullPath = fullPath.substring(mountTo.length());
        systemFullPath = systemFullPath.replace('\\', '/');
        // Example: fullPath "X:\docs\a.txt", mountTo "X:\" and start path "/root" give
        // "docs\a.txt", then "docs/a.txt", then "/root/docs/a.txt". The slash is added only when
        // the remainder does not already start with one.
        systemFullPath = sharesBean.getStartPath()
          + (systemFullPath.startsWith("/") ? "" : "/")
          + systemFullPath;
        // The parent path is everything before the last slash, so "/root/docs/a.txt" gives
        // "/root/docs".
        String systemFullPathParent = systemFullPath.substring(0,
          systemFullPath.lastIndexOf("/"));
        System.err.println("SystemFullPath: " + systemFullPath);
        DynaWebservicesCall call = new DynaWebservicesCall();
        GetItemsAttributesRequestBean reqBean = new GetItemsAttributesRequestBean();
        ObjectLookupBean object = new ObjectLookupBean();
        object.setFullPath(systemFullPath);
        ObjectLookupBean parentObject = new ObjectLookupBean();
        parentObject.setFullPath(systemFullPathParent);
        // The object and its parent go in one request. The code reads items[0] as the file and
        // items[1] as the folder, so it relies on the response keeping this order.
        reqBean.setObjects(new ObjectLookupBean[] { object, parentObject });
        // Only ID is requested, so attributes[0] of each returned item is the id.
        reqBean.setRequestAttributes(new String[] { "ID" });
        reqBean.setStartItem(0);
        ItemsResponseBean respBean = null;
        try
        {
          // A failing call is only printed and leaves respBean null, which the check below turns
          // into status "error".
          respBean = (ItemsResponseBean) call.callStaticService(this.sessionCacheBean.getWsSessionId(),
            "NgOSItemsService", "getItemsAttributes", this.sessionCacheBean.getServer()
              + "/dynawebservices/call", ItemsResponseBean.class,
            reqBean);
        }
        catch (Throwable t)
        {
          t.printStackTrace(System.err);
        }
        if (respBean != null)
        {
          ItemBean[] items = respBean.getItems();
          String objectId = items[0].getAttributes()[0];
          String parentObjectId = items[1].getAttributes()[0];
          // Values may come back wrapped in double quotes. When the first character is a quote,
          // the first and last characters are cut off, so "\"42\"" becomes "42".
          if (objectId.startsWith("\""))
            objectId = objectId.substring(1, objectId.length() - 1);
          if (parentObjectId.startsWith("\""))
            parentObjectId = parentObjectId.substring(1,
              parentObjectId.length() - 1);
          params.put("objectId", "" + objectId);
          params.put("folderId", "" + parentObjectId);
          params.put("status", "ok");
        }
        else
        {
          params.put("status", "error");
        }
      }
    }
    catch (Exception e)
    {
      ClientExecuteLog.printException(e);
      params.put("status", "error");
    }
    return params;
  }

  /**
   * Reads id, last modifier, lock state and description for one file. It can also resolve the last
   * modifier's given and family names.
   */
  public Hashtable getObjectInfo(Hashtable orgParameters)
  {
    Hashtable params = new Hashtable();
    try
    {
      String fullPath = (String) orgParameters.get("fullPath");
      String mountTo = (String) orgParameters.get("mountTo");
      boolean getLastModifier = false;
      try
      {
        // Boolean.valueOf yields true only for "true" in any case; a missing value gives false. A
        // non-String value fails the cast and is swallowed, leaving false.
        getLastModifier = Boolean.valueOf((String)orgParameters.get("getLastModifier"));
      }
      catch (Exception e) {}

      SharesBean sharesBean = (SharesBean) this.sessionCacheBean.getSharesHash().get(mountTo.toLowerCase());
      if (sharesBean != null)
      {
        // Translation for SystemId....
        String systemFullPath = fullPath.substring(mountTo.length());
        systemFullPath = systemFullPath.replace('\\', '/');
        systemFullPath = sharesBean.getStartPath()
          + (systemFullPath.startsWith("/") ? "" : "/")
          + systemFullPath;
        String systemFullPathParent = systemFullPath.substring(0,
          systemFullPath.lastIndexOf("/"));
        System.err.println("SystemFullPath: " + systemFullPath);
        DynaWebservicesCall call = new DynaWebservicesCall();
        GetItemsAttributesRequestBean reqBean = new GetItemsAttributesRequestBean();
        ObjectLookupBean object = new ObjectLookupBean();
        object.setFullPath(systemFullPath);
        ObjectLookupBean parentObject = new ObjectLookupBean();
        parentObject.setFullPath(systemFullPathParent);
        reqBean.setObjects(new ObjectLookupBean[] { object });
        // The four attributes are read below by position 0 to 3 of the first item, in this order.
        reqBean.setRequestAttributes(new String[] { "ID", "LASTMODIFIER", "LOCKSTATE", "DESCRIPTION" });
        reqBean.setStartItem(0);
        ItemsResponseBean respBean = null;
        try
        {
          respBean = (ItemsResponseBean) call.callStaticService(this.sessionCacheBean.getWsSessionId(),
            "NgOSItemsService", "getItemsAttributes", this.sessionCacheBean.getServer()
              + "/dynawebservices/call", ItemsResponseBean.class,
            reqBean);
        }
        catch (Throwable t)
        {
          t.printStackTrace(System.err);
        }
        if (respBean != null)
        {
          ItemBean[] items = respBean.getItems();
          String objectId = items[0].getAttributes()[0];
          String lastModifier = items[0].getAttributes()[1];
          String lockState = items[0].getAttributes()[2];
          String description = items[0].getAttributes()[3];
          if (objectId.startsWith("\""))
            objectId = objectId.substring(1, objectId.length() - 1);
          if (lastModifier.startsWith("\""))
            lastModifier = lastModifier.substring(1, lastModifier.length() - 1);
          if (lockState.startsWith("\""))
            lockState = lockState.substring(1, lockState.length() - 1);
          // A description may be null or the text "null". It is unquoted only when it is neither,
          // and the same test decides below whether it is returned.
          if (description != null && !description.equals("null") && description.startsWith("\""))
            description = description.substring(1, description.length() - 1);
          try
          {
            // Second lookup: the lastModifier value is parsed as a numeric object id. The request
            // looks for a user profile whose DIRECTORYUSEROBJECT equals it and asks for the given
            // and family names.
            if (getLastModifier)
            {
              GetObjectByAttributeRequestBean reqBean1 = new GetObjectByAttributeRequestBean();
              ObjectLookupBean lastMod = new ObjectLookupBean();
              lastMod.setObjectId(Long.parseLong(lastModifier));
              reqBean1.setAttributeName("DIRECTORYUSEROBJECT");
              reqBean1.setAttributeValueDataType(4);
              reqBean1.setAttributeValueObjectLookupBean(lastMod);
              reqBean1.setObjectClassName("InfoUserProfileObject");
              reqBean1.setOperator("=");
              reqBean1.setRequestAttributes(new String[] { "GIVENNAME", "FAMILYNAME" });
              reqBean1.setStartItem(0);
              // This call reuses respBean. Any failure in the name lookup, such as a non-numeric
              // id or no items, is caught below and only leaves out the name entries; the base
              // info is still returned with status "ok".
              respBean = (ItemsResponseBean) call.callStaticService(this.sessionCacheBean.getWsSessionId(),
                    "NgOSItemsService", "getObjectByAttribute",
                    this.sessionCacheBean.getServer() + "/dynawebservices/call",
                    ItemsResponseBean.class,
                    reqBean1);
              ItemBean it = respBean.getItems()[0];
              String givenName = it.getAttributes()[0];
              String familyName = it.getAttributes()[1];
              if (!givenName.equals("null") && givenName.startsWith("\""))
                  givenName = givenName.substring(1, givenName.length() - 1);
              if (!familyName.equals("null") && familyName.startsWith("\""))
                  familyName = familyName.substring(1, familyName.length() - 1);
              // A name that came back as the text "null" is left out rather than returned.
              if (!givenName.equals("null"))
                  params.put("lastModGivenName", ""+givenName);
              if (!familyName.equals("null"))
                  params.put("lastModFamilyName", ""+familyName);
            }
          }
          catch (Throwable t)
          {
            t.printStackTrace(System.err);
          }
          params.put("objectId", "" + objectId);
          params.put("lastModifier", "" + lastModifier);
          params.put("lockState", "" + lockState);
          if (description != null && !description.equals("null"))
            params.put("description", "" + description);
          params.put("status", "ok");
        }
        else
        {
          params.put("status", "error");
        }
      }
    }
    catch (Exception e)
    {
      ClientExecuteLog.printException(e);
      params.put("status", "error");
    }
    return params;
  }

  /**
   * Locks the file when doLock is "true" in any case; any other value, or none, unlocks it. The
   * mount prefix is inputFile up to and including its first backslash, so "X:\docs\a.txt" gives
   * "X:\".
   */
  public Hashtable lockUnlock(Hashtable orgParameters)
  {
    Hashtable params = new Hashtable();
    try
    {
      String inputFile = (String) orgParameters.get("inputFile");
      String fullPath = inputFile;
      String mountTo = inputFile.substring(0, inputFile.indexOf("\\") + 1);
      String doLockS = (String) orgParameters.get("doLock");
      boolean doLock = (doLockS != null && doLockS.equalsIgnoreCase("true"));
      SharesBean sharesBean = (SharesBean) this.sessionCacheBean.getSharesHash().get(mountTo.toLowerCase());
      if (sharesBean != null)
      {
        // Translation for SystemId....
        String systemFullPath = fullPath.substring(mountTo.length());
        systemFullPath = systemFullPath.replace('\\', '/');
        systemFullPath = sharesBean.getStartPath()
          + (systemFullPath.startsWith("/") ? "" : "/")
          + systemFullPath;
        String systemFullPathParent = systemFullPath.substring(0,
          systemFullPath.lastIndexOf("/"));
        System.err.println("SystemFullPath: " + systemFullPath);
        DynaWebservicesCall call = new DynaWebservicesCall();
        ObjectLookupBean object = new ObjectLookupBean();
        object.setFullPath(systemFullPath);
        // The response bean is not read. Success means the call did not throw, and a thrown error
        // returns status "error" at once.
        if (doLock)
        {
          LockObjectRequestBean lorb = new LockObjectRequestBean();
          lorb.setLockState(1);
          lorb.setObject(object);
          try
          {
            FilingResponseBean resp = (FilingResponseBean) call.callStaticService(
              this.sessionCacheBean.getWsSessionId(),
              "NgOSFilingService", "lockObject",
              this.sessionCacheBean.getServer() + "/dynawebservices/call",
              FilingResponseBean.class, lorb);
          }
          catch (Throwable t)
          {
            t.printStackTrace(System.err);
            params.put("status", "error");
            return params;
          }
        }
        else
        {
          UnlockObjectRequestBean lorb = new UnlockObjectRequestBean();
          lorb.setObject(object);
          try
          {
            FilingResponseBean resp = (FilingResponseBean) call.callStaticService(
              this.sessionCacheBean.getWsSessionId(),
              "NgOSFilingService", "unlockObject",
              this.sessionCacheBean.getServer() + "/dynawebservices/call",
              FilingResponseBean.class, lorb);
          }
          catch (Throwable t)
          {
            t.printStackTrace(System.err);
            params.put("status", "error");
            return params;
          }
        }
        // When the mount is unknown, this line is not reached and the result has no "status"
        // entry.
        params.put("status", "ok");
      }
    }
    catch (Exception e)
    {
      ClientExecuteLog.printException(e);
      params.put("status", "error");
    }
    return params;
  }

  /**
   * Resolves the share and system path in the same way as lockUnlock and logs it. It makes no web
   * service call and reports "ok" when the mount is known; otherwise the result is empty.
   */
  public Hashtable link(Hashtable orgParameters)
  {
    Hashtable params = new Hashtable();
    try
    {
      String inputFile = (String) orgParameters.get("inputFile");
      String fullPath = inputFile;
      String mountTo = inputFile.substring(0, inputFile.indexOf("\\") + 1);
      String objectsToLink = (String) orgParameters.get("objectsToLink");
      SharesBean sharesBean = (SharesBean) this.sessionCacheBean.getSharesHash().get(mountTo.toLowerCase());
      if (sharesBean != null)
      {
        // Translation for SystemId....
        String systemFullPath = fullPath.substring(mountTo.length());
        systemFullPath = systemFullPath.replace('\\', '/');
        systemFullPath = sharesBean.getStartPath()
          + (systemFullPath.startsWith("/") ? "" : "/")
          + systemFullPath;
        String systemFullPathParent = systemFullPath.substring(0,
          systemFullPath.lastIndexOf("/"));
        System.err.println("SystemFullPath: " + systemFullPath);
        params.put("status", "ok");
      }
    }
    catch (Exception e)
    {
      ClientExecuteLog.printException(e);
      params.put("status", "error");
    }
    return params;
  }

  /**
   * Sets the flag tested between files, then closes the current stream. Any exception from close
   * is ignored, including the one raised when no upload has opened a stream yet.
   */
  public void abortUpload()
  {
    this.abortUpload = true;
    try
    {
      this.fisWrapper.close();
    }
    catch (Exception e) {}
  }

  /**
   * Uploads each path in inputFiles in order and returns the new object ids and file names of the
   * uploads that succeeded. The dialog is shown before the work starts and hidden after the
   * try/catch, so it closes on the error path as well.
   */
  public Hashtable uploadFiles(Hashtable orgParameters)
  {
    Hashtable params = new Hashtable();
    UploadFileDialog uploadFileDialog = new UploadFileDialog(this);
    uploadFileDialog.setFileLabel("");
    uploadFileDialog.setProgressBar(0);
    uploadFileDialog.show();
    HTTPUtils httpUtils = new HTTPUtils();
    StringUtils su = new StringUtils();
    try
    {
      String transactionId = null;
      String url = this.sessionCacheBean.getServer() + "/dynawebservices/wsfiling";
      // transactionId is null here, so the base URL carries only the action and the session id.
      String upload = url + "?action=upload&wsSessionId=" + this.sessionCacheBean.getWsSessionId()
        + ((transactionId == null) ? "" : ("&transactionId=" + transactionId));
      String folderId = (String) orgParameters.get("folderId");
      String fileId = (String) orgParameters.get("fileId");
      ArrayList ids = new ArrayList();
      ArrayList names = new ArrayList();
      // inputFiles must be a String[] value, not a single String.
      String[] inputFiles = (String[]) orgParameters.get("inputFiles");
      int len = inputFiles.length;
      String baseUpload = upload;

      StringUtils stringUtils = new StringUtils();
      for (int i = 0; i < len && !this.abortUpload; i++)
      {
        // Turns the placeholder "$$PLUS$$" back into "+" before the path is used.
        inputFiles[i] = stringUtils.strReplace(inputFiles[i], "$$PLUS$$", "+");
        File file = new File(inputFiles[i]);
        String fileName = file.getName();
        uploadFileDialog.setFileLabel(fileName);
        uploadFileDialog.setProgressBar(0);
        // If a file cannot be opened, the exception leaves the loop for the outer catch. The
        // remaining files are skipped and the whole result becomes "error", even though earlier
        // files were uploaded.
        FileInputStream fileInputStream = new FileInputStream(file);
        long fileLength = file.length();
        if (fileLength >= 0L)
        {
          this.fisWrapper = new FileInputStreamWrapper(fileInputStream, uploadFileDialog, fileLength);
          // Picks the target. A folderId creates a new named object in that folder; otherwise a
          // fileId sends the content to that existing object; otherwise only the name is sent.
          if (folderId != null)
          {
            upload = baseUpload + "&name=" + URLEncoder.encode(fileName) + "&folderId=" + folderId;
          }
          else
          {
            if (fileId != null)
              upload = baseUpload + "&objectId=" + fileId;
            else
              upload = baseUpload + "&name=" + URLEncoder.encode(fileName);
          }
          try
          {
            // The reply has its newlines and quotes removed and is parsed as a Long, so
            // "\"1234\"\n" becomes 1234. A failed send or a non-numeric reply is logged and that
            // file is left out. The id and the name are added only together, after the parse
            // succeeds, so the two lists stay aligned.
            String ret = httpUtils.sendStream(this.fisWrapper, fileLength, upload);
            ret = su.strReplace(ret, "\n", "");
            ids.add(""
              + new Long(su.strReplace(ret, "\"", "")));
            names.add("" + fileName);
          }
          catch (Exception e)
          {
            ClientExecuteLog.printException(e);
          }
          finally
          {
            // The file stream is closed after every attempt, whether the send succeeded or failed.
            if (fileInputStream != null)
            {
              fileInputStream.close();
              fileInputStream = null;
            }
          }
        }
      }
      // The status is "ok" even when some or all files failed; only the successful ones appear in
      // "ids" and "names", in input order.
      params.put("status", "ok");
      len = ids.size();
      String[] idArr = new String[len];
      String[] nameArr = new String[len];
      for (int i = 0; i < len; i++)
      {
        idArr[i] = "" + ids.get(i);
        nameArr[i] = "" + names.get(i);
      }
      params.put("ids", idArr);
      params.put("names", nameArr);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      params.put("status", "error");
    }
    uploadFileDialog.hide();
    return params;
  }
}
