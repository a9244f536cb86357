/*
 * Engine-neutral field description: a name, a value and three option strings, taken from the
 * constants here, for storing, indexing and term vectors. Writers map these strings to the
 * engine's own enums and throw on values they do not know.
 */
package valdator.searchengine.proxy;

public class LuceneField {
	/**
	 * The STORE_NO, INDEX_NO and TERMVECTOR_NO constants share the value "NO"; store, index and
	 * termVector are each checked against their own group, so the shared value does not clash.
	 */
	public static final String STORE_YES = "YES";
	public static final String STORE_NO = "NO";
	public static final String STORE_COMPRESS = "COMPRESS";
	
	public static final String INDEX_NO = "NO";
	public static final String INDEX_TOKENIZED = "TOKENIZED";
	public static final String INDEX_UN_TOKENIZED = "UN_TOKENIZED";
	public static final String INDEX_NO_NORMS = "NO_NORMS";
	
	public static final String TERMVECTOR_NO = "NO";
	public static final String TERMVECTOR_YES = "YES";
	public static final String TERMVECTOR_WITH_POSITIONS = "WITH_POSITIONS";
	public static final String TERMVECTOR_WITH_OFFSETS = "WITH_OFFSETS";
	public static final String TERMVECTOR_WITH_POSITIONS_OFFSETS = "WITH_POSITIONS_OFFSETS";
	
	public String name;
	public String value;
	public String store;
	public String index;
	public String termVector;
	
	public LuceneField(String name, String value, String store, String index, String termVector) {
		this.name = name;
		this.value = value;
		this.store = store;
		this.index = index;
		this.termVector = termVector;
	}
}
