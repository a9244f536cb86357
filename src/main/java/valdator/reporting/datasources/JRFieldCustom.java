package valdator.reporting.datasources;

import net.sf.jasperreports.engine.design.JRDesignField;

/**
 * A report field made in code: its name, the class of its value and its description, e.g. the
 * fields of a CSV data source (one per column of the header line).
 */
public class JRFieldCustom extends JRDesignField {

    public JRFieldCustom(String name, Class valueClass, String description) {
        setName(name);
        setValueClass(valueClass);
        setDescription(description);
    }
}
