package valdator.autoupdate.common;

/**
 * A row of the table versionobject as phase 1 of the autoupdate reads it: id, module and the
 * version of the module's database.
 */
public class VersionObjectBean {
    private long id = 0;
    private String moduleName = null;
    private String version = null;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
