package valdator.roiprotocols.cmis.repository;

import org.antlr.runtime.tree.Tree;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNotSupportedException;
import org.apache.chemistry.opencmis.server.support.query.CmisQlStrictLexer;
import org.apache.chemistry.opencmis.server.support.query.PredicateWalkerBase;
import org.apache.chemistry.opencmis.server.support.query.TextSearchLexer;

/**
 * Walks the WHERE clause of a CMIS query (the query parser calls walkPredicate) and lets an
 * Evaluator turn the predicates the repository can search for into a result: CONTAINS (full text),
 * IN_FOLDER, IN_TREE and AND of these. Any other predicate is not supported. No WHERE clause leaves
 * the result null.
 */
public class ParseTreeWalker<T> implements PredicateWalkerBase {

	/**
	 * Turns the predicates into a result.
	 */
	public interface Evaluator<T> {
		public T contains(String text);

		public T inFolder(String folderId);

		public T inTree(String folderId);

		public T and(T left, T right);
	}

	private final Evaluator<T> evaluator;

	private T result;

	public ParseTreeWalker(Evaluator<T> evaluator) {
		this.evaluator = evaluator;
	}

	public T getResult() {
		return result;
	}

	public Boolean walkPredicate(Tree node) {
		result = walk(node);
		return false;
	}

	private T walk(Tree node) {
		switch (node.getType()) {
		case CmisQlStrictLexer.AND:
			return evaluator.and(walk(node.getChild(0)), walk(node.getChild(1)));
		case CmisQlStrictLexer.CONTAINS:
			return evaluator.contains(text(node.getChild(node.getChildCount() - 1)));
		case CmisQlStrictLexer.IN_FOLDER:
			return evaluator.inFolder(text(node.getChild(node.getChildCount() - 1)));
		case CmisQlStrictLexer.IN_TREE:
			return evaluator.inTree(text(node.getChild(node.getChildCount() - 1)));
		default:
			throw new CmisNotSupportedException("Predicate not supported: " + node.getText());
		}
	}

	/**
	 * The text of a string literal (quotes removed, '' as ') or of a full text expression (terms
	 * joined by blanks, OR between alternatives, '-' before excluded words).
	 */
	private String text(Tree node) {
		String s = node.getText();
		switch (node.getType()) {
		case CmisQlStrictLexer.STRING_LIT:
			return s.substring(1, s.length() - 1).replace("''", "'");
		case TextSearchLexer.TEXT_AND:
		case TextSearchLexer.TEXT_OR:
			StringBuffer terms = new StringBuffer();
			for (int i = 0; i < node.getChildCount(); i++) {
				if (i > 0) {
					terms.append(node.getType() == TextSearchLexer.TEXT_OR ? " OR " : " ");
				}
				terms.append(text(node.getChild(i)));
			}
			return terms.toString();
		case TextSearchLexer.TEXT_MINUS:
			return "-" + text(node.getChild(0));
		default:
			return s;
		}
	}
}
