package valdator.roiwebui.taglibs;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * Diese Klasse scheibt einfach einen String entsprechend der Nutzung von <code>encoding</code> in der jsp-Datei in die
 * Web-Darstellung.
 * 
 */
public class WriteEncoded extends TagSupport {
    private String name = null;
    private String property = null;

    /**
     * Die implementierte doEndTag-Methode.
     * 
     * @return Ein int als Statuscode.
     * @throws JspException
     *             Wird bei Fehlern geworfen.
     */
    @Override
    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();

        try {
            Object value = null;
            try {
                value = RequestUtils.lookup(this.pageContext, this.name, this.property, "request");
            } catch (Exception e) {
                // ignore
            }
            try {
                if (value == null) {
                    value = RequestUtils.lookup(this.pageContext, this.name, this.property, "session");
                }
            } catch (Exception e) {
                // ignore
            }
            try {
                if (value == null) {
                    value = RequestUtils.lookup(this.pageContext, this.name, this.property, "page");
                }
            } catch (Exception e) {
                // ignore
            }

            if (value != null) {
                String s = (String) value;
                // Wert als ISO-8859-15 URL-kodieren
                value = URLEncoder.encode(s, "ISO-8859-15");
            }

            JspWriter out = this.pageContext.getOut();
            out.print(value);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return (TagSupport.SKIP_BODY);
    }

    /**
     * Die implementierte doStartTag-Methode.
     * 
     * @return Ein int als Statuscode.
     * @throws JspException
     *             Wird bei Fehlern geworfen.
     */
    @Override
    public int doStartTag() throws JspException {
        return (TagSupport.EVAL_PAGE);
    }

    /**
     * Setter fuer den Namen der Beandefinition.
     * 
     * @param name
     *            Der Name der Beandefinition.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter fuer den Namen der Beandefinition.
     * 
     * @return Die Beandefinition als String.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Setter fuer den Namen der Eigenschaft innerhalb der Bean.
     * 
     * @param property
     *            Der Name der Eigenschaft der Bean.
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Getter fuer den Namen der Eigenschaft der Bean.
     * 
     * @return Der Name der Eigenschaft der Bean als String.
     */
    public String getProperty() {
        return this.property;
    }
}
