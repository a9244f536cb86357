package valdator.roi.util;

import java.io.Serializable;

/**
 * A class a search is restricted to: its name and id.
 */
public class MetaDbSearchClassFilterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;
	private Long classId;

	public MetaDbSearchClassFilterBean(String className, Long classId) {
		this.className = className;
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public Long getClassId() {
		return classId;
	}
}
