/*
 * Request bean for the version lookup; SystemImpl registers it with ApiSessionFactory as
 * unauthenticated.
 */
package valdator.api.system.bean.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VersionRequest")
public class VersionRequest extends BaseRequest {

}
