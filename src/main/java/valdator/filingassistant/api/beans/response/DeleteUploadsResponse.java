package valdator.filingassistant.api.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteUploadsResponse")
public class DeleteUploadsResponse extends BaseResponse {
	@ApiDocModelParam(desc = "number of deleted uploads")
	private long succeeded;

	@ApiDocModelParam(desc = "number of uploads not deleted")
	private long failed;

	public long getSucceeded() {
		return succeeded;
	}

	public void setSucceeded(long succeeded) {
		this.succeeded = succeeded;
	}

	public long getFailed() {
		return failed;
	}

	public void setFailed(long failed) {
		this.failed = failed;
	}
}
