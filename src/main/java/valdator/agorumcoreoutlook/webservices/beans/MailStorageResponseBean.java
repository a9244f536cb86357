/*
 * Adds a folder id to the generic response; being a boxed Long, it stays null until set.
 */
package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

public class MailStorageResponseBean extends DynaGenericResponseBean {
    Long folderId;

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }
}
