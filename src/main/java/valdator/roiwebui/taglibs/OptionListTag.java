package valdator.roiwebui.taglibs;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.taglibs.common.OptionListSortHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Diese Klasse übernimmt die Darstellung von select-Listen (bzw. <code>option-tag</code>s). Dabei betreffen
 * diese Methoden sowohl die meta-db option-tags als auch die über die jsp-Seiten übergebenen option-tags.
 * 
 */
public class OptionListTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    private String name = null;
    private String defaultValue = null;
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
            List optionList = new ArrayList();

            // Liste über übergebene Listen erstellen
            Object listTexts = this.pageContext.getAttribute("listTexts");
            Object listValues = this.pageContext.getAttribute("listValues");
            // Liste nur erstellen, wenn eine List bzw. der String
            // übergeben wird
            if ((listValues != null) && (listTexts != null)) {
                List<String> listValuesArr = null;
                List<String> listTextsArr = null;
                if (listValues instanceof List) {
                    listValuesArr = (List) listValues;
                    listTextsArr = (List) listTexts;
                } else if (listValues instanceof String) {
                    listValuesArr = Arrays.asList(((String) listValues).split("\\|"));
                    listTextsArr = Arrays.asList(((String) listTexts).split("\\|"));
                }
                if ((listValuesArr != null) && (listTextsArr != null)) {
                    int len = listValuesArr.size();
                    for (int i = 0; i < len; i++) {
                        ListInfoBean infoBean = new ListInfoBean();
                        infoBean.setValue(listValuesArr.get(i));
                        infoBean.setText(listTextsArr.get(i));
                        optionList.add(infoBean);
                    }
                }
            }

            OptionListHelper optionListHelper = new OptionListHelper(sessionController);
            boolean isMetaDb = false;
            String optionListName = this.name;
            if ((optionListName == null) || (optionListName.trim().length() == 0)) {
                try {
                    optionListName = (String) this.pageContext.getAttribute("MetaDbKey");
                } catch (Exception e) {
                    // ignore
                }
            }
            if ((optionListName != null) && (optionListName.trim().length() > 0)) {
                isMetaDb = true;
                optionListHelper.setOptionListName(optionListName);
                optionList.addAll(optionListHelper.getOptionList());
            }

            // Standard-Wert besorgen
            Hashtable defVal = null;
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
                try {
                    if (value == null) {
                        value = this.pageContext.getAttribute(this.defaultValueProperty);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Hier wird das Array in eine Hashtable für die spätere
                // Überprüfung von optioList geschrieben
                if (value != null) {
                    defVal = new Hashtable();
                    if (value instanceof List) {
                        // Ein Array wird in Table eingetragen und auf
                        // Existenz geprüft
                        List valArrayList = (List) value;
                        int len = valArrayList.size();
                        for (int i = 0; i < len; i++) {
                            defVal.put(valArrayList.get(i).toString(), "");
                        }
                    } else if (value.getClass().isArray()) {
                        // Ein Array wird in Table eingetragen und auf
                        // Existenz geprüft
                        int len = Array.getLength(value);
                        for (int i = 0; i < len; i++) {
                            defVal.put(Array.get(value, i).toString(), "");
                        }
                    } else if (value instanceof String && value.toString().indexOf("$//$") != -1) {
                        String[] valArray = ((String) value).split("\\$//\\$");
                        // Ein Array wird in Table eingetragen und auf
                        // Existenz geprüft
                        int len = valArray.length;
                        for (int i = 0; i < len; i++) {
                            defVal.put(valArray[i], "");
                        }
                    } else if (value instanceof String && value.toString().indexOf("$//$") != -1) {
                        String[] valArray = ((String) value).split("\\$//\\$");
                        // Ein Array wird in Table eingetragen und auf
                        // Existenz geprüft
                        int len = valArray.length;
                        for (int i = 0; i < len; i++) {
                            defVal.put(valArray[i], "");
                        }
                    } else {
                        try {
                            // Default wird in Table eingetragen und auf
                            // Existenz geprüft
                            defVal.put(value.toString(), "");
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }

            }
            if ((defVal == null) && (isMetaDb == true)) {
                defVal = new Hashtable();
                defVal.put(optionListHelper.getDefaultValue(), "");
            }

            OptionListSortHelper sortHelper = new OptionListSortHelper(webContext);
            sortHelper.performSort(optionList, this.sortMethod, this.sortDirection);

            JspWriter out = this.pageContext.getOut();
            int len = optionList.size();
            String value = null;
            String text = null;
            for (int i = 0; i < len; i++) {
                value = ((ListInfoBean) optionList.get(i)).getValue();
                text = ((ListInfoBean) optionList.get(i)).getText();
                out.print("<option value=\"" + ResponseUtils.filter(value) + "\"");
                if ((defVal != null) && (defVal.containsKey(value) == true)) {
                    out.print(" selected=\"selected\"");
                }
                out.print(">\n");
                out.print(wrp.getText(webContext.getLocale(), text) + "\n");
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
     *            Setzt die Sortierrichtung auf eine der folgenden: aufsteigend (
     *            {@link OptionListSortHelper#SORTING_ASCENDING}) oder absteigend (
     *            {@link OptionListSortHelper#SORTING_DESCENDING}).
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
