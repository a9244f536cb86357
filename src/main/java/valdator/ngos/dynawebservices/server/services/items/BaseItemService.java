/*
 * Shared helpers for item services that resolve objects, turn them into attribute rows and look up
 * user names. lookupObject resolves an ObjectLookupBean by full path, then id, then class name
 * plus name. fillItemBean builds an ItemBean whose attribute array lines up index by index with
 * the requested names, computing special names such as paths, parent ids, version counts and user
 * full names, and reading any other name as a plain or extended attribute. getFullName supplies
 * the user full names through a named GenericCache shared across calls, and getItemBeans copies a
 * Vector of finished ItemBeans into an array.
 */
package valdator.ngos.dynawebservices.server.services.items;

import valdator.commons.cache.GenericCache;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BaseItemService extends DynaWebservicesNgOsHandlerImpl {
	
	/** Gets the full name for the given user id; results are cached */
	public String getFullName(SessionController sessionController, Long id) {
        // The cache is fetched by name, so every call shares one instance; the three numbers are
        // passed to GenericCache as it defines them.
        GenericCache gc = GenericCache.getInstance(
        		"UserFullNameCache",
                Integer.MAX_VALUE,
                10000,
                600000);

		// A hit returns before any session lookup; misses are stored below, including null when no
		// usable name was found.
		if (gc.contains(id)) {
			return (String) gc.get(id);
		}
		
		String fullName = "";
		try {
            try {
              DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) sessionController
              .getGlobalObjectById(id);
        
              if (userObject != null && userObject.getInfoUserProfile() != null) {
            	  // Prefers the profile's full name, trimmed; a null full name there throws
            	  // NullPointerException, which the catch turns into a null result that is not
            	  // cached.
            	  fullName = userObject.getInfoUserProfile().getFullName().trim();
              }
              // Falls back to the object name when the profile gave nothing; && binds tighter than
              // ||, so the userObject check applies only to the empty-string case.
              if (fullName == null || fullName.length() == 0 && userObject != null) {
            	  fullName = userObject.getName().trim();
              }
              // Empty names become null, so callers see null rather than "" for users without a
              // name.
              if (fullName == null || fullName.length() == 0) {
            	  fullName = null;
              }
              // Reached only without an exception, so failed lookups are retried on the next call
              // while found names and nulls stay cached.
              gc.put(id, fullName);
            } catch (Exception ex) {
              fullName = null;
            }
        } catch (Exception e) {
        }
        return fullName;
	}
	
	/** Fills an ItemBean with the global object data for the requested attributes */
	protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath) {
		// -1000 marks depth as absent, which makes a requested "depth" fall through to the plain
		// attribute lookup.
		return fillItemBean(globalObject, requestedAttributes, myPath, -1000, null, null);
	}

	/** Fills an ItemBean with the global object data for the requested attributes */
	protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath, int depth) {
		// Null relative paths make "relativePath" and "relativePathIds" fall through to ordinary
		// attribute reads.
		return fillItemBean(globalObject, requestedAttributes, myPath, depth, null, null);
	}

	/** Fills an ItemBean with the global object data for the requested attributes */
	protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath, int depth, String relativePath, String relativePathIds) {
		ItemBean itemBean = new ItemBean();
		
		int len = requestedAttributes.length;
		// Results are positional: responseAttributes[i] answers requestedAttributes[i]; a slot
		// stays null when a branch swallows its exception without assigning, as in the full-name
		// cases, while other branches write the string "null".
		String responseAttributes[] = new String[len];
		
		for (int i = 0; i < len; i++) {
			String attribute = requestedAttributes[i];
			// Names are matched case-insensitively in this order and the first match wins, e.g.
			// "ID" hits the id branch.
			if (attribute.equalsIgnoreCase("anyPath")) {
				try {
					if (myPath != null) {
						// A caller-supplied path takes precedence over asking the object for any
						// folder path.
						responseAttributes[i] = myPath;
					} else {
						responseAttributes[i] = globalObject.getAnyFolderPath();
					}
				} catch (Exception ex) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.equalsIgnoreCase("ac:ownerFullName")) {
				try {
					Long id = (Long) globalObject.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE).getAttributeValue();
					// "" + null yields the string "null" when no full name was found.
					responseAttributes[i] = "" + getFullName(globalObject.getSessionController(), id);					
				} catch (Exception e) {
				}
			} else if (attribute.equalsIgnoreCase("ac:mail:subject")) {
				// Non-mail objects leave the slot null instead of "null".
				if (globalObject instanceof MailObjectClientBean) {
					try {
						responseAttributes[i] = ((MailObjectClientBean)globalObject).getSubject();
					} catch (Exception ex) {
						responseAttributes[i] = "null";
					}
				}
			} else if (attribute.equalsIgnoreCase("ac:lastModifierFullName")) {
				try {
					Long id = (Long) globalObject.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getAttributeValue();
					responseAttributes[i] = "" + getFullName(globalObject.getSessionController(), id);
				} catch (Exception e) {
				}
			} else if (attribute.equalsIgnoreCase("ac:creatorFullName")) {
				try {
					Long id = (Long) globalObject.getAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE).getAttributeValue();
					responseAttributes[i] = "" + getFullName(globalObject.getSessionController(), id);
				} catch (Exception e) {
				}
			} else if (attribute.equalsIgnoreCase("anyParentId")) {
				try {
					GlobalObjectClientBean[] parents = globalObject.getParents();
					if (parents != null && parents.length > 0) {
						// Only the first parent is reported, so an object with several parents
						// yields one id.
						responseAttributes[i] = parents[0].getId() + "";
					} else {
						responseAttributes[i] = "null";
					}
				} catch (Exception ex) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.toLowerCase().startsWith("numberofversions")) {
				int amountOfHistory = 0;
				try {
				    RelationObjectClientBean[] histories = globalObject.getRightwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
				    // Counts rightward change-history relations; on any failure the count stays 0
				    // rather than "null".
				    amountOfHistory = histories.length;
				} catch (Exception ex) {
				}
				responseAttributes[i] = "" + amountOfHistory;
			} else if (attribute.toLowerCase().startsWith("anypathids")) {
			    // optional start folder id given as "anyPathIds:<id>"
			    int startIdIndex = attribute.indexOf(":");
			    Long startFolderId = null;
			    // For "anyPathIds:42" the index is 10 and parts[1] is "42"; a bare "anyPathIds", a
			    // non-numeric suffix or a third part leaves startFolderId null.
			    if (startIdIndex > 0) {
			        String[] parts = attribute.split(":");
			        if (parts.length == 2) {
			            try {
			                startFolderId = new Long(parts[1]);
			            } catch (NumberFormatException nfex) {
			                startFolderId = null;
			            }
			        }
			    }
		      
			    Hashtable allFolderPathsHash = null;
			    try {
	                if (startFolderId != null) {
	                    allFolderPathsHash = globalObject.getAllFolderPathObjects(startFolderId);
	                } else {
	                    allFolderPathsHash = globalObject.getAllFolderPathObjects();
	                }
	                // Only the first key from the Hashtable enumeration is used, and Hashtable
	                // keys have no defined order, so with several paths which one is reported is
	                // not fixed.
	                if (allFolderPathsHash != null && allFolderPathsHash.size() > 0) {
	                    Enumeration keyEnum = allFolderPathsHash.keys();
	                    Object key = keyEnum.nextElement();
	                    java.util.Vector v = (Vector) allFolderPathsHash.get(key);
	                    int size = v.size();
	                    String idPath = "";
	                    for (int j = 0 ; j < size ; j++) {
	                        GlobalObjectClientBean fo = (GlobalObjectClientBean) v.get(j);
	                        String folderId = fo.getId().toString();
	                        // Each id gets a trailing slash, e.g. folders 5 then 9 give "5/9/"; an
	                        // empty vector gives "".
	                        idPath = idPath + folderId + "/";
	                    }
	                    responseAttributes[i] = idPath;
	                }
	            } catch (Exception e) {
		            // Failures are logged and the slot is left null.
		            e.printStackTrace(System.err);
	            }
			} else if (attribute.equalsIgnoreCase("depth") && depth != -1000) {
				// Only used when a real depth was passed; -1000 is the absent marker from the
				// shorter overloads.
				responseAttributes[i] = depth + "";
			} else if (attribute.equalsIgnoreCase("relativePath") && relativePath != null) {
				responseAttributes[i] = relativePath;
			} else if (attribute.equalsIgnoreCase("relativePathIds") && relativePath != null) {
				// Guarded by relativePath, not relativePathIds, so a null ids value with a
				// non-null path is written as null.
				responseAttributes[i] = relativePathIds;
			} else if (attribute.equalsIgnoreCase("hasFolderLinks")) {
				try {
					responseAttributes[i] = globalObject.isLinked() + "";
				} catch (Exception e) {
				}
			} else if (attribute.equalsIgnoreCase("id")) {
				try {
					responseAttributes[i] = globalObject.getId() + "";
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.equalsIgnoreCase("displayname")) {
				try {
					responseAttributes[i] = globalObject.getDisplayName();
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.equalsIgnoreCase("classname")) {
				try {
					responseAttributes[i] = globalObject.getClassName();
				} catch (Exception e) {
					responseAttributes[i] = "null";
				}
			} else if (attribute.toLowerCase().startsWith("extended:")) {
				try {
					// Strips the 9-character "extended:" prefix, e.g. "extended:color" reads
					// extended attribute "color".
					attribute = attribute.substring(9);
					responseAttributes[i] = globalObject.getExtendedAttribute(attribute).toString(globalObject.getSessionController());
				} catch (Exception ex) {
					responseAttributes[i] = "null";
				}
			} else {
				try {
					// Any other name is read as an ordinary attribute and rendered through the
					// session controller; a read that throws gives "null".
					responseAttributes[i] = globalObject.getAttribute(attribute).toString(globalObject.getSessionController());
				} catch (Exception ex) {
					responseAttributes[i] = "null";
				}
			}
		}
		itemBean.setAttributes(responseAttributes);
		return itemBean;
	}
	
	/** Fills an ItemBean array with the given vector of ItemBean objects */
	protected ItemBean[] getItemBeans(Vector itemList) throws Exception {
		// A null vector gives null rather than an empty array; each element must already be an
		// ItemBean or the cast throws ClassCastException.
		if (itemList != null) {
			int len = itemList.size();
			ItemBean[] itemBeans = new ItemBean[len];
			for (int i = 0; i < len; i++) {
				itemBeans[i] = (ItemBean)itemList.elementAt(i);
			}
			return itemBeans;
		}
		return null;
	}

	/** 
	 * Looks up an roi object by path or id or className and name
	 * @param sessionController of the roi client adapter
	 * @param olBean information beanObject to identify the roi object
	 * @return the roi object or null if not found
	 */
	protected GlobalObjectClientBean lookupObject(SessionController sessionController, ObjectLookupBean olBean) throws Exception {
		if (olBean == null) {
			return null;
		}
		// A non-empty full path wins, then a positive id, then class name with name; an id of 0 or
		// below counts as unset.
		if (olBean.getFullPath() != null && olBean.getFullPath().length() > 0) {
			return sessionController.findGlobalObjectByPath(olBean.getFullPath());
		} else if (olBean.getObjectId() > 0) {
			return sessionController.getGlobalObjectById(new Long(olBean.getObjectId()));
		} else {
			if (olBean.getClassName() != null && olBean.getName() != null && olBean.getClassName().length() > 0 && olBean.getName().length() > 0) {
				ClassObjectClientBean classObject = sessionController.getClassObject(olBean.getClassName());
				// Searches objects of that class whose name attribute equals the given name; when
				// several match, only the first returned is used.
				SuperObjectClientBean soArr[] = sessionController.getSuperObjectByAttribute(
						sessionController,
						GlobalObjectClientBean.NAME_ATTRIBUTE,
		    			olBean.getName(),
		    			true,
		    			classObject);
				if (soArr != null && soArr.length > 0) {
					return (GlobalObjectClientBean)soArr[0];
				}
			}
		}
		// Also reached when no identifying field is set or the class and name search finds
		// nothing.
		return null;
	}

	/**
	 * Tests the given string if it is empty
	 * @param s to be tested
	 * @return if string is empty
	 */
	protected boolean isEmpty(String s) {
		// A string of only spaces counts as non-empty.
		return s == null || s.length() == 0;
	}
}
