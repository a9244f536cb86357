package valdator.roiwebui.taglibs;

import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.taglibs.common.PropertySortHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Diese Klasse übernimmt die Darstellung von select-Listen (bzw. <code>option-tag</code>s) für die meta-db Eigenschaften (Properties).
 * 
 */
public class PropertyBundleTag extends TagSupport {
    private String name = null;
    private String defaultValueBean = null;
    private String defaultValueProperty = null;
    private String sortMethod = "intern";
    private int sortDirection = 0;

    /**
     * Die implementierte end-Methode.
     * 
     * @return Ein int als Statuscode.
     * @throws JspException
     */
    @Override
    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();

        try {
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            PropertyBundleObjectClientBean propertyBundle = sessionController.getPropertyBundleByName(this.name);
            String defaultValue = null;
            if (this.defaultValueProperty != null) {
                Object value = null;
                try {
                    value = RequestUtils.lookup(this.pageContext, this.defaultValueBean, this.defaultValueProperty, "request");
                } catch (Exception e) {
                    // ignore
                }
                try {
                    if (value == null) {
                        value = RequestUtils.lookup(this.pageContext, this.defaultValueBean, this.defaultValueProperty, "session");
                    }
                } catch (Exception e) {
                    // ignore
                }
                try {
                    if (value == null) {
                        value = RequestUtils.lookup(this.pageContext, this.defaultValueBean, this.defaultValueProperty, "page");
                    }
                } catch (Exception e) {
                    // ignore
                }
                if (value != null) {
                    defaultValue = value.toString();
                }

            }
            if (defaultValue == null) {
                defaultValue = propertyBundle.getDefaultProperty().getName();
            }
            JspWriter out = this.pageContext.getOut();
            PropertyObjectClientBean[] properties = propertyBundle.getAllProperties();
            ArrayList propertyList = new ArrayList();
            int len = properties.length;
            for (int i = 0; i < len; i++) {
                propertyList.add(properties[i]);
            }
            PropertySortHelper sortHelper = new PropertySortHelper(webContext);
            sortHelper.performSort(propertyList, this.sortMethod, this.sortDirection);
            String value = null;
            String key = null;
            for (int i = 0; i < len; i++) {
                value = ((PropertyObjectClientBean) propertyList.get(i)).getName();
                key = ((PropertyObjectClientBean) propertyList.get(i)).getPropertyTextkey();
                out.print("<option value=\"" + ResponseUtils.filter(value) + "\"");
                if ((defaultValue != null) && (defaultValue.equals(value))) {
                    out.print(" selected=\"selected\"");
                }
                out.print(">\n");
                out.print(wrp.getText(webContext.getLocale(), key) + "\n");
                out.print("</option>\n");
            }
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
     * Setter fuer den Namen der select-Box.
     * 
     * @param name
     *            Setzt den Namen der select-Box.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter fuer den Namen der select-Box.
     * 
     * @return Der Name der select-Box als String.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Setter fuer die Standardbean einer noch zu behandelnden <code>option-tag</code>.
     * 
     * @param defaultValueBean
     *            Setzt die Standardbean von noch unerledigten <code>option-tag</code>s.
     */
    public void setDefaultValueBean(String defaultValueBean) {
        this.defaultValueBean = defaultValueBean;
    }

    /**
     * Getter fuer die Standardbean einer noch zu behandelnden <code>option-tag</code>.
     * 
     * @return Die Standardbean von noch unerledigten <code>option-tag</code>s als String.
     */
    public String getDefaultValueBean() {
        return this.defaultValueBean;
    }

    /**
     * Setter fuer die Standardeigenschaft einer noch zu behandelnden <code>option-tag</code>.
     * 
     * @param defaultValueProperty
     *            Setzt die Standardeigenschaft von noch unerledigten <code>option-tag</code>s.
     */
    public void setDefaultValueProperty(String defaultValueProperty) {
        this.defaultValueProperty = defaultValueProperty;
    }

    /**
     * Getter fuer die Standardeigenschaft einer noch zu behandelnden <code>option-tag</code>.
     * 
     * @return Die Standardeigenschaft von noch unerledigten <code>option-tag</code>s als String.
     */
    public String getDefaultValueProperty() {
        return this.defaultValueProperty;
    }

    /**
     * Setter fuer die Sortier-Methode.
     * 
     * @param sortMethod
     *            Setzt die zukuenftig anzuwendende Sortiermethode auf eine der folgenden: intern (Werte der
     *              &lt;option&gt;-Tags zur Beschreibung) oder meta (Zusatzangabe-Objekt zu
     *             den Optionsliste, kommt als roimgt-xml daher)
     */
    public void setSortMethod(String sortMethod) {
        this.sortMethod = sortMethod;
    }

    /**
     * Getter fuer die Sortier-Methode.
     * 
     * @return String mit der Sortiermethode (intern - &lt;sorting&gt;option-text&lt;/sorting&gt;), meta,
     *          none (keine Sortierung, Reihenfolge der übergebenen Optionen bleibt erhalten).
     */
    public String getSortMethod() {
        return this.sortMethod;
    }

    /**
     * Setter fuer die Sortierrichtung.
     * 
     * @param sortDirection
     *            Setzt die Sortierrichtung auf aufsteigend oder absteigend.
     */
    public void setSortDirection(int sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * Liefert die Sortierrichtung.
     * 
     * @return int mit der Sortierrichtung (SORTING_ASC oder SORTING_DESC).
     */
    public int getSortDirection() {
        return this.sortDirection;
    }
}
