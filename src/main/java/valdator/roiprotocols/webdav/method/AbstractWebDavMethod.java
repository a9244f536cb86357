/*
 * Base class for WebDAV request handlers. It keeps the session, request and response stored by
 * run, and gives subclasses helpers that map the request URI to a repository path, find objects
 * through a per-session cache, parse WebDAV and HTTP conditional, Range and If headers, write lock
 * XML and serve special info files. run must come first, because most helpers null-check session
 * or request and throw a 500 WebDavException otherwise. Lookups run getFullPath, then
 * getGlobalObjectByPath, then the cache or the session controller. The conditional checks return
 * HTTP status codes instead of throwing, and the caller acts on them.
 */
package valdator.roiprotocols.webdav.method;

import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.common.ObjectConnInfoHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavLockInfo;
import valdator.roiprotocols.webdav.common.WebDavMethod;
import valdator.roiprotocols.webdav.common.WebDavSession;
import valdator.roiprotocols.webdav.common.WebDavXMLWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * run only stores and null-checks its three arguments. Every other field here is filled by the
 * helper methods after that, so those helpers depend on run having been called.
 */
public class AbstractWebDavMethod implements WebDavMethod {

	// *** byte range of a Range header ***
	public class HttpByteRange {
		/**
		 * Inclusive byte offsets set by parseByteRange, where length is always end - start + 1 and
		 * fileLength is the object's content size.
		 */
		public long start;
		public long end;
		public long length;
		public long fileLength;

		/**
		 * Accepts a range only if it lies fully inside the file. For example, start 500, end 999,
		 * length 500 and fileLength 1000 passes, while end 1000 on the same file fails.
		 * parseByteRange clamps end before this check, so an over-long end rarely reaches here.
		 */
		public boolean validate() {
			return (start >= 0 && end >= 0 && length > 0 && start <= end && end < fileLength && fileLength >= length) ? true
					: false;
		}
	}

	// status defined
	public int ST_UNDEFINED = 0;

	/**
	 * A header gets ST_INVALID when it is present but its value is not recognised, and ST_DEFINED
	 * when it was parsed.
	 */
	public int ST_INVALID = 1;

	public int ST_DEFINED = 2;

	/**
	 * Raw header text. parseHeader fills the Depth, Destination and Host strings, and the matching
	 * unprefixed fields hold the interpreted values.
	 */
	public String hIfStr;

	public String hLockTokenStr;

	public String hDepthStr;

	public String hDestinationStr;

	public String hOverwriteStr;

	public String hTimeoutStr;

	public String hLabelStr;

	public String hHostStr;

	public String hLockToken;

	public int hDepth;

	public String hDestination;

	public boolean hOverwrite;

	public int hTimeout;

	public String hLabel;

	public String hHost;

	/**
	 * Each st field stays ST_UNDEFINED until parseHeader sees the header, so ST_UNDEFINED means
	 * the header was absent.
	 */
	public int stIf = ST_UNDEFINED;

	public int stLockToken = ST_UNDEFINED;

	public int stDepth = ST_UNDEFINED;

	public int stDestination = ST_UNDEFINED;

	public int stOverwrite = ST_UNDEFINED;

	public int stTimeout = ST_UNDEFINED;

	public int stLabel = ST_UNDEFINED;

	public int stHost = ST_UNDEFINED;

	/**
	 * parseHeader stores Depth "infinity" as this value, but getDepth returns -1 for the same
	 * header, so hDepth and getDepth results must not be compared directly.
	 */
	public int INFINITY = Integer.MAX_VALUE;

	/**
	 * Shared by getFullPath and parseHeader for URL decoding and by isEntityAvailable for
	 * computing ETags.
	 */
	private WebDavFormater wdf = new WebDavFormater();

	private int DEPTH_0 = 0;

	private int DEPTH_1 = 1;

	/**
	 * getDepth returns this both for "infinity" and when Depth is missing or unrecognised.
	 */
	private int DEPTH_INIVINITY = -1;

	protected static final String SUBSTITUTION_COLON = "_C_";

	protected static final String SUBSTITUTION_NS_SEPARATOR = "_NS_";

	protected WebDavSession session = null;

	protected HttpServletRequest request = null;

	protected HttpServletResponse response = null;

	/**
	 * Prefix for every console log line this class writes.
	 */
	protected String methodName;

	/**
	 * Set by checkSpecialFile. isJson only matters when isConnInfoFile is true.
	 */
	protected boolean isObjectInfoFile = false;

	protected boolean isConnInfoFile = false;

	protected boolean isJson = false;

	/**
	 * The three HTTP-date forms, tried in this order by parseHttpDate. The array is static and
	 * shared, and SimpleDateFormat is not thread-safe, which is why parseHttpDate locks each
	 * instance while parsing.
	 */
	protected static final SimpleDateFormat[] formats = { new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
			Locale.US), new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US), new SimpleDateFormat(
			"EEE MMMM d HH:mm:ss yyyy", Locale.US) };

	public AbstractWebDavMethod() {
		this.methodName = "WebDAV Abstract Method ";
	}

	/**
	 * Reflects the last checkSpecialFile call only, and is false before any call.
	 */
	protected boolean isSpecialFile() {
		return (isObjectInfoFile || isConnInfoFile);
	}

	@Override
	public void run(final WebDavSession webDavSession, final HttpServletRequest req, final HttpServletResponse resp)
			throws WebDavException {
		this.session = webDavSession;
		this.request = req;
		this.response = resp;

		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");
		isObjectNull(this.response, "Response");
	}

	/**
	 * Shared guard that logs and throws a 500 WebDavException. A null or empty memberName gives a
	 * generic message.
	 */
	private void isObjectNull(final Object memberObj, final String memberName) throws WebDavException {
		if (memberObj == null) {
			String msg;
			if (memberName == null || memberName.isEmpty()) {
				msg = "Object is NULL.";
			} else {
				msg = memberName + " object is NULL or empty.";
			}
			System.out.println(this.methodName + msg);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
		}
	}

	/**
	 * A null string fails in isObjectNull with its message. Only the empty case gets the "string
	 * is empty" text.
	 */
	private void isStringNullOrEmpty(final String str, final String strName) throws WebDavException {
		isObjectNull(str, strName);
		if (str.isEmpty()) {
			String msg;
			if (strName == null || strName.isEmpty()) {
				msg = "String is empty.";
			} else {
				msg = strName + " string is empty.";
			}
			System.out.println(this.methodName + msg);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
		}
	}

	/**
	 * True when the last getFullPath call saw a trailing slash on the URI, which marks a
	 * collection-style request.
	 */
	boolean isPath = false;

	public boolean isPath() {
		return this.isPath;
	}

	public void setPath(boolean isPath) {
		this.isPath = isPath;
	}

	protected String getFullPath() throws WebDavException {
		// Reset first, so a previous call's true cannot survive a URI without a trailing slash.
		this.isPath = false;
		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");

		String fullPath = null;
		String uri = this.request.getRequestURI();
		String servletPath = this.session.getServletPath(this.request);
		String startFolder = this.session.getStartFolder(servletPath);

		StringUtils su = new StringUtils();
		try {
			// The servlet part of the URI is exchanged for the session's start folder before
			// decoding, so the result is a repository path, not a URL. Any failure, including
			// decoding, becomes a 500.
			fullPath = this.wdf.decode(su.strReplaceFirst(uri, servletPath, startFolder));
			if (fullPath.endsWith("/")) {
				// Only one trailing slash is removed, and that removal is what sets isPath.
				fullPath = fullPath.substring(0, fullPath.length() - 1);
				this.isPath = true;
			}
		} catch (final Exception e) {
			System.out.println(this.methodName + "getFullPath Error");
			e.printStackTrace(System.out);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Unable to investigate full path of resource \"" + uri + "\"");
		}
		return fullPath;
	}

	/**
	 * Turns a repository path back into a servlet path. String.replaceFirst treats the start
	 * folder as a regular expression and servletPath as a replacement pattern, so their
	 * metacharacters take effect.
	 */
	protected String getServletFullPath(final String path) throws Exception {
		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");
		isStringNullOrEmpty(path, "Path");
		String servletPath = this.session.getServletPath(this.request);
		String fullServletPath = path.replaceFirst(this.session.getStartFolder(servletPath), servletPath);
		return fullServletPath;
	}

	protected String getObjectName() throws Exception {
		return getObjectNameFromFullPath(getFullPath());
	}

	/**
	 * Takes the last segment, ignoring one trailing slash. For example, "/Root/Docs/a.txt/" gives
	 * "a.txt". A string with no slash is returned whole, since lastIndexOf gives -1 and the cut
	 * starts at 0.
	 */
	protected String getObjectNameFromFullPath(final String fullPath) throws Exception {
		String name = fullPath;
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		name = name.substring(name.lastIndexOf("/") + 1);
		return name;
	}

	/**
	 * A top-level object such as "/Root" has parent path "", so the session's root folder is
	 * returned. Otherwise the parent is fetched through the cache and cast to a folder bean.
	 */
	protected FolderObjectClientBean getParentFolder() throws Exception {
		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");
		String folderPath = getParentFolderPathFromFullPath(getFullPath());
		if (folderPath != null && !folderPath.isEmpty()) {
			return (FolderObjectClientBean) getGlobalObjectByPath(folderPath);
		}
		return this.session.getSessionController().getRootFolder();
	}

	/**
	 * For example, "/Root/Docs/a.txt" gives "/Root/Docs". A path without any slash makes
	 * substring(0, -1) throw.
	 */
	protected String getParentFolderPathFromFullPath(String fullPath) throws Exception {
		isStringNullOrEmpty(fullPath, "FullPath");
		if (fullPath.endsWith("/")) {
			fullPath = fullPath.substring(0, fullPath.length() - 1);
		}
		return fullPath.substring(0, fullPath.lastIndexOf("/"));
	}

	/**
	 * On a cache hit the stored bean is returned without asking the session controller. On a miss
	 * the controller is queried and the result is cached. A null result is not cached, because
	 * fillInCache skips it, so lookups of absent paths query the controller every time.
	 */
	protected GlobalObjectClientBean getGlobalObjectByPath(final String path) throws Exception {
		isObjectNull(this.session, "Session");
		GlobalObjectClientBean clientBean = null;
		SessionController sessionController = this.session.getSessionController();
		GenericCache gc = getCache();
		if (gc.contains(path)) {
			clientBean = (GlobalObjectClientBean) gc.get(path);
			if (clientBean != null) {
				// The returned value is discarded. This call matters only for its effect on the
				// cache entry under the id key.
				gc.get("" + clientBean.getId());
			}
		} else {
			clientBean = sessionController.findGlobalObjectByPath(path);
			fillInCache(clientBean, path);
		}
		return clientBean;
	}

	/**
	 * Clears the path and everything cached below it before storing, so re-fetching a folder also
	 * drops its cached children. The bean goes under its id with the path as extended key, which
	 * the path lookups and the id removals in this class both use.
	 */
	protected void fillInCache(final GlobalObjectClientBean clientBean, final String path) throws Exception {
		isObjectNull(this.session, "Session");
		if (clientBean != null && path != null && path.length() > 0) {
			GenericCache gc = getCache();
			deleteFromCache(path, gc);
			gc.putWithExtendedKey("" + clientBean.getId(), path, clientBean);
		}
	}

	private GenericCache getCache() throws Exception {
		isObjectNull(this.session, "Session");
		SessionController sessionController = this.session.getSessionController();
		// The cache name is built from the session id, so the entries are separated per session.
		return GenericCache.getInstance("RoiProtocols.WEBDAV_" + sessionController.getSessionId(), 5000, 5000, 20000);
	}

	protected void deleteFromCache(final String path) throws Exception {
		deleteFromCache(path, getCache());
	}

	/**
	 * Used when an object is renamed, moved or deleted. Exact keys are removed case-sensitively,
	 * but the prefix scan compares lowercased keys. For "/Root/Docs" it removes "/root/docs/",
	 * then "/Root/Docs", then any key such as "/Root/Docs/a.txt" whose lowercase starts with
	 * "/root/docs/".
	 */
	protected void deleteFromCache(final String path, final GenericCache gc) throws Exception {
		isStringNullOrEmpty(path, "Path");

		// Objekt wird umbenannt, verschoben oder geloescht
		// entferne alle Pfade die mit diesem Pfad (+"/") beginnen aus dem Cache
		String pathSL = path.toLowerCase();
		// For "/Root/Docs/", the no-slash variant "/Root/Docs" is removed, and pathSL stays
		// "/root/docs/" for the prefix scan.
		if (path.endsWith("/")) {
			// Pfad endet mit "/" -> versuche auch ohne "/"
			String pathWOS = path.substring(0, path.length() - 1);
			deleteFromCacheInt(pathWOS, gc);
		} else {
			// Pfad endet nicht mit "/" -> versuche auch mit "/"
			pathSL = pathSL + "/";
			deleteFromCacheInt(pathSL, gc);
		}
		deleteFromCacheInt(path, gc);

		// Matching keys are collected first and removed afterwards, so the cache is not changed
		// while it is being enumerated.
		List<String> toRemove = new ArrayList<String>();
		Enumeration<AccessOrderHashEntry> enumer = gc.getCacheEntries();
		while (enumer.hasMoreElements()) {
			AccessOrderHashEntry entry = enumer.nextElement();
			// Every cache key is assumed to be a String. Numeric id keys never start with a "/"
			// prefix, so they are not matched here.
			String pKey = (String) entry.getKey();
			if (pKey.toLowerCase().startsWith(pathSL)) {
				toRemove.add(pKey);
			}
		}
		for (String pKey : toRemove) {
			deleteFromCacheInt(pKey, gc);
		}
	}

	/**
	 * The bean is read by path first, because its id is needed to remove the second key of the
	 * same entry.
	 */
	private void deleteFromCacheInt(final String path, final GenericCache gc) throws Exception {
		isObjectNull(gc, "GenericCache");
		isStringNullOrEmpty(path, "Path");

		if (gc.contains(path)) {
			GlobalObjectClientBean clientBean = (GlobalObjectClientBean) gc.get(path);
			if (clientBean != null) {
				gc.remove("" + clientBean.getId());
			}
			gc.remove(path);
		}
	}

	/**
	 * Fills the h and st fields for Depth, Destination, Host and Overwrite. A header that is
	 * absent leaves its fields untouched.
	 */
	protected void parseHeader() throws WebDavException {
		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");
		try {
			// check of depth header
			this.hDepthStr = this.request.getHeader("Depth");
			if (this.hDepthStr != null) {
				this.stDepth = this.ST_DEFINED;
				if ("0".equals(this.hDepthStr)) {
					this.hDepth = 0;
				} else if ("1".equals(this.hDepthStr)) {
					this.hDepth = 1;
				} else if ("infinity".equalsIgnoreCase(this.hDepthStr)) {
					this.hDepth = this.INFINITY;
				} else {
					// Marked invalid before parsing. A number such as "2" is stored in hDepth but
					// stays invalid, while a non-number such as "abc" makes parseInt throw, and
					// the catch below turns that into a 500.
					this.stDepth = this.ST_INVALID;
					this.hDepth = Integer.parseInt(this.hDepthStr);
				}
			}

			// detection of destination header
			this.hDestinationStr = this.request.getHeader("Destination");
			if (this.hDestinationStr != null) {
				this.stDestination = this.ST_DEFINED;
				String servletPath = this.session.getServletPath(this.request);
				// path extraction if URL request
				if (this.hDestinationStr.indexOf("://") >= 0) {
					int pos = this.hDestinationStr.indexOf(servletPath);
					this.hDestinationStr = this.hDestinationStr.substring(pos + servletPath.length());
				}
				this.hDestinationStr = this.wdf.decode(this.hDestinationStr);
				this.hDestination = this.hDestinationStr;
			}

			// detection of Host header
			this.hHostStr = this.request.getHeader("Host");
			if (this.hHostStr != null) {
				this.stHost = this.ST_DEFINED;
				this.hHost = this.hHostStr;
			}

			// get Overwrite Header
			String hOverwriteStr = this.request.getHeader("Overwrite");
			if (hOverwriteStr != null) {
				this.stOverwrite = this.ST_DEFINED;
				// Only "T" or "F" (any case) are accepted. Any other value marks the header
				// invalid and leaves hOverwrite at its earlier value.
				if (hOverwriteStr.equalsIgnoreCase("T")) {
					this.hOverwrite = true;
				} else if (hOverwriteStr.equalsIgnoreCase("F")) {
					this.hOverwrite = false;
				} else {
					this.stOverwrite = this.ST_INVALID;
				}
			}
		} catch (final Exception e) {
			// A WebDavException keeps its status and gets extra info. Any other exception becomes
			// a plain 500.
			if (e instanceof WebDavException) {
				((WebDavException) e).setInfo("Unable to parse the request header.");
				throw (WebDavException) e;
			} else {
				e.printStackTrace(System.out);
				throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * Runs the checks in the order If-Match, If-None-Match, If-Unmodified-Since and returns the
	 * first non-200 result, which is 412 or 304. If-Modified-Since is not part of this chain and
	 * is checked on its own by checkIfModifiedSinceHeader.
	 */
	protected int checkIfHeaders(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent)
			throws Exception {
		// wenn der Header-Eintrag "If-Match" gefunden wurde, pruefe auf
		// existierende ETag
		// wenn nicht, konnte keine ETag gefunden werden -> 412
		isObjectNull(clientBean, "ClientBean");
		int status = HttpServletResponse.SC_OK;
		String msg = "";
		// Test If-Match
		status = checkIfMatchHeader(clientBean, parent);
		if (status != HttpServletResponse.SC_OK) {
			msg = "If-Match header: precondition failed.";
			System.out.println(this.methodName + msg);
			return status;
		}

		// Test If-None-Match
		status = checkIfNoneMatchHeader(clientBean, parent);
		if (status != HttpServletResponse.SC_OK) {
			msg = "If-None-Match: precondition failed.";
			System.out.println(this.methodName + msg);
			return status;
		}

		// Test If-Unmodified-Since
		status = checkIfUnmodifiedSinceHeader(clientBean);
		if (status != HttpServletResponse.SC_OK) {
			msg = "If-Unmodified-Since: precondition failed.";
			System.out.println(this.methodName + msg);
			return status;
		}

		return status;
	}

	protected int checkIfMatchHeader(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent)
			throws Exception {
		// wenn der Header-Eintrag "If-Match" gefunden wurde, pruefe auf
		// existierende ETag
		// wenn nicht, konnte keine ETag gefunden werden -> 412
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		int status = HttpServletResponse.SC_OK;
		String headerValue = this.request.getHeader("If-Match");

		if (headerValue == null) {
			return HttpServletResponse.SC_OK;
		}

		// Returns 412 when neither "*" nor any listed tag equals the object's ETag.
		if (!isEntityAvailable(clientBean, parent, headerValue)) {
			status = HttpServletResponse.SC_PRECONDITION_FAILED;
		}

		return status;
	}

	protected int checkIfNoneMatchHeader(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent)
			throws Exception {
		// wenn der Header-Eintrag "If-None-Macth" gefunden wurde, pruefe auf
		// existierende ETag
		// wenn nicht, wird die Anfrage ausgefuehrt
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		int status = HttpServletResponse.SC_OK;
		String headerValue = this.request.getHeader("If-None-Match");

		if (headerValue != null) {
			// A matching tag gives 304 for GET and HEAD, so the client reuses its copy. Any other
			// method gets 412.
			if (isEntityAvailable(clientBean, parent, headerValue)) {
				String davMethod = this.request.getMethod();
				if ("GET".equals(davMethod) || "HEAD".equals(davMethod)) {
					status = HttpServletResponse.SC_NOT_MODIFIED;
				} else {
					status = HttpServletResponse.SC_PRECONDITION_FAILED;
				}
			}
		}

		return status;
	}

	protected int checkIfModifiedSinceHeader(final GlobalObjectClientBean clientBean) throws Exception {
		// Wenn der Header-Eintrag "If-Modified-Since" gefunden wurde,
		// Last-Modified vergleichen
		// Wenn geaendert wurde -> 200
		// Wenn nicht geaendert wurde -> 304
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		String headerValue = this.request.getHeader("If-Modified-Since");

		if (headerValue == null) {
			return HttpServletResponse.SC_OK;
		} else {
			// If-None-Match takes precedence, so If-Modified-Since is ignored whenever both are
			// sent.
			if (this.request.getHeader("If-None-Match") != null) {
				return HttpServletResponse.SC_OK;
			}
		}

		Date date = parseHttpDate(headerValue);
		// An unparseable date is treated as if the header were absent.
		if (date == null) {
			return HttpServletResponse.SC_OK;
		}

		long lastModified = clientBean.getLastModifyDate().getTime();

		// HTTP dates carry whole seconds, so a one-second allowance is given. For example, a
		// header of 10:00:00 and a last change at 10:00:00.800 gives 800 <= 1000, which returns
		// 304.
		if (lastModified <= date.getTime() + 1000) {
			return HttpServletResponse.SC_NOT_MODIFIED;
		}

		return HttpServletResponse.SC_OK;
	}

	protected int checkIfUnmodifiedSinceHeader(final GlobalObjectClientBean clientBean) throws Exception {
		// Wenn der Header-Eintrag "If-Unmodified-Since" gefunden wurde,
		// Last-Modified vergleichen
		// Wenn geaendert wurde -> 412
		// Wenn nicht geaendert wurde -> 200
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		int status = HttpServletResponse.SC_OK;
		String headerValue = this.request.getHeader("If-Unmodified-Since");

		if (headerValue == null) {
			return HttpServletResponse.SC_OK;
		}

		Date date = parseHttpDate(headerValue);
		if (date == null) {
			return HttpServletResponse.SC_OK;
		}

		long lastModified = clientBean.getLastModifyDate().getTime();

		// No allowance here. A last change at 10:00:00.800 against a header of 10:00:00 already
		// gives 412.
		if (lastModified > date.getTime()) {
			status = HttpServletResponse.SC_PRECONDITION_FAILED;
		}

		return status;
	}

	/**
	 * Returns 200, 206, 416 or 500 and adds parsed ranges to rangeList as a side effect. When
	 * If-Range is present it decides alone, and Range is then evaluated only through
	 * checkIfRangeHeader.
	 */
	protected int parseRange(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent,
			final List<HttpByteRange> rangeList) throws Exception {
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		int status = HttpServletResponse.SC_OK;
		String headerValue = this.request.getHeader("If-Range");

		if (headerValue != null) {
			status = checkIfRangeHeader(clientBean, parent, rangeList);
			return status;
		}
		headerValue = this.request.getHeader("Range");
		if (headerValue != null) {
			status = checkRangeHeader(clientBean, rangeList);
		}
		return status;
	}

	protected int checkIfRangeHeader(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent,
			final List<HttpByteRange> rangeList) throws Exception {
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		int status = HttpServletResponse.SC_OK;
		String headerValue = this.request.getHeader("If-Range");

		if (headerValue == null) {
			return HttpServletResponse.SC_OK;
		}

		if (this.request.getHeader("Range") == null) {
			return HttpServletResponse.SC_OK;
		}

		// If-Range holds either a date or an ETag, and a successful date parse decides which. A
		// change more than one second after the date, or a tag mismatch, returns 200, meaning the
		// full entity is sent.
		Date date = parseHttpDate(headerValue);
		if (date != null) {
			long lastModified = clientBean.getLastModifyDate().getTime();
			if (lastModified > date.getTime() + 1000) {
				return HttpServletResponse.SC_OK;
			}
		} else {
			if (!isEntityAvailable(clientBean, parent, headerValue)) {
				return HttpServletResponse.SC_OK;
			}
		}
		status = checkRangeHeader(clientBean, rangeList);
		// Inside If-Range, an unsatisfiable or failing range turns into 200 rather than 416.
		// rangeList may still hold ranges parsed before the failing one.
		if (status != 206) {
			status = HttpServletResponse.SC_OK;
		}
		return status;
	}

	protected int checkRangeHeader(final GlobalObjectClientBean clientBean, final List<HttpByteRange> rangeList)
			throws Exception {
		isObjectNull(this.request, "Request");
		isObjectNull(clientBean, "ClientBean");
		isObjectNull(rangeList, "RangeList");
		int status = HttpServletResponse.SC_OK;
		String headerValue = this.request.getHeader("Range");

		if (headerValue == null) {
			return HttpServletResponse.SC_OK;
		}

		// Only the "bytes" unit is accepted.
		if (!headerValue.startsWith("bytes=")) {
			return HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
		}

		long fileLength = 0;
		if (clientBean instanceof ContentInterface) {
			ContentInterface contentInterface = (ContentInterface) clientBean;
			fileLength = contentInterface.getContentSize();
		}

		// A bean that has no content, or has zero content size, cannot satisfy any range.
		if (fileLength == 0) {
			return HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
		}

		try {
			headerValue = headerValue.substring(6);
			// Tokens are not trimmed, so "bytes=0-99, 200-" passes " 200" to parseInt, which fails
			// and yields 416. For "bytes=0-499,500-" on a 1000-byte file the list gets [0,499] and
			// [500,999] and the result is 206. Overlapping ranges are kept as given.
			StringTokenizer commaTokenizer = new StringTokenizer(headerValue, ",");
			while (commaTokenizer.hasMoreTokens()) {
				HttpByteRange nextRange = new HttpByteRange();
				if (parseByteRange(commaTokenizer.nextToken(), fileLength, nextRange)) {
					if (nextRange != null) {
						rangeList.add(nextRange);
					}
				} else {
					// One bad range rejects the whole header, but ranges already added stay in
					// rangeList.
					return HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
				}
			}
			if (rangeList.size() > 0) {
				status = 206;
			} else {
				status = HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
			}
		} catch (Exception e) {
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			e.printStackTrace(System.out);
		}
		return status;
	}

	private Date parseHttpDate(final String headerValue) {
		Date date = null;
		// Stops at the first format that parses. Each failed format logs a line, and null means no
		// format matched.
		for (int i = 0; date == null && i < formats.length; i++) {
			try {
				synchronized (formats[i]) {
					date = formats[i].parse(headerValue);
				}
			} catch (final ParseException e) {
				System.out.println(this.methodName + "Unable to parse HTTP-date \"" + headerValue + "\".");
				date = null;
			}
		}

		return date;
	}

	/**
	 * True if the header contains "*" anywhere, or if any token equals the computed ETag.
	 * Splitting on comma, space and quote turns "\"abc\", W/\"def\"" into abc, W/ and def, so weak
	 * tags are compared by their bare value. If computing the ETag throws, the result is false
	 * even for "*".
	 */
	private boolean isEntityAvailable(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent,
			final String headerValue) {
		boolean found = false;
		try {
			if (headerValue.indexOf("*") != -1) {
				found = true;
			}
			StringTokenizer commaTokenizer = new StringTokenizer(headerValue, ", \"");
			String eTag = this.wdf.getETagValueFromObject(clientBean, parent);
			while (!found && commaTokenizer.hasMoreTokens()) {
				found = commaTokenizer.nextToken().equals(eTag);
			}
		} catch (Exception e) {
			System.out.println(this.methodName + "Unable to parse entity tag \"" + headerValue + "\".");
			found = false;
		}
		return found;
	}

	/**
	 * Wraps the bare tag as "x" when strong, or W/"x" when weak. It returns null, not an empty
	 * string, when the tag cannot be computed.
	 */
	protected String getETag(final GlobalObjectClientBean clientBean, final FolderObjectClientBean parent,
			final boolean strong) {
		String eTag = "";
		try {
			WebDavFormater wdf = new WebDavFormater();
			eTag = wdf.getETagValueFromObject(clientBean, parent);
			if (strong) {
				eTag = "\"" + eTag + "\"";
			} else {
				eTag = "W/\"" + eTag + "\"";
			}
		} catch (final Exception e) {
			e.printStackTrace(System.out);
			eTag = null;
		}
		return eTag;
	}

	/**
	 * Unlike getContentSize, this method throws on a null bean and lets size errors propagate.
	 * Beans without content give 0.
	 */
	protected long getClientBeanLength(final GlobalObjectClientBean clientBean) throws Exception {
		isObjectNull(clientBean, "ClientBean");
		long fileLength = 0;
		if (clientBean instanceof ContentInterface) {
			ContentInterface contentInterface = (ContentInterface) clientBean;
			fileLength = contentInterface.getContentSize();
		}
		return fileLength;
	}

	/**
	 * Handles the forms "a-b", "a-" and "-n". Values are parsed as int, so numbers beyond the int
	 * range throw and give false. For example, "900-1500" on a 1000-byte file is clamped to
	 * 900-999, and "500-" becomes 500-999.
	 */
	private boolean parseByteRange(final String rangeStr, final long fileLength, final HttpByteRange byteRange)
			throws WebDavException {
		isObjectNull(byteRange, "ByteRange");
		isStringNullOrEmpty(rangeStr, "RangeStr");
		if (fileLength <= 0)
			return false;
		boolean status = true;
		try {
			int dashPos = rangeStr.indexOf('-');
			if (dashPos == -1)
				return false;

			String startStr = rangeStr.substring(0, dashPos);
			String endStr = rangeStr.substring(dashPos + 1, rangeStr.length());
			long start = -1;
			long end = -1;
			if (!startStr.isEmpty()) {
				start = Integer.parseInt(startStr);
			}
			if (!endStr.isEmpty()) {
				end = Integer.parseInt(endStr);
				end = (end >= fileLength) ? fileLength - 1 : end;
			}
			// "-0" on a 1000-byte file gives start 1000 and end 999, which validate rejects. A
			// bare "-" leaves both at -1 and also fails.
			if (start == -1 && end >= 0) {
				// This is the suffix form with no start. For example, "-500" on a 1000-byte file
				// yields start 500 and end 999. "-2000" is longer than the file and so yields
				// start 0.
				start = Math.max(0, fileLength - Integer.parseInt(endStr));
				end = fileLength - 1;
			} else if (start >= 0 && end == -1) {
				end = fileLength - 1;
			}
			byteRange.start = start;
			byteRange.end = end;
			byteRange.fileLength = fileLength;
			byteRange.length = byteRange.end - byteRange.start + 1;
			if (!byteRange.validate()) {
				status = false;
			} else {
				status = true;
			}
		} catch (final Exception e) {
			status = false;
			e.printStackTrace(System.out);
		}
		return status;
	}

	/**
	 * A null bean returns true and writes nothing. Otherwise lockdiscovery XML is written only
	 * when the object is locked or the access check with 2L fails. The owner written is the
	 * current login user's name.
	 */
	protected boolean generateLockDiscovery(final String path, final WebDavXMLWriter wdmsw,
			final GlobalObjectClientBean clientBean, final int depth) throws Exception {
		boolean bRet = false;
		if (clientBean == null) {
			return true;
		}

		isObjectNull(this.session, "Session");
		isObjectNull(wdmsw, "WebDavXmlWriter");
		isStringNullOrEmpty(path, "Path");

		// Jump out if the object is not locked and
		// the login user passes the access check
		if (!(clientBean.isLocked() || !clientBean.checkEffectiveAccess(2L))) {
			return false;
		}

		bRet = true;
		WebDavLockInfo lock = new WebDavLockInfo();
		lock.addToken(clientBean);
		lock.setDepth(depth);
		lock.setOwner(this.session.getSessionController().getLoginUser().getName());
		// The third argument 0 opens the element and 1 closes it, so lock.toXML writes inside the
		// element.
		wdmsw.writeStartEndTag("lockdiscovery", "", 0);
		lock.toXML(wdmsw, true);
		wdmsw.writeStartEndTag("lockdiscovery", "", 1);
		return bRet;
	}

	/**
	 * Reads Depth on its own, independent of parseHeader. A missing header, "infinity", or any
	 * other value such as "2" all give -1.
	 */
	protected int getDepth() throws WebDavException {
		isObjectNull(this.request, "Request");

		int depth = this.DEPTH_INIVINITY;

		// get depth header
		String hDepthStr = this.request.getHeader("Depth");
		if (hDepthStr != null) {
			if ("0".equals(hDepthStr)) {
				depth = this.DEPTH_0;
			} else if ("1".equals(hDepthStr)) {
				depth = this.DEPTH_1;
			} else if ("infinity".equalsIgnoreCase(hDepthStr)) {
				depth = this.DEPTH_INIVINITY;
			}
		}
		return depth;
	}

	/**
	 * Advertises a single lock entry: exclusive scope, write type.
	 */
	protected void writeSupportedLock(final WebDavXMLWriter wdmsw) throws Exception {
		isObjectNull(wdmsw, "WebDavXmlWriter");
		wdmsw.writeStartEndTag("supportedlock", "", 0);
		wdmsw.writeStartEndTag("lockentry", "", 0);
		wdmsw.writeStartEndTag("lockscope", "", 0);
		wdmsw.writeTag("exclusive", "");
		wdmsw.writeStartEndTag("lockscope", "", 1);
		wdmsw.writeStartEndTag("locktype", "", 0);
		wdmsw.writeTag("write", "");
		wdmsw.writeStartEndTag("locktype", "", 1);
		wdmsw.writeStartEndTag("lockentry", "", 1);
		wdmsw.writeStartEndTag("supportedlock", "", 1);
	}

	/**
	 * The flags are cleared first, and the suffix tests ignore case. isJson is not cleared, so it
	 * keeps its earlier value unless a conn-info suffix matches. A null fullPath fails inside the
	 * try and leaves both flags false.
	 */
	protected void checkSpecialFile(final String fullPath) throws WebDavException {
		this.isObjectInfoFile = false;
		this.isConnInfoFile = false;
		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");

		try {
			String fullPathLower = fullPath.toLowerCase();
			// check if an Object_Info_File was called
			if (ObjectConnInfoHandler.isObjectInfoFile(fullPathLower)) {
				this.isObjectInfoFile = true;
			} else {
				// check if an looking for user-properties in xml or json
				// format is requested
				if (fullPathLower.endsWith(".$conn_info$.$$$")) {
					this.isConnInfoFile = true;
					this.isJson = false;
				} else {
					if (fullPathLower.endsWith(".$conn_info_json$.$$$")) {
						this.isConnInfoFile = true;
						this.isJson = true;
					}
				}
			}
		} catch (Exception e) {
			this.isObjectInfoFile = false;
			this.isConnInfoFile = false;
			e.printStackTrace(System.out);

		}
	}

	protected void getObjectInfo(final String fullPath) throws Exception, WebDavException {
		isObjectNull(this.session, "Session");
		isObjectNull(this.request, "Request");

		StringBuffer xml = new StringBuffer();
		// The XML body is sent even when generation reports failure. In that case only the status
		// changes to 500.
		boolean isok = ObjectConnInfoHandler.generateObjectInfo(this.session.getSessionController(), fullPath, xml);

		// getBytes uses the platform default charset, and the content length is measured on those
		// bytes.
		byte[] bytes = xml.toString().getBytes();
		this.response.setContentType("text/xml");
		this.response.setContentLength(bytes.length);
		if (isok) {
			this.response.setStatus(HttpServletResponse.SC_OK);
		} else {
			this.response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		InputStream is = new ByteArrayInputStream(bytes);
		OutputStream out = this.response.getOutputStream();
		byte[] buffer = new byte[2048];
		int i = 0;
		while ((i = is.read(buffer, 0, 2048)) != -1) {
			out.write(buffer, 0, i);
		}
		is.close();
		out.close();
	}

	protected void getConnInfo(final String objectPath, final boolean json) throws Exception, WebDavException {
		isObjectNull(this.session, "Session");
		isObjectNull(this.response, "Response");
		SessionController sessionController = this.session.getSessionController();
		// The JSON variant is also labelled text/xml.
		byte[] bytes = ObjectConnInfoHandler.generateConnInfo(sessionController, objectPath, "webdav", json);
		OutputStream out = this.response.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		this.response.setContentType("text/xml");
		this.response.setContentLength(bytes.length);
		this.response.setStatus(HttpServletResponse.SC_OK);
	}

	// get the lockId from IfHeader
	protected String[] getLockIdFromIfHeader() throws Exception {
		// Returns null when If is absent or empty, otherwise a two-element array. With one ">)"
		// only ids[0] is set. With several, the first and last lists are kept and any middle lists
		// are ignored. "(<opaquelocktoken:123>)" yields "123", but "(<123>)" yields "(<123",
		// because the cut starts at "(<". The header must contain "(<" before ">)".
		isObjectNull(this.request, "Request");

		// 0 = source
		// 1 = dest
		String[] ids = new String[2];
		String id = this.request.getHeader("If");
		if (id != null && !id.equals("")) {
			if (id.indexOf(">)") == id.lastIndexOf(">)")) {
				id = id.substring(id.indexOf("(<"), id.indexOf(">)"));
				if (id.indexOf("locktoken:") != -1) {
					id = id.substring(id.indexOf(":") + 1);
				}
				ids[0] = id;
			} else {
				String firstId = id.substring(id.indexOf("(<"), id.indexOf(">)"));
				if (firstId.indexOf("locktoken:") != -1) {
					firstId = firstId.substring(firstId.indexOf(":") + 1);
				}
				ids[0] = firstId;
				String secondId = id.substring(id.lastIndexOf("(<"), id.lastIndexOf(">)"));
				if (secondId.indexOf("locktoken:") != -1) {
					secondId = secondId.substring(secondId.indexOf(":") + 1);
				}
				ids[1] = secondId;
			}
			return ids;
		}
		return null;
	}

	/**
	 * Returns 404, 423 or 200. When checkIfHeaderToken is set and an If header exists, its first
	 * token must equal the bean id. For example, id 123 passes with "(<opaquelocktoken:123>)". The
	 * core check below runs regardless, so a matching token does not skip it.
	 */
	protected int isObjectLocked(final GlobalObjectClientBean clientBean, final boolean checkIfHeaderToken)
			throws Exception, WebDavException {
		int status = HttpServletResponse.SC_OK;
		if (clientBean == null) {
			// no object -> not found
			return HttpServletResponse.SC_NOT_FOUND;
		}

		LockUtils lu = new LockUtils();
		if (checkIfHeaderToken) {
			String clientBeanLockId = clientBean.getId().toString();
			// Check if object is not locked by if Header
			String[] lockTokens = getLockIdFromIfHeader();
			if (lockTokens != null && !lockTokens[0].equals(clientBeanLockId)) {
				status = 423;
				return status;
			}
		}

		// Check if object is not locked by valdator core
		if (!clientBean.checkEffectiveAccess(8L) || lu.checkIsLocked(clientBean)) {
			status = 423;
			return status;
		}

		return status;
	}

	/**
	 * Null-safe variant that logs any error and returns 0 instead of throwing.
	 */
	protected long getContentSize(final GlobalObjectClientBean clientBean) {
		long len = 0;
		try {
			if (clientBean != null) {
				if (clientBean instanceof ContentInterface) {
					ContentInterface contentInterface = (ContentInterface) clientBean;
					len = contentInterface.getContentSize();
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			len = 0;
		}
		return len;
	}

	/**
	 * Standalone check that prints one of two messages, depending on whether a sample name ends in
	 * ".$$", any text, then "$$". It does not touch any instance state.
	 */
	public static void main(final String[] args) {
		String name = "test.doc.$$md$$";
		String pattern = "^.*\\.\\$\\$.*\\$\\$$";
		Pattern regPat = Pattern.compile(pattern);

		if (regPat.matcher(name).matches()) {
			System.out.println("Passt");
		} else {
			System.out.println("Passt nicht");
		}
	}

	/**
	 * Applies isObjectLocked with the If-token check. On 404 or 423 it sets an href response
	 * header to the path and throws with that status.
	 */
	protected void checkLock(final HttpServletRequest request, final GlobalObjectClientBean clientBean,
			final String fullPath) throws Exception {
		int status = isObjectLocked(clientBean, true);
		if (status != HttpServletResponse.SC_OK) {
			this.response.setHeader("href", fullPath);
			String msg = "Resource " + fullPath + " is locked.";
			System.out.println(this.methodName + msg);
			throw new WebDavException(status, msg);
		}
	}

}
