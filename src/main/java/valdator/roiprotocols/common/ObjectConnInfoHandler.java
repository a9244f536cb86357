/*
 * Builds small XML or JSON documents for paths with special suffixes: a summary of a repository
 * object, its index text, or the logged-in user's connection details. A path ending in ".$$...$$"
 * is an object-info request; the text between the last ".$$" and the last "$$" picks "go" (the
 * summary built by getObjectInfo) or "md" (the bean's index text), and a "_json" part picks JSON.
 * generateConnInfo gathers the session id, a server URL, client protocol and port, the user name
 * and aliases. Both generators append to a caller-supplied StringBuffer and return a success flag,
 * printing caught exceptions instead of rethrowing them.
 */
package valdator.roiprotocols.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;

import java.util.Vector;
import java.util.regex.Pattern;

public class ObjectConnInfoHandler {

	public final static String CONNINFO_EXTENSION = ".$conn_info$.$$$";

	public final static String CONNINFO_EXTENSION_JSON = ".$conn_info_json$.$$$";

	/** Check if the output must be in JSON format */
	public static boolean isJson( String fullPath ) {
		// Example: "a.doc.$$go_json$$" leaves "go_json$$" after the last ".$$", then "go_json"
		// before the last "$$", which contains "_json", so the result is true.
		if (isObjectInfoFile(fullPath) == true) {
			String type = fullPath.substring(fullPath.lastIndexOf(".$$") + 3);
			type = type.substring(0, type.lastIndexOf("$$"));
			if (type.indexOf("_json") != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Generates the Object Information file into the output StringBuffer -> to
	 * speed up bytes -> string -> bytes conversion. Returns true on success,
	 * false on error. Attention: If the returned status is false it could be
	 * that no object information is requested but the fullPath is something
	 * else. In this case nothing will be written into the output stream!
	 */
	public static boolean generateObjectInfo( SessionController sessionController, String fullPath, StringBuffer output )
			throws Exception {
		// Null or empty arguments return false without writing anything.
		if ((output != null) && (sessionController != null) && (fullPath != null) && !fullPath.isEmpty()) {
			boolean status = true;
			boolean json = false;

			try {
				// Lowercasing happens before the lookup, so the object is looked up by its
				// lowercase path, and a "_JSON" suffix is also detected.
				fullPath = fullPath.toLowerCase();

				String type = null;
				if (isObjectInfoFile(fullPath) == false) {
					// A path that is not an info file jumps to the catch below, so the method
					// returns false with nothing appended.
					throw new Exception();
				}

				type = fullPath.substring(fullPath.lastIndexOf(".$$") + 3);
				type = type.substring(0, type.lastIndexOf("$$"));

				// we just have xml and json

				if (type.indexOf("_json") != -1) {
					json = true;
					// Strips the format marker, e.g. "md_json" becomes "md".
					type = type.substring(0, type.indexOf("_json"));
				}

				// remove special extension
				fullPath = removeSpecialExtension(fullPath);
				// Example: "/src/a.doc.$$md$$" becomes "/src/a.doc"; a leading "//" is collapsed
				// to a single slash.
				if (fullPath.startsWith("//")) {
					fullPath = fullPath.substring(1);
				}
				GlobalObjectClientBean clientBean = sessionController.findGlobalObjectByPath(fullPath);
				if (clientBean == null) {
					// Unlike the other failure cases, a missing object still appends an error
					// document in the requested format before returning false.
					if (json) {
						output.append("{");
						output.append("\"Error\":\"Object not found\"");
						output.append("}");
					} else {
						output.append("<ObjectInfo>\n");
						output.append("\t<Error>Object not found</Error>\n");
						output.append("</ObjectInfo>");
					}
					status = false;
				} else {
					// A type other than "go" or "md" appends nothing, yet the method still reports
					// true.
					if (type.equalsIgnoreCase("go")) {
						// Newlines in the generated text are converted to CRLF line endings.
						output.append(getObjectInfo(sessionController, clientBean, json).toString().replaceAll("\n",
								"\r\n"));
					} else if (type.equalsIgnoreCase("md")) {
						if (json) {
							output.append(clientBean.getIndexJson().replaceAll("\n", "\r\n"));
						} else {
							output.append(clientBean.getParseableForIndexXml().replaceAll("\n", "\r\n"));
						}
					}
					status = true;
				}
			} catch (Exception e) {
				status = false;
				e.printStackTrace(System.out);
			}
			return status;
		}

		return false;

	}

	/**
	 * Builds the "go" document. lockState is always written first, so every later JSON field can
	 * start with a comma.
	 */
	private static StringBuffer getObjectInfo( SessionController sessionController, GlobalObjectClientBean clientBean,
			boolean json ) throws Exception {
		StringBuffer output = new StringBuffer();

		if (json) {
			output.append("{");
			output.append("\"GlobalObject\":{");
		} else {
			output.append("<ObjectInfo>\n");
			output.append("\t<GlobalObject>\n");
		}
		int lockState = clientBean.getLockState();
		if (json) {
			output.append("\"lockState\":" + lockState);
		} else {
			output.append("\t\t<LockState>" + lockState + "</LockState>\n");
		}
		// NotesObject
		boolean hasNotes = false;
		boolean hasNewNotes = false;
		NoteObjectClientBean[] notes = clientBean.getNotes();
		if (notes != null && notes.length > 0) {
			hasNotes = true;
			int notesLen = notes.length;
			for (int i = 0; i < notesLen; i++) {
				// The scan stops at the first note the user has not read, since one unread note is
				// enough to set hasNewNotes.
				if (!((ContentInterface) notes[i]).hasUserRead()) {
					hasNewNotes = true;
					break;
				}
			}
		}
		// Check if the user has write access to the document
		boolean hasWrite = true;
		// Admin sessions always report write access; other users need effective access right 2 and
		// an unlocked object.
		if (!sessionController.isAdminEnabled()) {
			hasWrite = clientBean.checkEffectiveAccess(2L);
			// if has access to the document check if the document is locked
			if (hasWrite) {
				LockUtils lockUtils = new LockUtils();
				hasWrite = hasWrite & (!lockUtils.checkIsLocked(clientBean));
			}
		}
		if (json) {
			output.append(",\"hasWriteAccess\":" + hasWrite);
			output.append(",\"hasNotes\":" + hasNotes);
			output.append(",\"hasNewNotes\":" + hasNewNotes);
			// object ids
			output.append(",\"objectId\":" + clientBean.getId());
			output.append(",\"objectUUID\":\"" + clientBean.getUUID() + "\"");
		} else {
			output.append("\t\t<HasWriteAccess>" + hasWrite + "</HasWriteAccess>\n");
			output.append("\t\t<HasNotes>" + hasNotes + "</HasNotes>\n");
			output.append("\t\t<HasNewNotes>" + hasNewNotes + "</HasNewNotes>\n");
			// object ids
			output.append("\t\t<ObjectId>" + clientBean.getId() + "</ObjectId>\n");
			output.append("\t\t<ObjectUUID>" + clientBean.getUUID() + "</ObjectUUID>\n");
		}

		String descr = clientBean.getDescription();
		if (descr != null) {
			if (json) {
				// JSON output escapes only double quotes in the description, while XML output
				// wraps it in CDATA.
				output.append(",\"description\":\"" + clientBean.getDescription().replace("\"", "\\\"") + "\"");
			} else {
				output.append("\t\t<Description><![CDATA[" + clientBean.getDescription() + "]]></Description>\n");
			}
		}
		String fullName = null;
		// The name comes from the last modifier's profile and is omitted when null.
		fullName = clientBean.getLastModifier().getInfoUserProfile().getFullName();

		if (fullName != null) {
			if (json) {
				output.append(",\"lastModifier\":\"" + fullName + "\"");
			} else {
				output.append("\t\t<LastModifier><![CDATA[" + fullName + "]]></LastModifier>\n");
			}
		}
		if (json) {
			output.append("}");
			output.append("}");
		} else {
			output.append("\t</GlobalObject>\n");
			output.append("</ObjectInfo>");
		}
		return output;
	}

	/**
	 * Determines if this path leads to a object information file:
	 * <ul>
	 * <li>/SOURCE/path/.$$go$$</li>
	 * <li>/SOURCE/path/.$$md$$</li>
	 * </ul>
	 */
	public static boolean isObjectInfoFile( String path ) {
		// Matches any text, then a literal ".$$", then any text, ending in "$$"; e.g. "x.$$go$$"
		// matches but "x.$$go" does not. The pattern is compiled on every call.
		String pattern = "^.*\\.\\$\\$.*\\$\\$$";
		Pattern regPat = Pattern.compile(pattern);
		return regPat.matcher(path).matches();
	}

	/**
	 * Removes the special extension from a given path. e.g. a.doc.$$go$$
	 * returns a.doc
	 */
	public static String removeSpecialExtension( String path ) {
		// The path must contain ".$$"; otherwise lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		return path.substring(0, path.lastIndexOf(".$$"));
	}

	/**
	 * Returns an array of bytes containing the connection information for the
	 * logged in user
	 * 
	 */
	public static byte[] generateConnInfo( SessionController sessionController, String objectPath, String protocolName,
			boolean json )
			throws Exception {
		StringBuffer output = new StringBuffer();

		// JSON is encoded as UTF-8; XML gets a declaration naming ISO-8859-15 and is encoded with
		// that same charset so the header matches the bytes.
		if (json) {
			generateConnInfo(sessionController, objectPath, protocolName, output, json);
			return (output.toString().getBytes("UTF-8"));
		} else {
			output.append("<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n");
			generateConnInfo(sessionController, objectPath, protocolName, output, json);
			return (output.toString().getBytes("ISO-8859-15"));
		}

	}

	/**
	 * Generates the connection information into the output StringBuffer -> to
	 * speed up bytes -> string -> bytes conversion. Returns true on success,
	 * false on error.
	 */
	public static boolean generateConnInfo( SessionController sessionController, String objectPath, String protocolName,
			StringBuffer output, boolean json )
			throws Exception {
		// Same guard as generateObjectInfo: invalid arguments return false and leave output
		// untouched.
		if ((output != null) && (sessionController != null) && (objectPath != null) && !objectPath.isEmpty()) {
			boolean status = true;
			try {
				// WS sessionId of the current session
				String sessionId = sessionController.getWebServiceSessionId();

				MetaDb metaDb = sessionController.getMetaDbInstance();

				String server = null;
				try {
					if (json) {
						output.append("{\n");
						output.append("\"sessionId\":\"" + sessionId + "\"");
						output.append(",\"startFolder\":\"" + objectPath + "\"");

					} else {
						output.append("<ConnInfo>\n");

						output.append("\t<WSSessionId>" + sessionId + "</WSSessionId>\n");
						output.append("\t<StartFolder>" + objectPath + "</StartFolder>\n");
					}
					// Groups are tried in the order returned, and the first group that defines a
					// WebServiceUrl for this protocol wins; lookup failures for a single group are
					// logged at debug level and the loop moves on.
					Vector allGroups = metaDb.getAllGroupsOfUser();
					int len = allGroups.size();
					for (int i = 0; i < len; i++) {
						String groupName = (String) allGroups.get(i);
						try {
							// Example: group "staff" and protocol "webdav" read
							// "MAIN_GROUP_MANAGEMENT/staff/roiprotocols/webdav/control/WebServiceUrl",
							// and only the first value is used.
							server = metaDb.getSimplePropertyValue("MAIN_GROUP_MANAGEMENT/" + groupName
									+ "/roiprotocols/" + protocolName + "/control/WebServiceUrl")[0];
						} catch (Exception e) {
							Log.debug(e);
						}
						if (server != null) {
							break;
						}
					}
				} catch (Exception e) {
					Log.debug(e);
				}
				// With no group-specific URL, the module-wide default web service URL is used.
				if (server == null) {
					try {
						server = metaDb.getSimplePropertyValue(
								"MAIN_MODULE_MANAGEMENT/dynawebservices/common/DefaultUrl/url")[0];
					} catch (Exception e) {
						Log.debug(e);
					}
				}
				if ((server != null) && (server.indexOf("/dynawebservices/call") != -1)) {
					server = server.substring(0, server.indexOf("/dynawebservices/call"));
				}

				String protocol = null;
				String port = null;

				try {
					protocol = metaDb.getString("MAIN_MODULE_MANAGEMENT/client/Protocol");
					port = metaDb.getString("MAIN_MODULE_MANAGEMENT/client/Port");
				} catch (Exception e) {
					Log.debug(e);
				}

				// Server, protocol and port are written only when found; in JSON the port is
				// written unquoted, as a number.
				if (json) {
					if (server != null) {
						output.append(",\"server\":" + "\"" + server + "\"");
					}
					if (protocol != null) {
						output.append(",\"protocol\":" + "\"" + protocol + "\"");
					}
					if (port != null) {
						output.append(",\"port\":" + port);
					}
					output.append(",\"userName\":" + "\"" + sessionController.getLoginUser().getName() + "\"");
				} else {
					if (server != null) {
						output.append("\t<Server>" + server + "</Server>\n");
					}
					if (protocol != null) {
						output.append("\t<Protocol>" + protocol + "</Protocol>\n");
					}
					if (port != null) {
						output.append("\t<Port>" + port + "</Port>\n");
					}
					output.append("\t<UserName><![CDATA[" + sessionController.getLoginUser().getName()
							+ "]]></UserName>\n");
				}
				// aliases
				UserManager um = new UserManager(sessionController);
				String[] aliases = um.getAliases(sessionController.getLoginUser().getName());
				if (aliases != null) {
					String alias = "";
					String colon = "";
					// Aliases are joined with ";", e.g. {"a","b"} gives "a;b"; an empty array
					// still writes an empty aliases field.
					for (int i = 0; i < aliases.length; i++) {
						alias = alias + colon + aliases[i];
						colon = ";";
					}
					if (json) {
						output.append(",\"aliases\":\"" + alias + "\"");
					} else {
						output.append("\t<Aliases><![CDATA[" + alias + "]]></Aliases>\n");
					}
				}
				if (json) {
					output.append("}");
				} else {
					output.append("</ConnInfo>");
				}
				// Reaching this point means the closing tag or brace was appended, so the document
				// is complete.
				status = true;
			} catch (Exception e) {
				status = false;
				e.printStackTrace(System.out);
			}
			return status;
		}

		return false;

	}

}
