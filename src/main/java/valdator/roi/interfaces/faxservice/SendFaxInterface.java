package valdator.roi.interfaces.faxservice;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Sends documents as fax (implemented by the fax client module).
 */
public interface SendFaxInterface {

	public void setSessionController(SessionController sessionController) throws Exception;

	public void setFaxServerName(String faxServerName) throws Exception;

	public void addDestinationNumber(String number) throws Exception;

	public void setCoverPage(boolean coverPage) throws Exception;

	public void setCoverPageSubject(String subject) throws Exception;

	public void setCoverPageText(String text) throws Exception;

	public void addFaxDocument(FileObjectClientBean document) throws Exception;

	public void sendFax() throws Exception;
}
