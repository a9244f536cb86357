package valdator.autoupdate.common;

import java.util.Date;

/**
 * One Update entry of an update XML (AutoUpdateSql.xml, AutoUpdateApplication.xml): the module, the
 * version it applies to ("Recurring" and "NewVersion" are special), the version it leads to, its
 * date (the order of the updates), the class performing it and a description.
 */
public class UpdateBean {
    private String module = null;
    private String version = null;
    private String updateToVersion = null;
    private Date updateDate = null;
    private String updateClass = null;
    private String description = null;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateToVersion() {
        return updateToVersion;
    }

    public void setUpdateToVersion(String updateToVersion) {
        this.updateToVersion = updateToVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateClass() {
        return updateClass;
    }

    public void setUpdateClass(String updateClass) {
        this.updateClass = updateClass;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
