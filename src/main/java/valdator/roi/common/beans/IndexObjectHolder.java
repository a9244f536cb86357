package valdator.roi.common.beans;

import java.io.Serializable;

/**
 * An object of an index run: its id, whether it is to be removed from the index, and whether it
 * was indexed.
 */
public class IndexObjectHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private boolean delete = false;
	private boolean indexed = false;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}
}
