/*
 * Client side of a file transfer protocol that posts to a single servlet URL. Control requests are
 * request beans written with Java serialization into the POST body, and the response body is
 * deserialized into the matching response bean. Uploads instead stream raw bytes, with the action
 * and ids in the query string. Downloads post a serialized request and copy the response bytes
 * into the caller's stream. One HttpClient is created lazily and reused, and each call builds a
 * new HttpState from the cookie table. The current transfer's stream wrapper is kept in a field so
 * abort can cancel it.
 */
package valdator.roiwebui.filetransfer.protocol.common;

import valdator.roiwebui.filetransfer.protocol.beans.RequestCheckSessionFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestCreateFolderFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestDownloadFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestGetTextFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestLockFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestObjectInfoFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseCheckSessionFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseCreateFolderFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseGetTextFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseLockFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseObjectInfoFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseUploadFileTransferBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class FileTransferProtocolHelper
{
    private String servletUrl = null;

    /**
     * Added to object-info, lock and create-folder requests.
     */
    private long uploadId = -1L;

    /**
     * Set only while sendStream runs, and abort checks it first.
     */
    private FileTransferInputStream ftip = null;

    private FileTransferOutputStream outputStream = null;

    /**
     * Cookie name to value. Both are taken with toString, and null means no cookies are sent.
     */
    private Hashtable cookieHash = null;

    private String path = null;

    private boolean isSSL = false;

    private HttpClient client = null;

    public FileTransferProtocolHelper(String newServletUrl, long newUploadId, Hashtable cookieHash, boolean isSSL)
    {
        this.cookieHash = cookieHash;
        this.servletUrl = newServletUrl;
        this.uploadId = newUploadId;
        this.path = servletUrl;
        this.isSSL = isSSL;
        if (isSSL)
        {
            try
            {
                URL url = new URL(path);
                // Registration is static in HttpClient, so this https factory applies to every
                // client in the JVM and uses the port written in the URL.
                Protocol.registerProtocol("https", new Protocol("https", new EasySSLProtocolSocketFactory(), url.getPort()));
            }
            catch (Exception e)
            {
                // A failure is only printed, and the helper is still built.
                e.printStackTrace(System.err);
            }
        }
    }

    public ResponseObjectInfoFileTransferBean getObjectInfo(long objectId, long folderId, String path, boolean includeVersionInfo, boolean includeAccessInfo) throws Exception
    {
        RequestObjectInfoFileTransferBean req = new RequestObjectInfoFileTransferBean();
        req.setFolderId(folderId);
        req.setObjectId(objectId);
        req.setRelativePath(path);
        req.setIncludeAccessInfo(includeAccessInfo);
        req.setIncludeVersionInfo(includeVersionInfo);
        // Delegating means the upload id is set in one place for both overloads.
        return getObjectInfo(req);
    }

    public ResponseObjectInfoFileTransferBean getObjectInfo(RequestObjectInfoFileTransferBean req) throws Exception
    {
        req.setUploadId(uploadId);
        // If the server replies with another bean type, the cast throws ClassCastException.
        return (ResponseObjectInfoFileTransferBean) sendObject(req);
    }

    /**
     * Returns the text for the given key, or the key itself if the request fails.
     */
    public String getText(String textKey)
    {
        String sRet = textKey;
        try
        {
            RequestGetTextFileTransferBean requestGetText = new RequestGetTextFileTransferBean();
            requestGetText.setTextKey(textKey);
            ResponseGetTextFileTransferBean responseGetText = (ResponseGetTextFileTransferBean) sendObject(requestGetText);
            sRet = responseGetText.getText();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
        return sRet;
    }

    /**
     * Returns the texts for the given keys, or null if the request fails.
     */
    public Hashtable getText(ArrayList textList)
    {
        try
        {
            RequestGetTextFileTransferBean requestGetText = new RequestGetTextFileTransferBean();
            requestGetText.setTextList(textList);
            ResponseGetTextFileTransferBean responseGetText = (ResponseGetTextFileTransferBean) sendObject(requestGetText);
            return responseGetText.getTextHash();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            return null;
        }
    }

    public boolean checkSession()
    {
        try
        {
            RequestCheckSessionFileTransferBean requestCheckSession = new RequestCheckSessionFileTransferBean();
            ResponseCheckSessionFileTransferBean responseCheckSession = (ResponseCheckSessionFileTransferBean) sendObject(requestCheckSession);
            // Any transport or deserialization error counts as a dead session.
            return responseCheckSession.getSessionIsAlive();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            return false;
        }
    }

    public ResponseCreateFolderFileTransferBean createFolder(long folderId, String name) throws Exception
    {
        RequestCreateFolderFileTransferBean req = new RequestCreateFolderFileTransferBean();
        req.setFolderId(folderId);
        req.setName(name);
        return createFolder(req);
    }

    public ResponseLockFileTransferBean lockFile(long objectId, boolean shouldUnlock) throws Exception
    {
        RequestLockFileTransferBean req = new RequestLockFileTransferBean();
        req.setObjectId(objectId);
        req.setShouldUnlock(shouldUnlock);
        req.setUploadId(uploadId);
        return (ResponseLockFileTransferBean) sendObject(req);
    }

    public ResponseCreateFolderFileTransferBean createFolder(RequestCreateFolderFileTransferBean req) throws Exception
    {
        req.setUploadId(uploadId);
        return (ResponseCreateFolderFileTransferBean) sendObject(req);
    }

    public ResponseUploadFileTransferBean uploadFile(long folderId, long fileSize, String name, FileTransferCallback ftcb, InputStream is) throws Exception
    {
        // Example: folderId 7 and name "a b.txt" give ?aktion=uploadFile&folderId=7&name=a+b.txt,
        // encoded with the platform default charset.
        String param = "?aktion=uploadFile&folderId=" + folderId + "&name=" + URLEncoder.encode(name);
        return (ResponseUploadFileTransferBean) sendStream(is, fileSize, param, ftcb);
    }

    public ResponseUploadFileTransferBean uploadFile(long objectId, long fileSize, FileTransferCallback ftcb, InputStream is) throws Exception
    {
        // Identifies the target by objectId instead of by folder and name.
        String param = "?aktion=uploadFile&objectId=" + objectId;
        return (ResponseUploadFileTransferBean) sendStream(is, fileSize, param, ftcb);
    }

    public void downloadFile(long objectId, FileTransferCallback ftcb, OutputStream os) throws Exception
    {
        RequestDownloadFileTransferBean requestDownloadFile = new RequestDownloadFileTransferBean();
        requestDownloadFile.setObjectId(objectId);
        // The response bytes go into os, and the callback sees each chunk written.
        this.receiveStream(requestDownloadFile, os, ftcb);
    }

    private void handleCookies(HttpState initialState, String sUrl)
    {
        if (cookieHash != null)
        {
            // Adds one cookie per table entry, each with path "/" and not marked secure.
            Enumeration keyEnum = cookieHash.keys();
            while (keyEnum.hasMoreElements())
            {
                String key = keyEnum.nextElement().toString();
                String value = cookieHash.get(key).toString();
                URL url = null;
                try
                {
                    url = new URL(sUrl);
                }
                catch (Exception e)
                {
                }
                Cookie cookie = new Cookie(url.getHost() + ":" + url.getPort(), key, value, "/", null, false);
                initialState.addCookie(cookie);
            }
        }
    }

    private Object sendObject(Object obj) throws Exception
    {
        if (client == null)
        {
            client = new HttpClient();
        }
        // Post-Method aufbauen u. Anfrage absenden
        client.setTimeout(0);
        PostMethod httppost = new PostMethod(path);
        HttpState initialState = new HttpState();
        handleCookies(initialState, servletUrl);
        // The state is replaced on every call so cookies match the current table.
        client.setState(initialState);
        ByteArrayInputStream bis = objectToInputStream(obj);
        httppost.setRequestBody(bis);
        // available() on a ByteArrayInputStream is the full serialized size, since nothing has
        // been read yet.
        httppost.setRequestContentLength(bis.available());
        client.executeMethod(httppost);
        InputStream is = httppost.getResponseBodyAsStream();
        // The response body must be a single Java-serialized object.
        ObjectInputStream ois = new ObjectInputStream(is);
        Object objRet = ois.readObject();
        httppost.releaseConnection();
        httppost = null;
        try
        {
            // Tries to close the host connection after each object request and ignores any
            // failure.
            client.getHttpConnectionManager().getConnection(client.getHostConfiguration()).close();
        }
        catch (Exception e)
        {
        }
        return objRet;
    }

    private Object sendStream(InputStream inpS, long length, String param, FileTransferCallback ftcb) throws Exception
    {
        // Client und Post-Method aufbauen
        if (client == null)
        {
            client = new HttpClient();
        }
        PostMethod httppost = new PostMethod(path + param);
        HttpState initialState = new HttpState();
        handleCookies(initialState, servletUrl);
        client.setState(initialState);
        // Kept in the field so abort can stop the upload while the body is being sent.
        ftip = new FileTransferInputStream(inpS, ftcb);
        httppost.setRequestBody(ftip);
        // The length is narrowed to int, so sizes above 2147483647 bytes wrap to a wrong value.
        httppost.setRequestContentLength((int) length);
        // Anfrage absenden u. Response auslesen
        try
        {
            // Send errors, including the close caused by an abort, are swallowed, and the response
            // read below decides the result.
            client.executeMethod(httppost);
        }
        catch (Exception e)
        {
        }
        Object objRet = null;
        try
        {
            InputStream is = httppost.getResponseBodyAsStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            // On any read failure objRet stays null, so uploadFile then returns null instead of
            // throwing.
            objRet = ois.readObject();
        }
        catch (Exception e)
        {
        }
        httppost.releaseConnection();
        httppost = null;
        // Cleared so a later abort does not reach a finished upload.
        ftip = null;
        return objRet;
    }

    private void receiveStream(Object obj, OutputStream outS, FileTransferCallback ftcb) throws Exception
    {
        // Client und Post-Method aufbauen
        if (client == null)
        {
            client = new HttpClient();
        }
        PostMethod httppost = new PostMethod(path);
        HttpState initialState = new HttpState();
        handleCookies(initialState, servletUrl);
        client.setState(initialState);
        ByteArrayInputStream bis = objectToInputStream(obj);
        httppost.setRequestBody(bis);
        httppost.setRequestContentLength(bis.available());
        // Anfrage absenden u. Response auslesen
        client.executeMethod(httppost);
        InputStream is = httppost.getResponseBodyAsStream();
        // Stored so abort can cancel the download, but abort only reaches it when no upload
        // wrapper is set.
        outputStream = new FileTransferOutputStream(outS, ftcb);
        byte[] buffer = new byte[1024];
        int read = 0;
        Exception readError = null;
        try
        {
            // Copies in 1 KB chunks and stops at the first read that returns 0 or -1.
            while ((read = is.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (Exception e)
        {
            // The error is held so the streams are closed and the connection released before it is
            // rethrown.
            readError = e;
        }
        try
        {
            // The wrapper does not override close, so OutputStream's no-op close runs here and the
            // caller's stream stays open.
            outputStream.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            is.close();
        }
        catch (Exception e)
        {
        }
        httppost.releaseConnection();
        httppost = null;
        ftip = null;
        if (readError != null)
        {
            throw readError;
        }
    }

    /**
     * Serializes obj into memory. obj must be Serializable, or writeObject throws
     * NotSerializableException.
     */
    private ByteArrayInputStream objectToInputStream(Object obj) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        ByteArrayInputStream bis = null;
        try
        {
            bis = new ByteArrayInputStream(bos.toByteArray());
        }
        catch (Exception e)
        {
        }
        return bis;
    }

    /**
     * The flag takes effect at the wrapper's next read or write, not at once.
     */
    public void abort()
    {
        if (ftip != null)
        {
            ftip.abort();
        }
        else if (outputStream != null)
        {
            outputStream.abort();
        }
    }
}
