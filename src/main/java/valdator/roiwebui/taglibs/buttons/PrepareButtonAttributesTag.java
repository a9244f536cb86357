package valdator.roiwebui.taglibs.buttons;

import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.tiles.util.TagUtils;
import org.apache.struts.tiles.ComponentContext;

/**
 * Hilfsklasse fuer accept- und cancel-Button-Tile. <br>
 */
public final class PrepareButtonAttributesTag extends TagSupport {

    private String scopeName = null;

    private int scope = PageContext.PAGE_SCOPE;

    /**
     * Starttag der Klasse <br>
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     * @exception JspException
     */
    public int doStartTag() throws JspException {

        // The Tiles component context lives in request scope. Without it there are no tile
        // attributes to copy, so the page is stopped with a JspException.
        ComponentContext compContext = (ComponentContext) pageContext.getAttribute("org.apache.struts.taglib.tiles.CompContext", PageContext.REQUEST_SCOPE);
        if (compContext == null) {

            // Fehler Meldung
            throw new JspException("Error - tag importAttribute : no tiles context found.");
        }

        // The setter only stores the scope name, so it is resolved here on every start. An unset
        // name falls back to page scope.
        scope = TagUtils.getScope(scopeName, PageContext.PAGE_SCOPE);

        // for each attribute in component context
        Iterator names = compContext.getAttributeNames();
        while (names.hasNext()) {
            String name = (String) names.next();
            Object value = compContext.getAttribute(name);
            // Setting a null value on the PageContext would remove the attribute, so an empty
            // string is stored instead.
            if (value == null) {
                value = "";
            }

            pageContext.setAttribute(name, value, scope);
        }

        // A Disabled value from the tile wins. Only when the tile gave none is the action form's
        // flag used, and if that is also null the value becomes "false".
        String disabled = (String) pageContext.getAttribute("Disabled", scope);
        if (disabled == null) {

            // Aktuellen ActionForm Bean aus dem Request holen
            GenericEditMaskActionForm actionForm = (GenericEditMaskActionForm) pageContext.getRequest().getAttribute("GenericEditMaskActionForm");
            disabled = actionForm.getDisabled();
            if (disabled == null) {
                disabled = "false";
            }
        }

        pageContext.setAttribute("Disabled", disabled, scope);

        return (SKIP_BODY);
    }

    /**
     * Endtag der Klasse <br>
     * 
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     * @exception JspException
     */
    public int doEndTag() throws JspException {
        return (EVAL_PAGE);
    }

    /**
     * Resourcen widerherstellen <br>
     * 
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release() {
        super.release();
        // Tag handlers can be reused, so both fields go back to their defaults here.
        scopeName = null;
        scope = PageContext.PAGE_SCOPE;
    }

    /**
     * @param scope
     *            Das zu setzende scope.
     */
    public void setScope(String scope) {
        this.scopeName = scope;
    }

    /**
     * @return Returns the scope.
     */
    public String getScope() {
        return scopeName;
    }

}
