package valdator.autoupdate.modules;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

/**
 * Update-Modul, das nichts ausführt
 */
public class UpdateSQLDummy implements UpdateModuleInterface {
    /**
     * runUpdate ignores both dbTools and deployPath and returns at once without doing anything.
     */
    public UpdateSQLDummy() {
        super();
    }

    /**
 * Diese Methode führt kein Update durch
 * @param dbTools
 * @param deployPath
 * @throws java.lang.Exception
 */
@Override
public void runUpdate(DatabaseTools dbTools, String deployPath)
        throws Exception {
}
}
