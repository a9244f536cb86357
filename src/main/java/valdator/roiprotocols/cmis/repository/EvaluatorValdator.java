package valdator.roiprotocols.cmis.repository;

import org.apache.chemistry.opencmis.commons.exceptions.CmisNotSupportedException;

/**
 * Builds the selector of a CMIS query from its WHERE clause: CONTAINS gives the full text, IN_FOLDER
 * and IN_TREE the folder; AND joins them into one selector.
 */
public class EvaluatorValdator implements ParseTreeWalker.Evaluator<CMISSelectorInfo> {

	public CMISSelectorInfo contains(String text) {
		return new CMISSelectorFulltext(text);
	}

	public CMISSelectorInfo inFolder(String folderId) {
		CMISSelectorFulltext selector = new CMISSelectorFulltext();
		selector.setFolder(folderId, false);
		return selector;
	}

	public CMISSelectorInfo inTree(String folderId) {
		CMISSelectorFulltext selector = new CMISSelectorFulltext();
		selector.setFolder(folderId, true);
		return selector;
	}

	public CMISSelectorInfo and(CMISSelectorInfo left, CMISSelectorInfo right) {
		CMISSelectorFulltext joined = new CMISSelectorFulltext();
		for (CMISSelectorInfo part : new CMISSelectorInfo[] { left, right }) {
			CMISSelectorFulltext selector = (CMISSelectorFulltext) part;
			if (selector.getText() != null) {
				if (joined.getText() != null) {
					throw new CmisNotSupportedException("Only one CONTAINS is supported");
				}
				joined.setText(selector.getText());
			}
			if (selector.folderId != null) {
				if (joined.folderId != null) {
					throw new CmisNotSupportedException("Only one IN_FOLDER or IN_TREE is supported");
				}
				joined.setFolder(selector.folderId, selector.inTree);
			}
		}
		return joined;
	}
}
