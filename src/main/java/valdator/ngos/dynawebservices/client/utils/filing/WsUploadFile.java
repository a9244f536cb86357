/*
 * Streams content over HTTP to a wsfiling endpoint and returns the id the server replies with.
 * Callers set the stream and its length, and either a folder id plus file name or an existing file
 * id, and may add a custom base URL or extra query text. doWs builds the endpoint by swapping the
 * last path segment of the base URL, assembles the query, and sends the stream through
 * HTTPUtils.sendStream. It parses the reply after stripping newlines and double quotes, and any
 * exception is printed and turned into a null result.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.net.URLEncoder;

public class WsUploadFile {

    /**
     * Recomputed on every doWs call from customUrl or the configured web service URL.
     */
    private String url = null;
    private Long folderId = null;
    private Long fileId = null;
    private InputStream inputStream = null;
    /**
     * Stays -1 until setFileLength is called.
     */
    private long fileLength = -1;
    private String fileName = null;
    private String transactionId = null;
    private MetaDb metaDb = null;
    private String wsSessionId = null;

    private String customUrl = null;
    /**
     * Appended verbatim right after the session and transaction parameters, so it must start with
     * "&" to form its own parameter.
     */
    private String additionParam = null;

    public String getAdditionParam() {
        return additionParam;
    }

    public void setAdditionParam(String additionParam) {
        this.additionParam = additionParam;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public WsUploadFile(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb)
    {
        this.metaDb = metaDb;
        // Only the session id string is kept; the login bean itself is not retained.
        this.wsSessionId = loginResponseBean.getWsSessionId();
        this.transactionId = transactionId;
    }

    public WsUploadFile(String wsSessionId, String transactionId, MetaDb metaDb)
    {
        this.metaDb = metaDb;
        this.wsSessionId = wsSessionId;
        this.transactionId = transactionId;
    }

    public Long doWs() throws DynaWebservicesException {

        Long id = null;

        try {

            HTTPUtils httpUtils = new HTTPUtils();

            StringUtils su = new StringUtils();

            DynaWebservicesClientProperties props = new DynaWebservicesClientProperties();
            // A custom URL, when set, overrides the configured web service URL.
            if (customUrl != null) {
                url = customUrl;
            } else {
                url = props.getWebServiceUrl();
            }
            // Replaces everything after the last slash, so "a/b/services" becomes "a/b/wsfiling";
            // a URL without a slash makes substring throw, which the catch below turns into a null
            // result.
            url = url.substring(0, url.lastIndexOf("/")) + "/wsfiling";

            // The transaction parameter is left out entirely when transactionId is null.
            String upload = url + "?action=upload&" + "wsSessionId=" + wsSessionId + (transactionId == null ? "" : "&transactionId=" + transactionId);
            if (additionParam != null) {
                upload += additionParam;
            }
            // A folder id selects the create-new-file form and takes precedence over fileId. The
            // name is URL-encoded with the platform default charset.
            if (folderId != null) {
                upload += "&name=" + URLEncoder.encode(fileName) + "&folderId=" + folderId;
            } else {
                upload += "&objectId=" + fileId;
            }
            String ret = httpUtils.sendStream(inputStream, fileLength, upload);
            ret = su.strReplace(ret, "\n", "");
            // A reply such as "\"123\"\n" becomes 123; a non-numeric reply throws
            // NumberFormatException, which is caught below.
            id = new Long(su.strReplace(ret, "\"", ""));
        } catch (Exception e) {
            // All failures end here, so id remains null and nothing is thrown to the caller.
            e.printStackTrace(System.err);
        }

        return id;
    }

    /**
     * Optional - If it is set, a new file will be created in this folder.
     *
     * @param folderId
     */
    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    /**
     * Optional - Used when no folder is set: the content of this file is uploaded.
     *
     * @param fileId of the file
     */
    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    /**
     * Mandatory - The stream with the content to upload.
     *
     * @param fileInputStream
     */
    public void setFileInputStream(InputStream fileInputStream) {
        this.inputStream = fileInputStream;
    }

    /**
     * Mandatory - The length of the content to upload.
     *
     * @param fileLength
     */
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
