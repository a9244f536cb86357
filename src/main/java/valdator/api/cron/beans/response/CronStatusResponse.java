/*
 * Response carrying cron job status beans, either one for a named job or every recorded bean, as a
 * single list field with getter and setter.
 */
package valdator.api.cron.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CronStatusResponse")
public class CronStatusResponse extends BaseResponse {
	@ApiDocModelParam(desc = "list of status")
	private List<CronStatusBean> status;

	public List<CronStatusBean> getStatus() {
		return status;
	}

	public void setStatus(List<CronStatusBean> status) {
		this.status = status;
	}
}
