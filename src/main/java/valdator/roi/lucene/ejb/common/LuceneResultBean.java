package valdator.roi.lucene.ejb.common;

/**
 * One hit of an index search: the key (the object id) and the value of its sort field
 * (lucenelongsortfield, the update time in milliseconds). Hits order by the sort field, the latest
 * first.
 */
public class LuceneResultBean implements Comparable<LuceneResultBean> {
	private String key = null;
	private String sortField = null;

	public LuceneResultBean(String key, String sortField) {
		this.key = key;
		this.sortField = sortField;
	}

	public String getKey() {
		return key;
	}

	public String getSortField() {
		return sortField;
	}

	public int compareTo(LuceneResultBean other) {
		long s1 = toLong(sortField);
		long s2 = toLong(other.sortField);
		return (s1 > s2) ? -1 : ((s1 == s2) ? 0 : 1);
	}

	private static long toLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
