package valdator.roiwebui.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Hilfe-Klasse die bei den Dropdownlisten der verschiedenen WebClient-Seiten verwendet wird
 */
public class OptionListHelper {


    /**
     * On MetaDbException the constructor only prints the error, and metaDb stays null for every
     * later lookup.
     */
    private SessionController sessionController = null;
    private MetaDb            metaDb            = null;

    /**
     * Every lookup reads properties below this name. For example, the name "Status" reads
     * "Status/ListValues", "Status/ListTexts" and "Status/ListDefault", so the name has to be set
     * before any lookup.
     */
    private String optionListName = null;

    /**
     * Public-Konstruktor
     *
     * @param sessionController
     */
    public OptionListHelper(SessionController sessionController) {
        this.sessionController = sessionController;
        try {
            this.metaDb = sessionController.getMetaDbInstance();
        } catch (MetaDbException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Gibt den Inhalt der Dropdown zurueck
     *
     * @return Der Inhalt der Dropdown mit Value, Text und Information ob selektiert
     */
    public ArrayList getOptionList() {
        // Stays null when a lookup throws MetaDbException. The list is empty when ListValues has
        // no entries.
        ArrayList optionList = null;

        try {
            String[] listValues = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListValues");
            String[] listTexts = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListTexts");
            // Only the first ListDefault entry is used.
            String listDefault = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListDefault")[0];

            optionList = new ArrayList<>();

            // Values and texts are paired by index, so ListTexts needs at least as many entries as
            // ListValues.
            for (int i = 0, len = listValues.length; i < len; i++) {
                ListInfoBean infoBean = new ListInfoBean();
                infoBean.setValue(listValues[i]);
                infoBean.setText(listTexts[i]);
                // Every value equal to the default is marked, duplicates included. All other beans
                // keep their selected state untouched.
                if (listValues[i].equals(listDefault)) {
                    infoBean.setSelected("true");
                }
                optionList.add(infoBean);
            }

        } catch (MetaDbException e) {
            e.printStackTrace(System.err);
        }

        return optionList;
    }

    /**
     * Gibt den Defaultwert der Liste
     *
     * @return Der Defaultwert der Liste
     */
    public String getDefaultValue() {
        String defaultVal = null;

        try {
            defaultVal = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListDefault")[0];
        } catch (MetaDbException e) {
            e.printStackTrace(System.err);
        }

        return defaultVal;
    }

    /**
     * Gibt zum uebergebenen Wert den zugehoerigen Text der Liste zurueck
     *
     * @param value
     * @return der zugehoerigen Text zum Wert
     */
    public String getTextByValue(String value) {
        String text = null;

        try {
            String[] listValues = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListValues");
            String[] listTexts = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListTexts");

            for (int i = 0, len = listValues.length; i < len; i++) {
                // The first matching value wins. The result stays null when nothing matches or the
                // lookup fails.
                if (listValues[i].equals(value)) {
                    text = listTexts[i];
                    break;
                }
            }

        } catch (MetaDbException e) {
            e.printStackTrace(System.err);
        }

        return text;
    }

    /**
     * Gibt alle Values zurueck
     *
     * @return Alle Values der Dropdown
     */
    public ArrayList getAllValues() {
        ArrayList allValues = null;

        try {
            String[] listValues = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListValues");

            allValues = new ArrayList<>();

            for (int i = 0, len = listValues.length; i < len; i++) {
                allValues.add(listValues[i]);
            }

        } catch (MetaDbException e) {
            e.printStackTrace(System.err);
        }

        return allValues;
    }

    /**
     * Prueft ob der uebergebene Wert existiert
     *
     * @param key
     * @return Boolean ob der uebergebene Wert Key existiert
     */
    public boolean containsValue(String key) {
        // This also stays false when the lookup throws, so a failed read looks like a missing
        // value.
        boolean contains = false;

        try {
            String[] listValues = this.metaDb.getSimplePropertyValue(this.optionListName + "/ListValues");

            int len = listValues.length;

            for (int i = 0; i < len; i++) {
                if (listValues[i].equals(key)) {
                    contains = true;
                    break;
                }
            }
        } catch (MetaDbException e) {
            e.printStackTrace(System.err);
        }

        return contains;
    }

    /**
     * Gibt den Namen der Liste aus der Metadb zurueck
     *
     * @return Der Name der Liste
     */
    public String getOptionListName() {
        return this.optionListName;
    }

    /**
     * Setzt den Namen der Liste aus der Metadb
     *
     * @param optionListName
     */
    public void setOptionListName(String optionListName) {
        this.optionListName = optionListName;
    }

}
