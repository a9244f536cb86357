package valdator.support.beans.request;

import javax.xml.bind.annotation.XmlType;

/**
 * The file on the server to download (query parameter fileName), e.g. the downloadFile an action
 * reported.
 */
@XmlType(name = "DownloadRequest")
public class DownloadRequest extends DefaultRequest {
    private String fileName;

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
