package valdator.autoupdate.common;

/**
 * A step of phase 1 of the autoupdate (AutoUpdateService): it works on the database directly and on
 * the files below the deploy folder, before the application is started.
 */
public interface UpdateModuleInterface {

    /**
     * Performs the step.
     * 
     * @param dbTools helpers bound to the connection of the update, inside its transaction
     * @param deployPath the deploy folder of the server
     * @throws java.lang.Exception
     */
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception;
}
