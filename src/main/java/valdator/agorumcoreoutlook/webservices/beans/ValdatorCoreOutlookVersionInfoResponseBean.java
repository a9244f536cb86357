/*
 * Adds a version key to the generic response, starting as an empty string so an unset key reads as
 * empty, not null.
 */
package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

public class ValdatorCoreOutlookVersionInfoResponseBean extends DynaGenericResponseBean {

    String versionKey = "";

    public String getVersionKey() { return versionKey; }
    public void setVersionKey(String versionKey) { this.versionKey = versionKey; }
}
