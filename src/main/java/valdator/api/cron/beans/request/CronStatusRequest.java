/*
 * Request bean for querying cron job status; adds nothing to BaseRequest.
 */
package valdator.api.cron.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CronStatusRequest")
public class CronStatusRequest extends BaseRequest {

}
