/*
 * Turns a named XML template into repository objects when the admin main tab is saved.
 * preSaveTabValues first fills ${name} placeholders in the form's xmlTemplate attribute from other
 * form attributes. It then uses the result as a MetaDb key whose first value replaces the template
 * text, and swaps each $$field$$ marker for that field's escaped snippet. The finished XML is
 * parsed, and its objects are created under the session's root folder inside one transaction that
 * is aborted on any failure. postSaveTabValues then asks the view to close the tab and refresh.
 */
package valdator.desk4web.editmasks.admin.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAdminMainTabSaveAction implements EditMaskSaveActionInterface {
	public D4wAdminMainTabSaveAction() {
		super();
	}

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		ActionForward rForward = null;

		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();

			String xmlTemplate = (String) actForm.getAttribute("xmlTemplate");
			StringUtils sCon = new StringUtils();
			String parmName = null;

			// Each pass substitutes one placeholder name with its form attribute, and a missing
			// attribute gives an empty string. The loop ends once getStringFrommTrenner returns
			// null for the "${" and "}" delimiters.
			while (true) {
				parmName = sCon.getStringFrommTrenner(xmlTemplate, "${", "}", 1);
				if (parmName == null)
					break;

				String parmValue = (String) actForm.getAttribute(parmName);
				if (parmValue == null)
					parmValue = "";
				xmlTemplate = sCon.strReplace(xmlTemplate, "${" + parmName
						+ "}", parmValue);
			}

			// resolve the template name to the template content
			String templatePath = null;
			// A failed lookup, including an empty result array, is swallowed here so that it
			// surfaces as the "XML Template not defined" exception below.
			try {
				templatePath = metaDb.getSimplePropertyValue(xmlTemplate)[0];
			} catch (Exception E) {
			}
			if (templatePath != null)
				xmlTemplate = templatePath;
			else
				throw new Exception("XML Template not defined");

			System.err.println("xmlTemplate: " + xmlTemplate);

			{
				Hashtable modFields = actForm.getAttributes();
				Enumeration eFields = modFields.keys();
				// Every form attribute with a companion "value"+name attribute supplies a snippet.
				// For example, field mail = "a&b" with valuemail = "<m>${value}</m>" replaces
				// $$mail$$ by "<m>a&amp;b</m>".
				while (eFields.hasMoreElements()) {
					String fieldName = (String) eFields.nextElement();
					String fieldValue = (String) actForm.getAttribute(fieldName);
					String modifierValue = (String) actForm.getAttribute("value"
							+ fieldName);
					if (modifierValue == null)
						continue;
					// An empty or missing field value blanks its marker entirely instead of
					// inserting the snippet with an empty value.
					if (fieldValue != null && fieldValue.length() != 0) {
						modifierValue = sCon.strReplace(modifierValue,
								"${value}", escapeXml(fieldValue));
					} else {
						modifierValue = "";
					}

					xmlTemplate = sCon.strReplace(xmlTemplate, "$$" + fieldName
							+ "$$", modifierValue);
				}
			}
			System.err.println("Finished xmlTemplate: " + xmlTemplate);

			// parse the templates
			{
				RoiTransactionHandler transactionHandler = new RoiTransactionHandler();
				try {
					ParserObject topParsObj = null;
					RoiXMLParser xmlPars = null;
					InputStream ins = StringConverterUtils
							.toStream(xmlTemplate);

					// Parsing and object creation run between begin and end, so the created
					// objects are committed together.
					transactionHandler.begin();

					xmlPars = new RoiXMLParser(sessionController);
					xmlPars.setDocument(ins);
					topParsObj = xmlPars.parse();

					CreateRoiObjectsFromParseObject creator = new CreateRoiObjectsFromParseObject(
							sessionController, sessionController.getRootFolder());
					creator.create(topParsObj);
					transactionHandler.end();
					// Clearing the handler after end keeps the finally block from aborting a
					// committed transaction. On any exception the handler is still set and gets
					// aborted, and abort errors are ignored so the original exception is the one
					// rethrown.
					transactionHandler = null;
				} catch (Exception Ex) {
					throw Ex;
				} finally {
					try {
						if (transactionHandler != null) {
							transactionHandler.abort();
							transactionHandler = null;
						}
					} catch (Exception Ex) {
					}
				}
			}

			return null;

		} catch (Throwable T) {
			// Errors and other non-Exception throwables are rewrapped with only their message, so
			// callers see a plain Exception as the signature declares.
			if (T instanceof Exception) {
				throw (Exception) T;
			} else {
				Exception localEx = new Exception(T.getMessage());
				throw localEx;
			}
		}
	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {

		// The TabInfoBean to close the tab after Save
		CloseTabInfoBean cTabInfo = new CloseTabInfoBean();
		// The bean stored under CloseTabInfoBean names this tab and its portal tab, with refresh
		// requested, so the view can close it after saving.
		cTabInfo.setActualTabNumber(actForm.getMyTabNumber());
		cTabInfo.setPortalTabNumber(actForm.getPortalTabNumber());
		cTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", cTabInfo);

		return null;
	}

	/**
	 * Replaces the five XML special characters with entities, so a<b"c becomes a&lt;b&quot;c, and
	 * copies other characters unchanged. The buffer starts at the input length and grows as
	 * entities lengthen the output.
	 */
	private static String escapeXml(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
