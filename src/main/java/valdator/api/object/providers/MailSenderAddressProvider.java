/*
 * Lists all sender addresses available to the session's user, each as a record with "mailAddress"
 * and a "default" flag. No paging is applied: every address is appended, and the number appended
 * is returned.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.common.beans.SenderAddressBean;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailSenderAddressProvider extends SortingProvider {

  @ApiDoc(version = "1.0.0", category = Category.CORE_MAIL, group = Groups.OBJECT,
      summary = "list mail sender addresses of user", notes = "get all mail sender addresses of a user.",
      nickname = "mailsenderaddress")
  @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the mail sender address provider", arrayTypes = "mailsenderaddress") })
  @ApiDocExclude(types = {"source", "parameters", "properties"})
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext,
      PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {
    
    // This counts the added entries; it stays 0 when the list is null or an error occurs before
    // the first add.
    int len = 0;
    
    try {
      MailUtils mailUtils = new MailUtils(sessionController);  
      List<SenderAddressBean> senderAddressList = mailUtils.getAllSenderAddresses();
      
     if (senderAddressList != null) {
        for (SenderAddressBean sab : senderAddressList) {
          Map<String, Object> data = new HashMap<String, Object>();
          data.put("mailAddress", sab.getFromAddress());
          data.put("default", sab.isDefaultFromAddress());
          result.add(new StaticDataHandler(data));
          len++;
        }
      }
    } catch (Exception e) {
      // If handle returns, len holds the entries added before the failure.
      ApiException.handle(e);
    }
    
    return len;
  }

}
