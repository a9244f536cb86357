/*
 * Migrates stored document converter definitions below one MetaDb path in place. runUpdate lists
 * every converter bundle under servicesBasePath, reads its class, ParameterNames and
 * ParameterValues, and picks at most one branch by matching the bundle name against the format
 * lists held in the fields. A branch may rename the converter class, drop or overwrite the
 * filter-name parameter at index 2, or trim trailing parameters; only entries whose flags were set
 * are then written back through MetaDbUtils. removeIndex does the slot removal, and failed reads
 * skip a bundle instead of failing the update.
 */
package valdator.documentservice.server.autoupdate;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.Arrays;
import java.util.List;

public class UpdateApplicationDocumentServiceVersion_1_0_9 implements UpdateApplicationModuleInterface {

    /**
     * Root of the converter bundles; each child name is matched against the lists below, and the
     * class and parameter entries are read from child paths of it.
     */
    private String servicesBasePath = "MAIN_MODULE_MANAGEMENT/documentservice/control/services";

    /**
     * Bundle names whose class is moved from OfficeHTMLConverter to OOfficeHTMLConverter, dropping
     * an OfficeFilterName parameter found at index 2.
     */
    private List ooo2HtmlFormats = Arrays.asList(new String[]{
            "convertODG2HTML", "convertODI2HTML", "convertODM2HTML", "convertODP2HTML",
            "convertODS2HTML", "convertODT2HTML", "convertOTG2HTML", "convertOTI2HTML",
            "convertOTP2HTML", "convertOTS2HTML", "convertOTT2HTML", "convertSTC2HTML",
            "convertSTD2HTML", "convertSTI2HTML", "convertSTW2HTML", "convertSXC2HTML",
            "convertSXD2HTML", "convertSXG2HTML", "convertSXI2HTML", "convertSXW2HTML"
    });
    /**
     * Same migration for the PDF converter class; convertSXD2PDF is also in special1Formats but is
     * always handled by this list, which is checked first.
     */
    private List ooo2PdfFormats = Arrays.asList(new String[]{
            "convertODF2PDF", "convertODG2PDF", "convertODI2PDF", "convertODM2PDF",
            "convertODP2PDF", "convertODS2PDF", "convertODT2PDF", "convertOTF2PDF",
            "convertOTG2PDF", "convertOTI2PDF", "convertOTP2PDF", "convertOTS2PDF",
            "convertOTT2PDF", "convertSTC2PDF", "convertSTD2PDF", "convertSTI2PDF",
            "convertSTW2PDF", "convertSXC2PDF", "convertSXD2PDF", "convertSXG2PDF",
            "convertSXI2PDF", "convertSXM2PDF", "convertSXW2PDF"
    });
    /**
     * Bundle names whose OfficeConverter class is renamed while their parameters stay as stored.
     */
    private List ooo2TxtFormats = Arrays.asList(new String[]{
            "convertODB2TXT", "convertODC2TXT", "convertODF2TXT", "convertODG2TXT",
            "convertODI2TXT", "convertODM2TXT", "convertODP2TXT", "convertODS2TXT",
            "convertODT2TXT", "convertOTC2TXT", "convertOTF2TXT", "convertOTG2TXT",
            "convertOTH2TXT", "convertOTI2TXT", "convertOTP2TXT", "convertOTS2TXT",
            "convertOTT2TXT", "convertSTC2TXT", "convertSTD2TXT", "convertSTI2TXT",
            "convertSTW2TXT", "convertSXC2TXT", "convertSXD2TXT", "convertSXG2TXT",
            "convertSXI2TXT", "convertSXM2TXT", "convertSXW2TXT"
    });
    /**
     * Bundle names that keep their class but get OfficeFilterName with the value writer8 at index
     * 2.
     */
    private List msoDFormats = Arrays.asList(new String[]{
            "convertDOC2HTML", "convertDOC2PDF", "convertDOC2TXT", "convertDOCM2HTML",
            "convertDOCM2PDF", "convertDOCM2TXT", "convertDOCX2HTML", "convertDOCX2PDF",
            "convertDOCX2TXT", "convertDOT2HTML", "convertDOT2PDF", "convertDOT2TXT",
            "convertDOTM2HTML", "convertDOTM2PDF", "convertDOTM2TXT", "convertDOTX2HTML",
            "convertDOTX2PDF", "convertDOTX2TXT"
    });
    /**
     * As msoDFormats, with impress8 as the value.
     */
    private List msoPFormats = Arrays.asList(new String[]{
            "convertPOT2HTML", "convertPOT2PDF", "convertPOT2TXT", "convertPOTM2HTML",
            "convertPOTM2PDF", "convertPOTM2TXT", "convertPOTX2HTML", "convertPOTX2PDF",
            "convertPOTX2TXT", "convertPPAM2HTML", "convertPPAM2PDF", "convertPPAM2TXT",
            "convertPPS2HTML", "convertPPS2PDF", "convertPPS2TXT", "convertPPT2HTML",
            "convertPPT2PDF", "convertPPT2TXT", "convertPPTM2HTML", "convertPPTM2PDF",
            "convertPPTM2TXT", "convertPPTX2HTML", "convertPPTX2PDF", "convertPPTX2TXT"
    });
    /**
     * As msoDFormats, with calc8 as the value.
     */
    private List msoXFormats = Arrays.asList(new String[]{
            "convertXLA2HTML", "convertXLA2PDF", "convertXLA2TXT", "convertXLS2HTML",
            "convertXLS2PDF", "convertXLS2TXT", "convertXLSB2HTML", "convertXLSB2PDF",
            "convertXLSB2TXT", "convertXLSM2HTML", "convertXLSM2PDF", "convertXLSM2TXT",
            "convertXLSX2HTML", "convertXLSX2PDF", "convertXLSX2TXT", "convertXLT2HTML",
            "convertXLT2PDF", "convertXLT2TXT", "convertXLTM2HTML", "convertXLTM2PDF",
            "convertXLTM2TXT", "convertXLTX2HTML", "convertXLTX2PDF", "convertXLTX2TXT"
    });
    /**
     * Bundle names whose parameter arrays are shortened when they hold 7 names and 8 values, or 5
     * names and 6 values; the class is not checked.
     */
    private List special1Formats = Arrays.asList(new String[]{
            "convertC2PDF", "convertCPP2PDF", "convertI2PDF", "convertJAVA2PDF",
            "convertP2PDF", "convertTXT2PDF", "convertXML2PDF", "convertSXD2PDF"
    });


    /**
     * Each bundle is handled on its own: missing data skips it and unchanged bundles are never
     * written. Exceptions in the rewrite steps, such as an index-2 branch meeting an array shorter
     * than three entries, are not caught and end the whole update.
     */
    public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {
		MetaDb metaDb = null;
        String[] docConverters = null;
		// If the MetaDb instance or the listing cannot be obtained, docConverters stays null and
		// the method returns without changes.
		try {
			metaDb = sc.getMetaDbInstance();
            docConverters = metaDb.listSimplePropertyBundle(servicesBasePath, true);
		} catch (Throwable e) {
			// alles gut
		}
		if (docConverters != null) {
            MetaDbUtils metaDbUtils = new MetaDbUtils(sc);
			for (int i = 0, dcLen = docConverters.length; i < dcLen; i++) {
                // get data
                String converterClass = null;
				try {
					// Only the first value is used; an empty result throws inside the try, so
					// converterClass stays null and the bundle is skipped.
					converterClass = metaDb.getSimplePropertyValue(servicesBasePath + "/" + docConverters[i] + "/class", true)[0];
				} catch (Throwable e) {
					// alles gut
				}
                String[] parameterNames = null;
				try {
					parameterNames = metaDb.getSimplePropertyValue(servicesBasePath + "/" + docConverters[i] + "/ParameterNames", true);
				} catch (Throwable e) {
					// alles gut
				}
                String[] parameterValues = null;
				try {
					parameterValues = metaDb.getSimplePropertyValue(servicesBasePath + "/" + docConverters[i] + "/ParameterValues", true);
				} catch (Throwable e) {
					// alles gut
				}
                // check data consistence
                if (converterClass == null || parameterNames == null || parameterValues == null) {
                    // A bundle lacking any of the three entries is left untouched.
                    continue;
                }
                // checks
                boolean classChanged = false;
                boolean pnChanged = false;
                boolean pvChanged = false;

                // try to identify converter class and act accordingly
                if (ooo2HtmlFormats.contains(docConverters[i])) {
                    // old: valdator.documentservice.server.impl.OfficeHTMLConverter
                    if (converterClass.equals("valdator.documentservice.server.impl.OfficeHTMLConverter")) {
                        // The equals check makes this step repeatable: once renamed, the old class
                        // name no longer matches and nothing is written on later runs.
                        converterClass = "valdator.documentservice.server.impl.OOfficeHTMLConverter";
                        classChanged = true;
                        // Expects at least three entries in both arrays. Removing index 2
                        // drops that slot, so later entries move down one place; for
                        // example names {A,B,OfficeFilterName,C} become {A,B,C}. Only index 2
                        // is removed; other empty entries stay in place.
                        if (parameterNames[2].equals("OfficeFilterName")) {
                            // The slot is blanked and then removed from both arrays, so names and
                            // values keep their pairing by index.
                            parameterNames[2] = "";
                            parameterValues[2] = "";
                            parameterNames = removeIndex(parameterNames, 2);
                            parameterValues = removeIndex(parameterValues, 2);
                            pnChanged = true;
                            pvChanged = true;
                        }
                    }
                } else if (ooo2PdfFormats.contains(docConverters[i])) {
                    // old: valdator.documentservice.server.impl.OfficePDFConverter
                    if (converterClass.equals("valdator.documentservice.server.impl.OfficePDFConverter")) {
                        // Mirrors the HTML branch for PDF converters, with the same index-2
                        // removal when the filter name is present.
                        converterClass = "valdator.documentservice.server.impl.OOfficePDFConverter";
                        classChanged = true;
                        if (parameterNames[2].equals("OfficeFilterName")) {
                            parameterNames[2] = "";
                            parameterValues[2] = "";
                            parameterNames = removeIndex(parameterNames, 2);
                            parameterValues = removeIndex(parameterValues, 2);
                            pnChanged = true;
                            pvChanged = true;
                        }
                    }
                }  else if (ooo2TxtFormats.contains(docConverters[i])) {
                    // old: valdator.documentservice.server.impl.OfficeConverter
                    if (converterClass.equals("valdator.documentservice.server.impl.OfficeConverter")) {
                        // Only the class is renamed here; no parameter entry changes.
                        converterClass = "valdator.documentservice.server.impl.OOfficeConverter";
                        classChanged = true;
                    }
                }  else if (msoDFormats.contains(docConverters[i])) {
                    // Any of the three old class names qualifies; the class is kept, and index 2
                    // of both arrays is overwritten in place, so array lengths do not change.
                    if (converterClass.equals("valdator.documentservice.server.impl.OfficeHTMLConverter") ||
                            converterClass.equals("valdator.documentservice.server.impl.OfficePDFConverter") ||
                            converterClass.equals("valdator.documentservice.server.impl.OfficeConverter")) {
                        parameterNames[2] = "OfficeFilterName";
                        parameterValues[2] = "writer8";
                        pnChanged = true;
                        pvChanged = true;
                    }
                }  else if (msoPFormats.contains(docConverters[i])) {
                    if (converterClass.equals("valdator.documentservice.server.impl.OfficeHTMLConverter") ||
                            converterClass.equals("valdator.documentservice.server.impl.OfficePDFConverter") ||
                            converterClass.equals("valdator.documentservice.server.impl.OfficeConverter")) {
                        // Same overwrite as the msoD branch, with impress8 as the value.
                        parameterNames[2] = "OfficeFilterName";
                        parameterValues[2] = "impress8";
                        pnChanged = true;
                        pvChanged = true;
                    }
                }  else if (msoXFormats.contains(docConverters[i])) {
                    if (converterClass.equals("valdator.documentservice.server.impl.OfficeHTMLConverter") ||
                            converterClass.equals("valdator.documentservice.server.impl.OfficePDFConverter") ||
                            converterClass.equals("valdator.documentservice.server.impl.OfficeConverter")) {
                        // Same overwrite with calc8 as the value.
                        parameterNames[2] = "OfficeFilterName";
                        parameterValues[2] = "calc8";
                        pnChanged = true;
                        pvChanged = true;
                    }
                }  else if (special1Formats.contains(docConverters[i])) {
                    // Values hold one entry more than names in both accepted shapes; for example 7
                    // names and 8 values both become their first 5 entries, dropping two names and
                    // three values. Any other lengths, including already trimmed ones, fall
                    // through with no change.
                    if (parameterNames.length == 7 && parameterValues.length == 8) {
                        parameterNames[5] = "";
                        parameterNames[6] = "";
                        parameterValues[5] = "";
                        parameterValues[6] = "";
                        parameterValues[7] = "";
                        parameterNames = Arrays.copyOf(parameterNames, 5);
                        parameterValues = Arrays.copyOf(parameterValues, 5);
                        pnChanged = true;
                        pvChanged = true;
                    }else if (parameterNames.length == 5 && parameterValues.length == 6) {
                        parameterNames[4] = "";
                        parameterValues[4] = "";
                        parameterValues[5] = "";
                        parameterNames = Arrays.copyOf(parameterNames, 4);
                        parameterValues = Arrays.copyOf(parameterValues, 4);
                        pnChanged = true;
                        pvChanged = true;
                    }
                }

                // Write-back happens only when a branch changed something, so bundles outside
                // every list or already migrated are never touched.
                if (classChanged || pnChanged || pvChanged) {
                    // Logs each rewritten bundle name to standard output.
                    System.out.println("Change converter: " + docConverters[i]);
                    // get matching PropertyBundle
                    MetaDbPropertyBean pathPropertyBean = metaDbUtils.findByPath(servicesBasePath + "/" + docConverters[i]);
                    MetaDbPropertyBundleObjectClientBean bundle =
                            (MetaDbPropertyBundleObjectClientBean) sc.getGlobalObjectById(pathPropertyBean.getId());
                    if (classChanged) {
                        // Each entry is written separately, so the ooo2Txt branch rewrites only
                        // the class and the msoD, msoP, msoX and special1 branches only the
                        // parameter entries.
                        metaDbUtils.updateMetaDbPropertyEntryObjectClientBean(bundle, "class", 1L, converterClass, true);
                    }
                    if (pnChanged) {
                        // The whole array is written back, so the shortened or rewritten array
                        // replaces the stored list.
                        metaDbUtils.updateMetaDbPropertyEntryObjectClientBean(bundle, "ParameterNames",
                                64L, parameterNames, true);
                    }
                    if (pvChanged) {
                        metaDbUtils.updateMetaDbPropertyEntryObjectClientBean(bundle, "ParameterValues",
                                64L, parameterValues, true);
                    }
                }
			}
		}
	}

    /**
     * Returns a new array holding only the non-null, non-empty entries in their original order;
     * for example {"a", "", null, "b"} gives {"a", "b"}. The first pass counts survivors to size
     * the result, the second copies them, and an input with no survivors gives an empty array.
     */
    private String[] normalizeArray(String[] oldArray) {
        int newLen = 0;
            // get new length
        for (int i = 0, oldLen = oldArray.length; i < oldLen; i++) {
            if (oldArray[i] != null && oldArray[i].length() > 0) {
                newLen++;
            }
        }
            // new array
        String[] newArray = new String[newLen];
            // fill array
        int newArrayIndex = 0;
        for (int i = 0, oldLen = oldArray.length; i < oldLen; i++) {
            if (oldArray[i] != null && oldArray[i].length() > 0) {
                newArray[newArrayIndex] = oldArray[i];
                newArrayIndex++;
            }
        }
        return newArray;
    }

    /**
     * Returns a new array without the entry at the given index and the order kept; the input is
     * not modified.
     */
    private String[] removeIndex(String[] oldArray, int index) {
        // Needs 0 <= index < length; for {A,B,C,D} and index 2 the first copy takes A and B, the
        // second copies the one entry D into slot 2, giving {A,B,D}.
        String[] newArray = new String[oldArray.length - 1];
        System.arraycopy(oldArray, 0, newArray, 0, index);
        System.arraycopy(oldArray, index + 1, newArray, index, oldArray.length - index - 1);
        return newArray;
    }
}
