/*
 * JSP tag that prints HTML `option` elements from two parallel MetaDb properties found under the
 * configured path: `ListValues` for the values and `ListTexts` for the labels. The MetaDb instance
 * comes from the session's `SessionController`.
 */
package valdator.roiwebui.taglibs;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class DrawMetaDbOtionListTag extends TagSupport {

	/**
	 * Base MetaDb path; "/ListValues" and "/ListTexts" are appended to it.
	 */
	private String drawMetaDbOptionList = null;

	public DrawMetaDbOtionListTag() {
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		try {
			SessionController sessionController = (SessionController) WebSessionHelper
					.getSessionController(request);
			JspWriter out = pageContext.getOut();
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String val[] = metaDb.getSimplePropertyValue(drawMetaDbOptionList
					+ "/ListValues");
			String lab[] = metaDb.getSimplePropertyValue(drawMetaDbOptionList
					+ "/ListTexts");
			// The loop length comes from the values array, and labels are read at the same index.
			int len = val.length;
			for (int i = 0; i < len; i++) {
				char quoteChar = '"';
				// A value containing a double quote is wrapped in single quotes, e.g. a"b becomes
				// value='a"b'. Labels are printed unchanged.
				if (val[i].indexOf('"') != -1)
					quoteChar = '\'';
				out.print("<option value=" + quoteChar + val[i] + quoteChar + ">"
						+ lab[i] + "</option>\n");
			}
		} catch (Throwable e) {
			// Any error, including a `Throwable`, is only logged; options already printed stay in
			// the output.
			e.printStackTrace(System.err);
		}
		return 0;
	}

	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	public String getDrawMetaDbOptionList() {
		return drawMetaDbOptionList;
	}

	public void setDrawMetaDbOptionList(String drawMetaDbOptionList) {
		this.drawMetaDbOptionList = drawMetaDbOptionList;
	}
}
