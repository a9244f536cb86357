/*
 * Request bean for starting a cron job; adds nothing to BaseRequest.
 */
package valdator.api.cron.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CronStartRequest")
public class CronStartRequest extends BaseRequest {

}
