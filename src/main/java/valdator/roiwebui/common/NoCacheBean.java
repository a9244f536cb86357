package valdator.roiwebui.common;

import java.io.Serializable;

/**
 * Kept in the web session ("NoCacheBean") for the pages: a value that changes with each call, to
 * append to URLs (noCache=...) so the browser does not answer them from its cache.
 */
public class NoCacheBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getNoCache() {
		return "" + System.currentTimeMillis();
	}
}
