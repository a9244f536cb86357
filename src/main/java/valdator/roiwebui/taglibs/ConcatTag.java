/*
 * JSP tag that joins three strings (prefix, middle, suffix) and stores the result as a request
 * attribute named by `id`. Each part comes from its literal attribute or, if that is absent, from
 * a bean lookup through the private `lookup` helper. The tag writes nothing to the page.
 */
package valdator.roiwebui.taglibs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * Diese Tag-Lib hängt ein bis mehrere Strings zusammen. Die Strings stehen in
 * einem Objekt oder als Texte. Die Strings (ohne String-Keys) werden in
 * request-, session- und page-Attributen gesucht; das Ergebnis wird als
 * request-Attribut abgelegt.
 */
public class ConcatTag extends TagSupport {
	/**
	 * Name of the request attribute that receives the result.
	 */
	private String id = null;
	private String name = null;
	private String property = null;
	/**
	 * A literal middle part; when set, it takes precedence over `name`/`property`.
	 */
	private String value = null;
	private String preName = null;
	private String preProperty = null;
	private String preValue = null;
	private String postName = null;
	private String postProperty = null;
	private String postValue = null;

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
		try {
			// For each of the three parts, a literal value wins and a lookup happens only when it
			// is null.
			String midVal = value;
			if (midVal == null) {
				midVal = lookup(name, property);
			}
			String preVal = preValue;
			if (preVal == null) {
				preVal = lookup(preName, preProperty);
			}
			String postVal = postValue;
			if (postVal == null) {
				postVal = lookup(postName, postProperty);
			}
			// This local shadows the `value` field, so the tag's configured value is not changed.
			// A part still null here is joined as the text "null", e.g. "a" + null + "c" gives
			// "anullc".
			String value = preVal + midVal + postVal;
			request.setAttribute(id, value);
		} catch (Exception e) {
			// Any failure is only logged, and the attribute is then left unset.
			e.printStackTrace(System.err);
		}
		return (SKIP_BODY);
	}

	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	/**
	 * Searches the request, session and page scopes in that order and returns the first non-null
	 * hit as a string, or null. With a property, it reads that property of the named bean; without
	 * one, it takes the bean itself. Each scope's exceptions are swallowed, so a failing scope
	 * just moves the search on.
	 */
	private String lookup(String name, String property) {
		Object val = null;
		if (property != null) {
			try {
				val = RequestUtils.lookup(pageContext, name, property,
						"request");
			} catch (Exception e) {
			}
			try {
				if (val == null) {
					val = RequestUtils.lookup(pageContext, name, property,
							"session");
				}
			} catch (Exception e) {
			}
			try {
				if (val == null) {
					val = RequestUtils.lookup(pageContext, name, property,
							"page");
				}
			} catch (Exception e) {
			}
		} else {
			try {
				val = RequestUtils.lookup(pageContext, name, "request");
			} catch (Exception e) {
			}
			try {
				if (val == null) {
					val = RequestUtils.lookup(pageContext, name, "session");
				}
			} catch (Exception e) {
			}
			try {
				if (val == null) {
					val = RequestUtils.lookup(pageContext, name, "page");
				}
			} catch (Exception e) {
			}
		}
		String value = null;
		if (val != null) {
			// Non-string results are converted with `toString()`.
			value = val.toString();
		}
		return value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPreName() {
		return preName;
	}

	public void setPreName(String preName) {
		this.preName = preName;
	}

	public String getPreProperty() {
		return preProperty;
	}

	public void setPreProperty(String preProperty) {
		this.preProperty = preProperty;
	}

	public String getPreValue() {
		return preValue;
	}

	public void setPreValue(String preValue) {
		this.preValue = preValue;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostProperty() {
		return postProperty;
	}

	public void setPostProperty(String postProperty) {
		this.postProperty = postProperty;
	}

	public String getPostValue() {
		return postValue;
	}

	public void setPostValue(String postValue) {
		this.postValue = postValue;
	}
}
