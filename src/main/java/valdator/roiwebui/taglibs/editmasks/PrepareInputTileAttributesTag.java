package valdator.roiwebui.taglibs.editmasks;

import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.tiles.util.TagUtils;
import org.apache.struts.tiles.ComponentContext;

/**
 * Hilfsklasse fuer das Input von Parametern fuer NonRange Properties <br>
 */
public final class PrepareInputTileAttributesTag extends TagSupport
{
	private String scopeName = null;

	private int scope = PageContext.PAGE_SCOPE;

	/**
	 * Starttag der Klasse <br>
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 * @exception JspException
	 */
	public int doStartTag() throws JspException
	{
		// The Tiles component context lives in request scope. Without it there are no tile
		// attributes to copy, so the page is stopped with a JspException.
		ComponentContext compContext = (ComponentContext) pageContext.getAttribute("org.apache.struts.taglib.tiles.CompContext", PageContext.REQUEST_SCOPE);
		if (compContext == null)
		{
			// Fehler Meldung
			throw new JspException("Error - tag importAttribute : no tiles context found.");
		}

		// The setter only stores the scope name, so it is resolved here. An unset name falls back
		// to page scope.
		scope = TagUtils.getScope(scopeName, PageContext.PAGE_SCOPE);

		// for each attribute in component context
		Iterator names = compContext.getAttributeNames();
		while (names.hasNext())
		{
			String name = (String) names.next();

			Object value = compContext.getAttribute(name);
			// Setting a null value on the PageContext would remove the attribute, so an empty
			// string is stored instead.
			if (value == null)
			{
				value = "";
			}

			pageContext.setAttribute(name, value, scope);
		}

		// Aktuellen ActionForm Bean aus dem Request holen
		GenericEditMaskActionForm actionForm = (GenericEditMaskActionForm) pageContext.getRequest().getAttribute("GenericEditMaskActionForm");
		String afDisabled = actionForm.getDisabled();

		String disabled = (String) pageContext.getAttribute("Disabled", scope);
		if (disabled == null)
			disabled = "false";

		// Pruefe auf disable
		String disableElement = "";
		// The field is disabled if either the tile or the action form says "true", ignoring case.
		// Otherwise the tile's value, or "false", is kept as it is.
		if (disabled.equalsIgnoreCase("true") || afDisabled.equalsIgnoreCase("true"))
		{
			disabled = "true";
			// This is raw attribute text for inclusion in the input element. It stays empty when
			// the field is enabled.
			disableElement = "disabled=\"disabled\" readonly=\"readonly\"";
		}
		pageContext.setAttribute("Disabled", disabled, scope);
		pageContext.setAttribute("disableElement", disableElement, scope);

		// Erzeuge eindeutiges Id fuer JavaScript Funktionen
		String uniqueId = (String) pageContext.getAttribute("Attribute", scope);

		// Entferne ungueltige Zeichen
		uniqueId = uniqueId.replaceAll("[\\(\\)\"_-]", "");

		// Setzte PageContext Variablen
		pageContext.setAttribute("UniqueId", uniqueId, scope);

		// Initialisiere Eingabe Parameter
		String required = (String) pageContext.getAttribute("Required", scope);
		// Required, ValidateRegExp and DataType get defaults only when absent. A tile attribute
		// that was null is already "" here, so it keeps the empty string.
		if (required == null)
		{
			required = "false";
			pageContext.setAttribute("Required", required, scope);
		}

		String validateRegExp = (String) pageContext.getAttribute("ValidateRegExp", scope);
		if (validateRegExp == null)
		{
			// The default pattern accepts any input.
			validateRegExp = "/.*/";
			pageContext.setAttribute("ValidateRegExp", validateRegExp, scope);
		}

		String dataType = (String) pageContext.getAttribute("DataType", scope);
		if (dataType == null)
		{
			dataType = "String";
			pageContext.setAttribute("DataType", dataType, scope);
		}

		// Attribute is read again and still holds the tile value with its parentheses. The
		// stripped form was stored separately as UniqueId.
		String attribute = (String) pageContext.getAttribute("Attribute", scope);
		// For example, "attribute(name)" gives "attribute(dataType:name)", and "name" gives
		// "dataType:name".
		String dataTypeAttribute = getSpecialAttribute(attribute, "dataType");
		pageContext.setAttribute("DataTypeAttribute", dataTypeAttribute, scope);

		String useNullValue = (String) pageContext.getAttribute("UseNullValue", scope);
		// UseNullValueAttribute is set only when UseNullValue is "true", ignoring case.
		if (useNullValue != null && useNullValue.equalsIgnoreCase("true"))
		{
			String useNullValueAttribute = getSpecialAttribute(attribute, "useNullValue");
			pageContext.setAttribute("UseNullValueAttribute", useNullValueAttribute, scope);
		}

		String userSearchActionValue = (String) pageContext.getAttribute("UserSearchAction", scope);
		// A missing, empty or whitespace-only value is replaced by the default user search action.
		if (userSearchActionValue == null || userSearchActionValue.trim().length() == 0)
			pageContext.setAttribute("UserSearchAction", "roiwebui_module/" +
					"userObjectSearchActionNEW.do", scope); 
		
		// Gib nichts weiter aus
		return (SKIP_BODY);
	}

	/**
	 * Endtag der Klasse <br>
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 * @exception JspException
	 */
	public int doEndTag() throws JspException
	{
		return (EVAL_PAGE);
	}

	/**
	 * Resourcen widerherstellen <br>
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release()
	{
		super.release();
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

	/**
	 * 
	 * @param attribute
	 *            normaler Attribut String
	 * @param specialName
	 *            Praefix fuer das Attribut
	 * @return newAttribute
	 *            Verlaengerter Attribut String fuer das Attribut.
	 */
	private String getSpecialAttribute(String attribute, String specialName)
	{
		String newAttribute = null;

		// Pruefe ob attribute string schon die Keyletter "attribute(" beinhaltet
		if (attribute.startsWith("attribute(") && attribute.endsWith(")"))
		{
			// substring(10) drops the ten characters of "attribute(" and keeps the closing
			// parenthesis.
			newAttribute = "attribute(" + specialName + ":" + attribute.substring(10);

		}
		else
		{
			newAttribute = specialName + ":" + attribute;
		}

		// Gebe verlaengerten Attributstring zurueck
		return newAttribute;
	}
}
