/*
 * Reads every record from the data source built by JRCSVHashFiltered and prints its ServerName
 * field to standard error. Exceptions are printed, and "Finished" is printed in every case.
 */
package valdator.reporting.tests;

import valdator.reporting.datasources.JRFieldCustom;
import valdator.reporting.datasources.csv.JRCSVHashFiltered;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Prints the ServerName field of every record of the filtered CSV datasource.
 */
public class TestCSV {

    public static void main(String[] args) {
        try {
            JRDataSource ds = new JRCSVHashFiltered().getTheDatasource();
            while (ds.next()) {
                // The cast on the next line requires the value stored under ServerName to be a
                // String.
                JRFieldCustom f = new JRFieldCustom("ServerName", String.class,
                        "");
                String s = (String) ds.getFieldValue(f);
                System.err.println(s);
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        System.err.println("Finished");
    }
}
