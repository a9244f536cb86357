package valdator.roi.common;

public class VersionInfo {
    public static ValdatorCorePro valdatorCorePro = new ValdatorCorePro();
    public static String VALDATOR_CORE_VERSION = "7.9.1.4-839";
    /**
     * Copied when the instance is built. getValdatorCoreVersion builds a new instance on each call,
     * so it always returns the current static value.
     */
    private final String valdatorCoreVersion = VALDATOR_CORE_VERSION;

    public String getVersion() {
        return valdatorCoreVersion;
    }

    public static String getValdatorCoreVersion() {
        VersionInfo vi = new VersionInfo();
        return vi.getVersion();
    }

    public static boolean isValdatorCoreProInstalled()
    {
        return valdatorCorePro.isProInstalled();
    }
}
