package valdator.autoupdate.service;

/**
 * Management interface of the AutoUpdateService (phase 1 of the autoupdate).
 */
public interface AutoUpdateServiceMBean {

    public void start();

    public void stop();

    /**
     * @param serverHomeEnv name of the system property holding the server home
     */
    public void setServerHomeEnv(String serverHomeEnv);

    /**
     * @param deployDirectory the deploy folder below the server home, beginning with a separator
     */
    public void setDeployDirectory(String deployDirectory);

    /**
     * @param dbJNDIName JNDI name of the data source of the database
     */
    public void setDbJNDIName(String dbJNDIName);
}
