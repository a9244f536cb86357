package valdator.roiwebui.taglibs;

import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.tiles.util.TagUtils;
import org.apache.struts.tiles.ComponentContext;

/**
 * This tag imports all tiles attributes and sets them as beans in scope.<br>
 * By default, imported beans will be placed in page scope, but this behavior
 * can be modified by setting a different scope like in <code>useAttribute</code>
 * .
 */
public final class ImportAttributesTag extends TagSupport {
	/**
	 * Scope input parameter.
	 */
	private String scopeName = null;
	/**
	 * Resolved from scopeName on each doStartTag. Page scope is used when scopeName is null.
	 */
	private int scope = PageContext.PAGE_SCOPE;

	/**
	 * Copies all attributes of the tiles component context into the chosen
	 * scope.
	 *
	 * @exception JspException if no tiles context is found
	 */
	public int doStartTag() throws JspException {
		// Look up the tiles context defined in Tiles Taglib.
		ComponentContext compContext = (ComponentContext) pageContext
				.getAttribute("org.apache.struts.taglib.tiles.CompContext", PageContext.REQUEST_SCOPE);

		// Requires an enclosing tiles context in the request. Without it the page fails with a
		// JspException.
		if (compContext == null) {
			throw new JspException(
					"Error - tag importAttribute : no tiles context found.");
		}

		// Scope
		scope = TagUtils.getScope(scopeName, PageContext.PAGE_SCOPE);

		Iterator names = compContext.getAttributeNames();
		while (names.hasNext()) {
			String name = (String) names.next();
			Object value = compContext.getAttribute(name);
			// PageContext.setAttribute with a null value removes the attribute, so the empty
			// string keeps the name defined.
			if (value == null)
				value = ""; // To prevent null values.
			// Overwrites any attribute of the same name already in that scope.
			pageContext.setAttribute(name, value, scope);
		}

		return (SKIP_BODY);
	}

	/**
	 * Process the end tag.
	 *
	 * @exception JspException if a JSP exception has occurred
	 */
	public int doEndTag() throws JspException {
		// Evaluate the remainder of this page
		return EVAL_PAGE;
	}

	/**
	 * Release all allocated resources.
	 */
	@Override
	public void release() {
		super.release();
		// Both fields are reset, so a reused tag instance starts again with page scope.
		scopeName = null;
		scope = PageContext.PAGE_SCOPE;

	}

	/**
	 * Set the scope into which the bean is created. Legal values are
	 * <code>page</code>, <code>request</code>, <code>session</code>, and
	 * <code>application</code>.
	 *
	 * @param scope The new scope
	 */
	public void setScope(String scope) {
		this.scopeName = scope;
	}

	/**
	 * Return the scope into which the bean is created. Legal values are <code>page</code>
	 * , <code>request</code>, <code>session</code>, and <code>application</code>
	 * .
	 */
	public String getScope() {
		return (this.scopeName);
	}

}
