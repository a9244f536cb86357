package valdator.api.system.bean.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DatabaseResponse")
public class DatabaseResponse extends BaseResponse {
	@ApiDocModelParam(desc = "name of the database")
	private String database;

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}
}
