/*
 * Carries the inputs of a context-menu request on top of the inherited generic request fields: the
 * folder, the name of the area where the menu opens, and the selected object, each stored as given
 * and returned by its getter.
 */
package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

public class ContextMenuRequestBean extends DynaGenericRequestBean {
    /**
     * Has no initializer, so it stays null until setFolder is called.
     */
    private ObjectLookupBean folder;
    private String areaName = null; // identify area where context is opened
    private ObjectLookupBean selObject; // selected object

    public ObjectLookupBean getFolder() {
        return folder;
    }
    public void setFolder(ObjectLookupBean folder) {
        this.folder = folder;
    }
    public String getAreaName() {
        return areaName;
    }
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
    public ObjectLookupBean getSelObject() {
        return selObject;
    }
    /**
     * Stores the argument as the selected object, despite its parameter name.
     */
    public void setSelObject(ObjectLookupBean selObjectMsgId) {
        this.selObject = selObjectMsgId;
    }
}
