/*
 * Empty response for a started cron job; carries only BaseResponse content.
 */
package valdator.api.cron.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CronStartResponse")
public class CronStartResponse extends BaseResponse {

}
