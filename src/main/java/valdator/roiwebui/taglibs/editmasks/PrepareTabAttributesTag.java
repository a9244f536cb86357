package valdator.roiwebui.taglibs.editmasks;

import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.tiles.util.TagUtils;
import org.apache.struts.tiles.ComponentContext;

/**
 * Hilfsklasse fuer die Erstellung der Dokumenteigenschaften Seite. <br>
 */
public final class PrepareTabAttributesTag extends TagSupport
{

    private String scopeName = null;

    private int scope = PageContext.PAGE_SCOPE;

    /**
     * Starttag der Klasse
     * <p>
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     * @exception JspException
     */
    public int doStartTag() throws JspException
    {

	// The context is required even though none of its attributes are copied here. Without it the
	// page is stopped.
	ComponentContext compContext = (ComponentContext) pageContext.getAttribute("org.apache.struts.taglib.tiles.CompContext", PageContext.REQUEST_SCOPE);

	if (compContext == null)
	{

	    // Fehler Meldung
	    throw new JspException("Error - tag importAttribute : no tiles context found.");
	}

	// An unset scope name falls back to page scope.
	scope = TagUtils.getScope(scopeName, PageContext.PAGE_SCOPE);

	// Aktuellen ActionForm Bean aus dem Request holen
	GenericEditMaskActionForm actionForm = (GenericEditMaskActionForm) pageContext.getRequest().getAttribute("GenericEditMaskActionForm");
	// Only the action form's flag decides here. Unlike the input tags, no Disabled tile attribute
	// is read and no Disabled attribute is written.
	String afDisabled = actionForm.getDisabled();
	String disableElement = "";
	// The comparison ignores case, so "TRUE" also disables.
	if (afDisabled.equalsIgnoreCase("true"))
	    disableElement = "disabled=\"disabled\" readonly=\"readonly\"";
	// disableElement is always written, as an empty string when the form is enabled.
	pageContext.setAttribute("disableElement", disableElement, scope);

	// Gib nichts weiter aus
	return (SKIP_BODY);
    }

    /**
     * Endtag der Klasse
     * <p>
     * 
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     * @exception JspException
     */
    public int doEndTag() throws JspException
    {
	return (EVAL_PAGE);
    }

    /**
     * Resourcen widerherstellen
     * <p>
     * 
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release()
    {
	super.release();
	// Tag handlers can be reused, so both fields go back to their defaults here.
	scopeName = null;
	scope = PageContext.PAGE_SCOPE;
    }

    /**
     * @param scope
     *            Das zu setzende scope.
     */
    public void setScope(String scope)
    {
	this.scopeName = scope;
    }

    /**
     * @return Returns the scope.
     */
    public String getScope()
    {
	return scopeName;
    }
}
