package valdator.roi.autoupdate.service;

/**
 * Management interface of the AutoUpdateApplicationService (phase 2 of the autoupdate).
 */
public interface AutoUpdateApplicationServiceMBean {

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
}
