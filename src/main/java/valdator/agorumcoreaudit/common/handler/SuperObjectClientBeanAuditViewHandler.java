package valdator.agorumcoreaudit.common.handler;

/**
 * Diese Klasse ist für jeden möglichen ClientBean-Typ eine Stellvertreterklasse. In der Methode "isFolder" kann angegeben werden ob diese
 * Klasse ein Folderobjekt ist oder nicht (stellvertretend). In der Methode "getIconType" kann der Icontyp angegeben werden.
 * Für jede Klasse ist ein ClientBeanAuditViewHandler angelegt der diese Klasse dann erbt. Sollten für verschiedene
 * Klassen mögliche sprechende Logiken dazu kommen, so müssen diese entsprechend eingefügt werden und im jeweiligen
 * Stellvertreter angewendet werden.
 *
 */

public class SuperObjectClientBeanAuditViewHandler {

    /**
     * This default applies wherever a subclass does not override it, so such types are never
     * folders.
     */
    public boolean isFolder() {
	return false;
    }

    /**
     * The "default" icon type is used by any subclass without its own override.
     */
    public String getIconType() {
	return "default";
    }
}
