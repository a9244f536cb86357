/*
 * Adds the context-menu items, as an array, to the inherited generic response fields.
 */
package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

public class ContextMenuResponseBean extends DynaGenericResponseBean {

    /**
     * Starts null and is package-private, so code in this package can read it without the getter.
     */
    ContextMenuItemBean[] contextMenu = null;

    public ContextMenuItemBean[] getContextMenu() {
        return contextMenu;
    }

    public void setContextMenu(ContextMenuItemBean[] contextMenu) {
        this.contextMenu = contextMenu;
    }
}
