package valdator.api.common.apidoc;

/**
 * The documentation categories of API calls. The text is "category/subCategory" as the
 * documentation service is asked for it (MAIN_MODULE_MANAGEMENT/api/control/Doc/ApiDoc/...).
 */
public enum Category {
    CORE_ADMINISTRATION("core/administration"),
    CORE_CRON("core/cron"),
    CORE_DATAHANDLER("core/datahandler"),
    CORE_FEATURE("core/feature"),
    CORE_GENERIC_MULTIQUEUE("core/genericmultiqueue"),
    CORE_LOCK("core/lock"),
    CORE_MAIL("core/mail"),
    CORE_NOTE("core/note"),
    CORE_OBJECT_OPERATIONS("core/objectoperations"),
    CORE_PREVIEW("core/preview"),
    CORE_SESSSION("core/session");

    private final String path;

    private Category(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
