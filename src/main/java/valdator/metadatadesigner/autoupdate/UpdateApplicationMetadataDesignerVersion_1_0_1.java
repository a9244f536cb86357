/*
 * Turns the stored field and group lists under MAIN_MODULE_MANAGEMENT/metadata/ from arrays into
 * maps keyed by each entry's "name" string, and writes each map back to the path it was read from.
 * Fields are read, converted and written before groups are read. The group map drops the
 * "valdator.metadatadesigner.ungrouped" key before it is stored. Both steps share one try block,
 * so a failure in the fields step also skips the groups step.
 */
package valdator.metadatadesigner.autoupdate;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.PropertyToMetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationMetadataDesignerVersion_1_0_1 implements UpdateApplicationModuleInterface {

    /**
     * (non-Javadoc)
     *
     * @see
     * valdator.roi.autoupdate.common.UpdateApplicationModuleInterface#runUpdate(valdator.roi.ejb.common.SessionController,
     * java.lang.String)
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        String prefix = "MAIN_MODULE_MANAGEMENT/metadata/";

        // Only the exception is printed, so runUpdate returns normally even when neither bundle
        // was converted.
        try {
            
            // Each element of the array must hold a map with a "name" entry, because that string
            // becomes its key in fieldsMap.
            PropertyArray fields = new MetaDbToProperty(sessionController).getBundle(prefix+"fields").getArray();
            PropertyMap fieldsMap = new PropertyMap();
            for(Property field : fields) {
                PropertyMap map = field.getMap();
                String key = map.getString("name");
                fieldsMap.put(key, map);
            }
            // The converted map is written to the same prefix + "fields" path the array came from.
            new PropertyToMetaDb(sessionController).put(prefix+"fields", fieldsMap);
                        
            PropertyArray groups = new MetaDbToProperty(sessionController).getBundle(prefix+"groups").getArray();
            PropertyMap groupsMap = new PropertyMap();
            for(Property group : groups) {
                PropertyMap map = group.getMap();
                String key = map.getString("name");
                groupsMap.put(key, map);
            }
            // The "valdator.metadatadesigner.ungrouped" group is left out of the stored groups.
            groupsMap.remove("valdator.metadatadesigner.ungrouped");
            new PropertyToMetaDb(sessionController).put(prefix+"groups", groupsMap);
            
        }
        catch (Exception e) {
            
            // The printed message is all that records a failed conversion.
            System.out.println(e);
            
        }

    }

}
