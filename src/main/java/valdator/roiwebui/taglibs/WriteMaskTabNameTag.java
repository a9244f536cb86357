package valdator.roiwebui.taglibs;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * Diese Klasse erzeugt einen String für die Tabs der Objekttypmaske. Der String besteht aus "tab" gefolgt von der
 * dreistelligen, mit 0 aufgefüllten Tab-Nummer (z. B. "tab001").
 * 
 */
public class WriteMaskTabNameTag extends TagSupport {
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
            String beanName = "TabInfoBean";
            String propertyName = "tabNumber";
            Object tabNumber = null;
            try {
                tabNumber = RequestUtils.lookup(this.pageContext, beanName, propertyName, "request");
            } catch (Exception e) {
                // ignore
            }
            try {
                if (tabNumber == null) {
                    tabNumber = RequestUtils.lookup(this.pageContext, beanName, propertyName, "session");
                }
            } catch (Exception e) {
                // ignore
            }
            try {
                if (tabNumber == null) {
                    tabNumber = RequestUtils.lookup(this.pageContext, beanName, propertyName, "page");
                }
            } catch (Exception e) {
                // ignore
            }

            DecimalFormat df = new DecimalFormat("000");
            String tabName = "tab" + df.format(tabNumber);
            JspWriter out = this.pageContext.getOut();
            out.print(tabName);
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
}
