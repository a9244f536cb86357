/*
 * Parses an XML string from the request and creates objects from the parse result inside one
 * transaction. It returns the string form of each resulting attribute value. The transaction
 * begins before parsing. On success end is called and the handler reference is cleared, so the
 * finally block does not abort. If any step throws first, finally aborts the transaction and the
 * outer catch passes the exception to handleException.
 */
package valdator.ngos.dynawebservices.server.services.parsexml;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Vector;

public class ParseXMLService extends BaseItemService {

  public ParseXMLResponseBean parse(ParseXMLRequestBean requestBean) throws DynaWebservicesException {
    return (ParseXMLResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
  }

  public ParseXMLResponseBean parseImpl(ParseXMLRequestBean requestBean, WebServiceSessionBean wsSessionBean,
      SessionController sessionController) throws DynaWebservicesException {
    ParseXMLResponseBean responseBean = new ParseXMLResponseBean();

    try {
      RoiTransactionHandler rth = new RoiTransactionHandler();

      try {
        ParserObject po = null;
        RoiXMLParser roiXMLParser = null;

        rth.begin();

        roiXMLParser = new RoiXMLParser(sessionController);
        String xml = requestBean.getInnerXML();
        // A null inner XML throws here; the transaction is aborted in finally and the error
        // reaches handleException. Text not starting with the declaration gets an ISO-8859-15
        // declaration prefixed.
        if (!xml.startsWith("<?xml")) {
          xml = "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n" + xml;
        }
        roiXMLParser.setXmlString(xml);

        po = roiXMLParser.parse();

        CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController,
            sessionController.getRootFolder());
        // create is given the session's root folder and returns a Vector of AttributeValue
        // objects, each rendered below through the session controller.
        Vector vAttributes = createRoiObjectsFromParseObject.create(po);

        String[] sAttributes = null;
        // A null result leaves sAttributes null, and null is what setReturnValues receives.
        if (vAttributes != null) {
          int len = vAttributes.size();
          sAttributes = new String[len];
          for (int i = 0; i < len; i++) {
            sAttributes[i] = (((AttributeValue) vAttributes.elementAt(i)).toString(sessionController));
          }
        }
        responseBean.setReturnValues(sAttributes);

        rth.end();
        // Clearing the handler after end marks the commit as done, so the finally block skips
        // abort.
        rth = null;
      } finally {
        try {
          // roll back the transaction if something went wrong.
          if (rth != null) {
            rth.abort();
            rth = null;
          }
        } catch (Exception e) {
          // A failing abort is ignored, so the original exception, not the abort error, is what
          // reaches handleException.
          ;
        }

      }

    } catch (Exception e) {
      handleException(e, responseBean);
    }

    return responseBean;
  }

}
