package valdator.roi.metadb.cache.beans;

/**
 * A MetaDb node as the cache hands it out: id and name of the bundle or entry object.
 */
public abstract class NodeBean {

	private Long id;

	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
