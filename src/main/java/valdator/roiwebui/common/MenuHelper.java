/*
 * Builds toolbar and context menus for a web page, either as lists of MenuBean and MenuEntryBean
 * objects or as JSON. The public methods ask a toolbar or context-menu configurator for control
 * beans and look up each named menu. They then pass the collected entries to fillEntries or
 * fillJsonEntries. Those recurse through submenus (type 1) and groups (type 2), resolve entries
 * (type 5) with access checks, and keep type 3 and 4 markers. Identifiers already used are skipped
 * through a Hashtable shared with groups. Runs of type-3 entries are collapsed and trimmed at the
 * ends.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ContextMenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuGroupControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuSubMenuControlBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.beans.ToolbarMenuControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ContextMenuControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuEntryControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuGroupControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.MenuSubMenuControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.ToolbarMenuControllerConfigurator;
import valdator.webcomponents.common.WebContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MenuHelper {

	/**
	 * The request is handed to every configurator, WebContext and access helper this class
	 * creates, so one helper serves a single request.
	 */
	private HttpServletRequest request = null;

	public MenuHelper(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Returns null when the toolbar configurator yields no control beans or none of the named
	 * menus contributes entries.
	 */
	public ArrayList getMenu(GlobalObjectClientBean object, GlobalObjectClientBean parentObject,
			String parentAreaName) throws Exception {

		ArrayList menuBeans = null;
		ToolbarMenuControllerConfigurator toolbarMenuController = new ToolbarMenuControllerConfigurator(request);
		ArrayList controlBeanList = toolbarMenuController.getToolbarMenuControlBean(object, parentObject,
				parentAreaName);

		if (controlBeanList != null && controlBeanList.size() > 0) {
			
			ArrayList menuEntryBeanList = new ArrayList();
			int len = controlBeanList.size();
			for (int i = 0; i < len; i++) {
				
				ToolbarMenuControlBean controlBean = (ToolbarMenuControlBean) controlBeanList.get(i);
				String menuIdentifier = null;
			
				if (controlBean != null) {
					menuIdentifier = controlBean.getMenuName();
				}
				
				if (menuIdentifier != null) {
					// Bei Toolbar-Menüs zuerst das Menü holen, dann dessen Entries bestimmen
					MenuControllerConfigurator menuController = new MenuControllerConfigurator(request);
					MenuControlBean menuControlBean = menuController.getMenuControlBean(menuIdentifier);
					if (menuControlBean != null) {
						menuEntryBeanList.addAll(menuControlBean.getMenuEntries());
					}
				}
				
				// The list is rebuilt from all entries collected so far on every pass, so the
				// value left after the loop covers the entries of every named menu that was found.
				if (menuEntryBeanList != null && menuEntryBeanList.size() > 0) {
					menuBeans = fillEntries(menuEntryBeanList, object, parentObject, true, null);
				}
			}
		}

		return menuBeans;
	}
	
    /**
     * Same flow as getMenu, except that the control beans come from the context-menu configurator;
     * returns null when nothing is collected.
     */
    public ArrayList getContextMenu(GlobalObjectClientBean object, GlobalObjectClientBean parentObject,
            String parentAreaName) throws Exception {

        ArrayList menuBeans = null;
        ContextMenuControllerConfigurator contextMenuController = new ContextMenuControllerConfigurator(request);
        ArrayList controlBeanList = contextMenuController.getContextMenuControlBean(object, parentObject,
                parentAreaName);

        if (controlBeanList != null && controlBeanList.size() > 0) {
            
            ArrayList menuEntryBeanList = new ArrayList();
            int len = controlBeanList.size();
            for (int i = 0; i < len; i++) {
                
                ContextMenuControlBean controlBean = (ContextMenuControlBean) controlBeanList.get(i);
                String menuIdentifier = null;
            
                if (controlBean != null) {
                    menuIdentifier = controlBean.getMenuName();
                }
                
                if (menuIdentifier != null) {
                    MenuControllerConfigurator menuController = new MenuControllerConfigurator(request);
                    MenuControlBean menuControlBean = menuController.getMenuControlBean(menuIdentifier);
                    if (menuControlBean != null) {
                        menuEntryBeanList.addAll(menuControlBean.getMenuEntries());
                    }
                }
                
                if (menuEntryBeanList != null && menuEntryBeanList.size() > 0) {
                    menuBeans = fillEntries(menuEntryBeanList, object, parentObject, true, null);
                }
            }
        }

        return menuBeans;
    }

	/**
	 * Yields an empty JSONObject when no toolbar control beans exist; otherwise it fills
	 * "executeFunction" and "entries", or "error" set to "NoData" when no entries were collected
	 * yet.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getJsonMenu(GlobalObjectClientBean object, GlobalObjectClientBean parentObject,
			String parentAreaName) throws Exception {

		JSONObject menu = new JSONObject();
		ToolbarMenuControllerConfigurator toolbarMenuController = new ToolbarMenuControllerConfigurator(request);
		ArrayList controlBeanList = toolbarMenuController.getToolbarMenuControlBean(object, parentObject,
				parentAreaName);

		if (controlBeanList != null && controlBeanList.size() > 0) {

			ArrayList menuEntryBeanList = new ArrayList();
			
			int len = controlBeanList.size();
			for (int i = 0; i < len; i++) {

				ToolbarMenuControlBean controlBean = (ToolbarMenuControlBean) controlBeanList.get(i);
				String menuIdentifier = null;

				if (controlBean != null) {
					menuIdentifier = controlBean.getMenuName();
				}

				if (menuIdentifier != null) {

					MenuControllerConfigurator menuController = new MenuControllerConfigurator(request);
					MenuControlBean menuControlBean = menuController.getMenuControlBean(menuIdentifier);

					if (menuControlBean != null) {
						menuEntryBeanList.addAll(menuControlBean.getMenuEntries());
					}
				}

				JSONArray menuEntries = null;
				
				if (menuEntryBeanList != null && menuEntryBeanList.size() > 0) {
					menuEntries = fillJsonEntries(menuEntryBeanList, object, parentObject, true, null);
					// These keys are overwritten on each pass, so the final object carries the
					// execute function of the last control bean and the entries of every menu
					// collected.
					menu.put("executeFunction", controlBean.getExecuteFunction());
					menu.put("entries", menuEntries);
				} else {
					menu.put("error", "NoData");
				}
			}
			
		}

		return menu;
	}
	
	/**
	 * Turns configured menu entries into display beans in sortOrder. Type 1 becomes a MenuBean
	 * with its own entries built recursively. Type 2 is flattened into this level. Type 5 becomes
	 * an access-checked MenuEntryBean. Types 3 and 4 become bare type markers.
	 */
	private ArrayList fillEntries(ArrayList entries, GlobalObjectClientBean object, GlobalObjectClientBean parentObject,
            boolean filterSeperators, Hashtable alreadyUsedIdentifiers) throws Exception {

        ArrayList menuEntries = new ArrayList();

        if (entries != null) {

            MenuSubMenuControllerConfigurator subMenuController = new MenuSubMenuControllerConfigurator(request);
            MenuGroupControllerConfigurator groupController = new MenuGroupControllerConfigurator(request);
            MenuEntryControllerConfigurator entryController = new MenuEntryControllerConfigurator(request);
            WebContext webContext = WebContext.getInstance(request);
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();

            // Sortierung anwenden
            MenuSortComparator comparator = new MenuSortComparator();
            // Sorts the passed list itself, so the caller's list is reordered as a side effect.
            Collections.sort(entries, comparator);

            Hashtable usedIdentifiers = null;

            // A group passes its caller's table here, so an identifier used inside a group is
            // skipped at the outer level and the other way round. A top-level call or a submenu
            // starts with an empty table.
            if (alreadyUsedIdentifiers != null) {
                usedIdentifiers = alreadyUsedIdentifiers;
            } else {
                usedIdentifiers = new Hashtable();
            }

            int len = entries.size();
            for (int i = 0; i < len; i++) {

                valdator.roiwebui.pagecontrol.beans.MenuEntryBean entry = (valdator.roiwebui.pagecontrol.beans.MenuEntryBean) entries
                        .get(i);
                String identifier = entry.getIdentifier();
                boolean alreadyUsed = false;
                if (identifier != null) {
                    if (usedIdentifiers.containsKey(identifier))
                        alreadyUsed = true;
                }

                // Anything with an identifier already in the table falls through every branch and
                // is dropped, except type 3 and 4, whose branches do not check it.
                if (alreadyUsed == false && entry.getType() == 1) {
                    MenuSubMenuControlBean controlBean = subMenuController.getMenuSubMenuControlBean(identifier);
                    if (controlBean != null) {
                        MenuBean menuBean = new MenuBean();
                        menuBean.setType(entry.getType());
                        menuBean.setTextKey(wrp.getText(webContext.getLocale(), controlBean.getTextKey()));
                        menuBean.setIcon(controlBean.getIcon());
                        menuBean.setMenuEntries(
                                fillEntries(controlBean.getMenuEntries(), object, parentObject, true, null));
                        menuEntries.add(menuBean);
                    }
                    // Recorded even when no submenu control bean was found, so a later entry with
                    // the same identifier is still skipped.
                    usedIdentifiers.put(identifier, "");
                } else if (alreadyUsed == false && entry.getType() == 2) {
                    MenuGroupControlBean controlBean = groupController.getMenuGroupControlBean(identifier);
                    if (controlBean != null) {
                        // Menügruppen teilen sich die bereits verwendeten Identifier
                        menuEntries.addAll(
                                fillEntries(controlBean.getMenuEntries(), object, parentObject, false, usedIdentifiers));
                    }
                    usedIdentifiers.put(identifier, "");
                } else if (alreadyUsed == false && entry.getType() == 5) {
                    // A disabled or unknown entry is left out entirely, yet its identifier is
                    // still recorded below.
                    MenuEntryControlBean controlBean = entryController.getMenuEntryControlBean(identifier);
                    if (controlBean != null && controlBean.isEnabled()) {
                        boolean checkPAI = true;
                        String parameterIdentifier = controlBean.getParameterIdentifier();

                        // Menupunkt nur anzeigen, wenn Rechte passen
                        String parameterAccessIdentifier = controlBean.getParameterAccessIdentifier();

                        // An explicit access identifier on the entry wins; only without one is the
                        // access identifier of the linked parameter checked.
                        if (parameterAccessIdentifier != null && parameterAccessIdentifier.length() > 0) {
                            checkPAI = checkMenuParameterAccessIdentifier(parameterAccessIdentifier);
                        } else {
                            // Menupunkt nur anzeigen, wenn der zum Menupunkt passende Paramtername anzeigen darf
                            checkPAI = checkParameterAccessIdentifier(parameterIdentifier);
                        }

                        if (checkPAI == true) {

                            // Menupunkt nur deaktivieren, wenn die Rechte nicht passen
                            boolean isActive = checkEffectiveAccess(controlBean, object, parentObject);

                            // A failed access check above hides the entry. Failing
                            // checkEffectiveAccess only shows it inactive with a disabled icon.
                            MenuEntryBean entryBean = new MenuEntryBean();
                            entryBean.setType(entry.getType());
                            entryBean.setTextKey(
                                    wrp.getText(webContext.getLocale(), controlBean.getTextKey()));
                            entryBean.setParameterIdentifier(controlBean.getParameterIdentifier());
                            entryBean.setIsActive(isActive);
                            entryBean.setMultipleIds(controlBean.getMultipleIds());
                            entryBean.setParameters(controlBean.getParameterBean());

                            if (isActive == true) {
                                entryBean.setIcon(controlBean.getIcon());
                            } else {
                                // Deaktiviertes Icon über den Dateinamen kennzeichnen
                                String icon = controlBean.getIcon();
                                if (icon != null) { 
                                    int dotIndex = icon.lastIndexOf(".");
                                    if (dotIndex >=0 ) {
                                        // The suffix goes before the last dot, for example
                                        // "save.png" becomes "save_disabled.png" and "save"
                                        // becomes "save_disabled".
                                        icon = icon.substring(0, dotIndex) + "_disabled" + icon.substring(dotIndex);
                                    } else {
                                        icon = icon + "_disabled";
                                    }
                                }
                                entryBean.setIcon(icon);
                            }
                            menuEntries.add(entryBean);
                        }
                    }
                    usedIdentifiers.put(identifier, "");
                } else if (entry.getType() == 3) {
                    // Type 3 entries are kept every time, even repeated ones; filterSeperators
                    // later removes the surplus.
                    MenuEntryBean entryBean = new MenuEntryBean();
                    entryBean.setType(entry.getType());
                    menuEntries.add(entryBean);
                } else if (entry.getType() == 4) {
                    // Type 4 entries are also passed through with only their type set and never
                    // deduplicated.
                    MenuEntryBean entryBean = new MenuEntryBean();
                    entryBean.setType(entry.getType());
                    menuEntries.add(entryBean);
                }
            }

            // Sub-calls for groups pass false here, so the cleanup runs once over the flattened
            // level.
            if (filterSeperators) {
                filterSeperators(menuEntries);
            }
        }

        return menuEntries;
    }

	/**
	 * Collapses each run of type-3 MenuEntryBean entries to one and then drops one at the end and
	 * one at the start. For example [3, A, 3, 3, B, 3] becomes [3, A, 3, B, 3], then [3, A, 3, B],
	 * then [A, 3, B]. MenuBean items count neither as separators nor as breaks in a run.
	 */
	@SuppressWarnings("unchecked")
	public void filterSeperators(ArrayList menuEntries) {
		
		boolean prevWasSep = false;
		int len = menuEntries.size();
		for (int i = 0; i < len; i++) {
			Object m = menuEntries.get(i);
			if (m instanceof MenuEntryBean) {
				MenuEntryBean entryBean = (MenuEntryBean) m;
				if (entryBean.getType() == 3) {
					if (prevWasSep == false) {
						prevWasSep = true;
					} else {
						// After removing at i, the length and index step back so the element that
						// slid into position i is examined next.
						menuEntries.remove(i);
						len--;
						i--;
					}
				} else {
					prevWasSep = false;
				}
			}
		}

		len = menuEntries.size();
		if (len > 0) {
			Object m = menuEntries.get(len - 1);
			if (m instanceof MenuEntryBean) {
				MenuEntryBean entryBean = (MenuEntryBean) m;
				if (entryBean.getType() == 3) {
					menuEntries.remove(len - 1);
				}
			}
		}

		len = menuEntries.size();
		if (len > 0) {
			Object m = menuEntries.get(0);
			if (m instanceof MenuEntryBean) {
				MenuEntryBean entryBean = (MenuEntryBean) m;
				if (entryBean.getType() == 3) {
					menuEntries.remove(0);
				}
			}
		}
	}

	/**
	 * Mirrors fillEntries, including sorting, identifier sharing and access checks, but emits
	 * JSONObjects and filters separators inline. Texts are URL-encoded for the client.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray fillJsonEntries(ArrayList entries, GlobalObjectClientBean object,
			GlobalObjectClientBean parentObject, boolean filterSeperators, Hashtable alreadyUsedIdentifiers)
			throws Exception {

		JSONArray jsonMenuEntries = new JSONArray();

		if (entries != null) {

			MenuSubMenuControllerConfigurator subMenuController = new MenuSubMenuControllerConfigurator(request);
			MenuGroupControllerConfigurator groupController = new MenuGroupControllerConfigurator(request);
			MenuEntryControllerConfigurator entryController = new MenuEntryControllerConfigurator(request);
			WebContext webContext = WebContext.getInstance(request);
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			// Sortierung anwenden
			MenuSortComparator comparator = new MenuSortComparator();
			Collections.sort(entries, comparator);

			Hashtable usedIdentifiers = null;

			if (alreadyUsedIdentifiers != null) {
				usedIdentifiers = alreadyUsedIdentifiers;
			} else {
				usedIdentifiers = new Hashtable();
			}

			int len = entries.size();
			for (int i = 0; i < len; i++) {

				valdator.roiwebui.pagecontrol.beans.MenuEntryBean entry = (valdator.roiwebui.pagecontrol.beans.MenuEntryBean) entries
						.get(i);
				String identifier = entry.getIdentifier();

				boolean alreadyUsed = false;
				if (identifier != null) {
					if (usedIdentifiers.containsKey(identifier))
						alreadyUsed = true;
				}

				if (alreadyUsed == false && entry.getType() == 1) {

					MenuSubMenuControlBean controlBean = subMenuController.getMenuSubMenuControlBean(identifier);

					if (controlBean != null) {

						//URLEncoder.encode turns spaces into + -> replace + with %20 so that the space stays a space
						String encodedTexkKey = wrp.getText(webContext.getLocale(), controlBean.getTextKey());
						// For example "New folder" encodes to "New+folder" and then becomes
						// "New%20folder".
						encodedTexkKey = URLEncoder.encode(encodedTexkKey, "UTF-8");
						encodedTexkKey = encodedTexkKey.replaceAll("\\+", "%20");

						JSONObject jsonEntry = new JSONObject();
						// Every JSON entry carries an Integer "type", which the separator filter
						// below relies on when it casts.
						jsonEntry.put("type", new Integer(entry.getType()));
						jsonEntry.put("textKey", encodedTexkKey);
						jsonEntry.put("icon", controlBean.getIcon());
						jsonEntry.put("menuEntries", fillJsonEntries(controlBean.getMenuEntries(), object, parentObject,
								true, null));
						jsonMenuEntries.add(jsonEntry);
					}
					usedIdentifiers.put(identifier, "");
				} else if (alreadyUsed == false && entry.getType() == 2) {

					MenuGroupControlBean controlBean = groupController.getMenuGroupControlBean(identifier);

					if (controlBean != null) {
						// Menügruppen teilen sich die bereits verwendeten Identifier
						jsonMenuEntries.addAll(fillJsonEntries(controlBean.getMenuEntries(), object, parentObject, false,
								usedIdentifiers));
					}

					usedIdentifiers.put(identifier, "");
				} else if (alreadyUsed == false && entry.getType() == 5) {

					MenuEntryControlBean controlBean = entryController.getMenuEntryControlBean(identifier);
					if (controlBean != null && controlBean.isEnabled() == true) {

						boolean checkPAI = true;
						String parameterIdentifier = controlBean.getParameterIdentifier();

						// Menupunkt nur anzeigen, wenn Rechte passen
						String parameterAccessIdentifier = controlBean.getParameterAccessIdentifier();

						if (parameterAccessIdentifier != null && parameterAccessIdentifier.length() > 0) {
							checkPAI = checkMenuParameterAccessIdentifier(parameterAccessIdentifier);
						} else {
							// Menupunkt nur anzeigen, wenn der zum Menupunkt passende Paramtername anzeigen darf
							checkPAI = checkParameterAccessIdentifier(parameterIdentifier);
						}

						if (checkPAI == true) {

							// Menupunkt nur deaktivieren, wenn die Rechte nicht passen
							boolean isActive = checkEffectiveAccess(controlBean, object, parentObject);

							//URLEncoder.encode turns spaces into + -> replace + with %20 so that the space stays a space
							String encodedTexkKey = wrp.getText(webContext.getLocale(), controlBean.getTextKey());
							encodedTexkKey = URLEncoder.encode(encodedTexkKey, "UTF-8");
							encodedTexkKey = encodedTexkKey.replaceAll("\\+", "%20");

							JSONObject jsonEntry = new JSONObject();
							jsonEntry.put("type", new Integer(entry.getType()));
							jsonEntry.put("parameterIdentifier", parameterIdentifier);
							jsonEntry.put("isActive", new Boolean(isActive));
							jsonEntry.put("textKey", encodedTexkKey);
							// Unlike fillEntries, the JSON form leaves out the parameter bean and
							// sends only the identifier and flags.
							jsonEntry.put("multipleIds", new Boolean(controlBean.getMultipleIds()));
							
							if (isActive == true) {
								jsonEntry.put("icon", controlBean.getIcon());
							} else {		
								// Deaktiviertes Icon über den Dateinamen kennzeichnen
								String icon = controlBean.getIcon();
								if (icon != null) {
									int dotIndex = icon.lastIndexOf(".");
									if (dotIndex >= 0) {
										icon = icon.substring(0, dotIndex) + "_disabled" + icon.substring(dotIndex);
									} else {
										icon = icon + "_disabled";
									}
								}
								jsonEntry.put("icon", icon);
							}
							
							jsonMenuEntries.add(jsonEntry);
						}
					}

					usedIdentifiers.put(identifier, "");
				} else if (entry.getType() == 3) {

					JSONObject jsonEntry = new JSONObject();
					jsonEntry.put("type", new Integer(entry.getType()));
					jsonMenuEntries.add(jsonEntry);
				} else if (entry.getType() == 4) {

					JSONObject jsonEntry = new JSONObject();
					jsonEntry.put("type", new Integer(entry.getType()));
					jsonMenuEntries.add(jsonEntry);
				}
			}

			// Same three steps as filterSeperators: collapse runs of type 3, then drop a trailing
			// one, then a leading one.
			if (filterSeperators) {

				boolean prevWasSep = false;
				len = jsonMenuEntries.size();

				for (int i = 0; i < len; i++) {
					
					JSONObject jsonEntry = (JSONObject) jsonMenuEntries.get(i);
					// Submenus are JSONObjects with a type too, so they end a separator run here,
					// unlike MenuBean in filterSeperators.
					int type = ((Integer) jsonEntry.get("type")).intValue();

					if (type == 3) {
						
						if (prevWasSep == false) {
							prevWasSep = true;
						} else {
							jsonMenuEntries.remove(i);
							len--;
							i--;
						}
					} else {
						
						prevWasSep = false;
					}
				}

				len = jsonMenuEntries.size();
				if (len > 0) {
					
					JSONObject jsonEntry = (JSONObject) jsonMenuEntries.get(len - 1);
					int type = ((Integer) jsonEntry.get("type")).intValue();
					if (type == 3) {
						
						jsonMenuEntries.remove(len - 1);
					}
				}

				len = jsonMenuEntries.size();
				if (len > 0) {
					
					JSONObject jsonEntry = (JSONObject) jsonMenuEntries.get(0);
					int type = ((Integer) jsonEntry.get("type")).intValue();
					if (type == 3) {
						
						jsonMenuEntries.remove(0);
					}
				}
			}

		}
		return jsonMenuEntries;
	}

	/**
	 * Decides visibility from the access identifier of the named parameter. Identifiers starting
	 * with "javascript:" are always visible, and so is a parameter without an access identifier.
	 */
	private boolean checkParameterAccessIdentifier(String parameterIdentifier) throws Exception {

		// Spezialfall: Javascript rausfiltern
		if (parameterIdentifier.toLowerCase().startsWith("javascript:")) {
			return true;
		}

		ParameterControlBean parameterBean = null;
		if (parameterIdentifier != null) {
			// A parameter that fails to load is treated like one without an access identifier, so
			// the entry stays visible.
			try {
				ParameterControllerConfigurator parameterController = new ParameterControllerConfigurator(request);
				parameterBean = parameterController.getParameterControlBean(parameterIdentifier);
			} catch (Exception ec) {
				// Fehler beim Laden des Parameters werden ignoriert
			}
		}

		String pai = null;
		if (parameterBean != null) {
			pai = parameterBean.getParameterAccessIdentifier();
		}

		ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
		// Only a present access identifier that the helper reports as missing hides the entry.
		if (pai != null) {
			if (accessIdentHelper.getHasIdentifier(pai) == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Visibility depends only on whether the helper reports the given identifier for this request.
	 */
	private boolean checkMenuParameterAccessIdentifier(String parameterAccessIdentifier) throws Exception {

		ParameterAccessIdentifierHelper paiHelper = ParameterAccessIdentifierHelper.getInstance(request);
		return paiHelper.getHasIdentifier(parameterAccessIdentifier);
	}

	/**
	 * Decides whether a visible entry is active. The parameter's "FolderAccess" setting is checked
	 * against the parent object and "ObjectAccess" against the object itself.
	 */
	private boolean checkEffectiveAccess(MenuEntryControlBean controlBean, GlobalObjectClientBean object,
			GlobalObjectClientBean parentObject) throws Exception {

		boolean hasFolderAccess = false;
		boolean hasObjectAccess = false;

		// Javascript??
		String parameterIdentifier = controlBean.getParameterIdentifier();
		// Script and command entries need no parameter lookup and are always active.
		if (parameterIdentifier.toLowerCase().startsWith("javascript:")) {
			return true;
		}

		// Kommando ??
		if (parameterIdentifier.toLowerCase().startsWith("command:")) {
			return true;
		}

		ParameterControllerConfigurator parameterController = new ParameterControllerConfigurator(request);
		ParameterControlBean parameterBean = parameterController.getParameterControlBean(parameterIdentifier);

		// Without a parameter bean both flags stay false, so the entry shows as inactive.
		if (parameterBean != null) {
			hasFolderAccess = true;
			String folderAccess = (String) parameterBean.getParameters().get("FolderAccess");
			// Without a parent object, or with a value other than AddItem or RemoveItem, folder
			// access stays granted.
			if (folderAccess != null && parentObject != null) {
				if (folderAccess.equals("AddItem")) {
					System.err.println("Checking Access: AddItem");
					hasFolderAccess = parentObject.checkEffectiveAccess(16384L);
				} else if (folderAccess.equals("RemoveItem")) {
					System.err.println("Checking Access: RemoveItem");
					hasFolderAccess = parentObject.checkEffectiveAccess(32768L);
				}
			}
			hasObjectAccess = true;
			String objectAccess = (String) parameterBean.getParameters().get("ObjectAccess");
			// Likewise, object access is only restricted for "Write" or "Delete" when an object is
			// supplied.
			if (objectAccess != null && object != null) {
				if (objectAccess.equals("Write")) {
					System.err.println("Checking Access: Write");
					hasObjectAccess = object.checkEffectiveAccess(2L);
				} else if (objectAccess.equals("Delete")) {
					System.err.println("Checking Access: Delete");
					hasObjectAccess = object.checkEffectiveAccess(16L);
				}
			}
		}

		// Both checks must pass; for example granted folder access with denied Write access gives
		// false.
		return (hasFolderAccess && hasObjectAccess);

	}

	/**
	 * Orders configured entries by ascending sortOrder; entries with equal order keep their
	 * relative order because Collections.sort is stable.
	 */
	private class MenuSortComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {

			int iRet = 0;

			valdator.roiwebui.pagecontrol.beans.MenuEntryBean meb1 = (valdator.roiwebui.pagecontrol.beans.MenuEntryBean) o1;
			valdator.roiwebui.pagecontrol.beans.MenuEntryBean meb2 = (valdator.roiwebui.pagecontrol.beans.MenuEntryBean) o2;

			// The sign of the difference gives the order, for example 10 and 20 yield -10, so the
			// entry with 10 comes first.
			iRet = meb1.getSortOrder() - meb2.getSortOrder();

			return (iRet);
		}

	}

}
