/*
 * Renames each field's "readonly" entry to "readOnly" in the MetaDb. For each field listed under
 * METADB_BASE it looks up the "readonly" entry, deletes it, and then creates "readOnly" in the
 * same bundle from the first element of the old value. Fields without that entry are left as they
 * are. Metadata.flush runs once, after the loop has gone through every field.
 */
package valdator.metadatadesigner.autoupdate;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.common.MetaDbUtils;

public class UpdateApplicationMetadataDesignerVersion_1_0_4 implements UpdateApplicationModuleInterface {

    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/metadata/fields";

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        MetaDbUtils mdbu = new MetaDbUtils(sessionController);
        
        // alle Felder aus dem MetaDB Basehandler auslesen
        for (String field : metaDb.listSimplePropertyBundle(METADB_BASE)) {
            String bundle = METADB_BASE + "/" + field;
            // For a field "title" the path looked up is
            // "MAIN_MODULE_MANAGEMENT/metadata/fields/title/readonly".
            MetaDbPropertyEntryBean readonly = (MetaDbPropertyEntryBean) (Object) mdbu.findByPath(bundle + "/readonly");

            if (readonly != null) {
 
                // alten Eintrag "readonly" loeschen
                sessionController.getGlobalObjectById(readonly.getId()).delete();
                // Eintrag als "readOnly" mit dem alten Wert neu anlegen
                mdbu.setMetaDbEntry(bundle, "readOnly", 1l, readonly.getValue()[0]);
            }
        }
        // Called once after all fields are handled rather than after each rename.
        Metadata.flush(sessionController);
    }

}
