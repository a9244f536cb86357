/*
 * Builds the portal menu shown to the logged-in user and forwards to "showPortalMenu" once the
 * session-timeout check passes. Main entries come from the mandator's portal folder, or the
 * default folder, with the user's bookmark folder appended. Each main entry of
 * PortalMenuEntryMainClientBean type becomes a PortalMenuMainEntryBean carrying its sub entries.
 * Icons and access identifiers are resolved through ParameterControllerConfigurator, with
 * PortalMenuHelper supplying custom parameters. The form's actual menu id is restored from the
 * user profile when unset, and reset to 0 when no main entry matches it.
 */
package valdator.roiwebui.portal.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryMainClientBean;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.roiwebui.portal.actionforms.PortalMenuActionForm;
import valdator.roiwebui.portal.common.PortalMenuEntryBean;
import valdator.roiwebui.portal.common.PortalMenuHelper;
import valdator.roiwebui.portal.common.PortalMenuMainEntryBean;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalMenuLoadAction extends Action
{
	/**
	 * show the portal menu
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 * @throws IOException, ServletException
	 */
	public ActionForward execute( ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response )
	           throws IOException, ServletException
	{
		// Any exception inside this block is printed and makes the action return a null forward.
		try
		{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);

			// check if session not timed out
			ActionForward actionForward=login.checkSessionTimeOut(mapping);
			// A non-null forward from the timeout check is returned unchanged, and no menu is
			// built.
			if (actionForward==null)
			{
				PortalMenuActionForm actionForm=(PortalMenuActionForm)form;
				// Reset on each request, so the first visible main entry found below becomes the
				// actual main entry.
				actionForm.setMenuHasBeenUpdated(false);
				actionForm.setActualMainMenuEntry(null);

				SessionController sessionController=login.getSessionController();
				FolderObjectClientBean folder=null;
				// suche nach Portalordner für den aktuellen Mandanten /valdator/roi/webui/Portal/PortalMenu/<MANDANT>
				// falls nicht vorhanden default aus Ordner DefaultMandator
				try
				{
					// Any failure here, including a request without a locale, leaves folder null,
					// so the default folder is used.
					String mandatorIdent=WebContext.getInstance(request).getLocale().getVariant();
					if (mandatorIdent!=null&&mandatorIdent.length()>0)
						folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PortalMenu/"+mandatorIdent);
				}catch(Exception e)
				{
				}

				if (folder==null)
					folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PortalMenu/DefaultMandator");

				// This one sort specification is applied to both the portal folder and the
				// bookmark folder, so both lists are ordered the same way.
				SortSpecification  sortSpec=new SortSpecification(
						new String[]{MenuEntryMainClientBean.CLASS_NAME},
						new String[]{"SORTORDER"},
						new int[] {2});
				folder.setSortSpecification(sortSpec);

				GlobalObjectClientBean[] mainMenus = folder.getItems();
				ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(request);
				ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);

				// Bookmarks aus dem Home-Verzeichnis des Benutzers (MyAdmin/MyBookmarks)
				FolderObjectClientBean bookmarkFolder=null;
				try
				{
					// The path is built from the login user's name; a failed lookup leaves
					// bookmarkFolder null, and the menu is built without bookmarks.
					bookmarkFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/"+sessionController.getLoginUser().getName()+"/MyAdmin/MyBookmarks");
				}catch(Exception e)
				{
				}

				if (bookmarkFolder!=null)
				{
					bookmarkFolder.setSortSpecification(sortSpec);
					GlobalObjectClientBean[] bookmarkItems = bookmarkFolder.getItems();
					// die Bookmarks müssen an die Einträge aus dem WebUI Portal Ordner angehängt werden
					if (bookmarkItems!=null)
					{
						// Portal entries come first and bookmarks follow; for example, 3 portal
						// entries and 2 bookmarks give a 5-slot array with the bookmarks at
						// indexes 3 and 4.
						int len=bookmarkItems.length;
						int len1=mainMenus.length;
						GlobalObjectClientBean[] newMainMenus=new GlobalObjectClientBean[len+len1];
						for (int i=0;i<len1;i++)
							newMainMenus[i]=mainMenus[i];

						for (int i=0;i<len;i++)
							newMainMenus[i+len1]=bookmarkItems[i];

						mainMenus=newMainMenus;
					}
				}

				// Menu_id bestimmen
				if (actionForm.getActualMenuId()==0)
				{
					// zuletzt gewählten Menüeintrag laden
					AppUserProfileObjectClientBean aupocb=sessionController.getLoginUser().getApplicationUserProfile("webui","valdator.roiwebui.LastPortalMenu");
					// Only consulted while the form's id is 0; a stored value that does not parse
					// as a long is ignored, and the id stays 0.
					if (aupocb!=null)
					{
						try
						{
							long actualMenuId=new Long(aupocb.getAppValue()).longValue();
							actionForm.setActualMenuId(actualMenuId);
						}catch(Exception e)
						{}
					}
				}
				// MainMenus
				int len = mainMenus.length;
				ArrayList alMain = new ArrayList();
				boolean menuIsActive=false;
				for (int i=0;i<len;i++)
				{
					// Items of any other type, including bookmark items of other types, are
					// skipped entirely.
					if(mainMenus[i] instanceof PortalMenuEntryMainClientBean)
					{
						PortalMenuMainEntryBean mebMain=new PortalMenuMainEntryBean();

						MenuEntryMainClientBean mainEntry = (MenuEntryMainClientBean)mainMenus[i];

						// The match is checked before the access filter below, so a hidden entry
						// with the matching id still keeps the id from being reset at the end.
						if(actionForm.getActualMenuId()==mainEntry.getId().longValue())
						{
							menuIsActive=true;
							mebMain.setSelected(true);
						}

						mebMain.setId(mainEntry.getId());
						mebMain.setMenuTextKey(mainEntry.getTextKey());

						// parameter Identifier holen
						ParameterControlBean mainParameterBean = configurator.getParameterControlBean(mainEntry.getParameterIdentifier());
						// With no parameter bean the identifier stays "" and the helper decides
						// visibility; a bean whose identifier is null makes the entry always
						// visible.
						String accessIdentifier = "";
						if (mainParameterBean!=null)
						{
							accessIdentifier = mainParameterBean.getParameterAccessIdentifier();
							mebMain.setParameterAccessIdentifier(accessIdentifier);
						}

						if (mainParameterBean!=null&&mainParameterBean.getParameters().get("IconImage")!=null)
						{
							mebMain.setImageName((String)mainParameterBean.getParameters().get("IconImage"));
						}
						else
						{
							mebMain.setImageName("folder_yellow_open.png");
						}
						// Sub entries below are still built for a main entry that fails this
						// check, but that entry never reaches the list.
						if (accessIdentifier==null||accessIdentHelper.getHasIdentifier(accessIdentifier))
						{
							if (actionForm.getActualMainMenuEntry()==null)
								actionForm.setActualMainMenuEntry(mebMain);

							alMain.add(mebMain);
						}

						// sub Menüeinträge
						ArrayList alSub = new ArrayList();
						SortSpecification  sortSpecSub=new SortSpecification(
								new String[]{MenuEntryClientBean.CLASS_NAME},
								new String[]{"SORTORDER"},
								new int[] {2});
						mainEntry.setSortSpecification(sortSpecSub);
						GlobalObjectClientBean[] subMenus = mainEntry.getItems();

						if (subMenus!=null)
						{
							int lenj = subMenus.length;
							for (int j=0;j<lenj;j++)
							{
								PortalMenuEntryBean mebSub=new PortalMenuEntryBean();

								MenuEntryClientBean subEntry = (MenuEntryClientBean)subMenus[j];
								mebSub.setId(subEntry.getId());
								mebSub.setMenuTextKey(subEntry.getTextKey());

								String parameterIdentifier=subEntry.getParameterIdentifier();
								// A missing identifier becomes "undefined", so the configurator
								// lookup and the custom-parameter load always receive a non-null
								// key.
								if (parameterIdentifier==null)
									parameterIdentifier="undefined";

								mebSub.setParameterIdentifier(parameterIdentifier);

								// ParameterControlBean holen
								ParameterControlBean parameterBean = null;
								parameterBean = configurator.getParameterControlBean(parameterIdentifier);

								// falls das ParameterControlBean nicht gefunden wurde oder
								// als "custom" gekennzeichnet ist, wird es neu geladen
								if (parameterBean==null||parameterBean.getIsCustom())
								{
									// custom bean überschreiben
									PortalMenuHelper pmh = new PortalMenuHelper();
									// The reloaded bean is flagged custom, so a later lookup that
									// finds it custom reloads it again.
									parameterBean=pmh.loadCustomParameters(parameterIdentifier, subEntry,configurator);
									if (parameterBean!=null)
										parameterBean.setIsCustom(true);
								}

								// ParameterBean IconImage
								accessIdentifier = "";
								// Unlike main entries, a sub entry with a bean but no IconImage
								// parameter gets a null image; the small default icon applies only
								// when no bean was found.
								if (parameterBean!=null)
								{
									mebSub.setImageName((String)parameterBean.getParameters().get("IconImage"));
									accessIdentifier = parameterBean.getParameterAccessIdentifier();
									mebSub.setParameterAccessIdentifier(accessIdentifier);
								}
								else
								{
									mebSub.setImageName("folder_small.gif");
								}
								// Same visibility rule as for main entries; a hidden sub entry is
								// simply left out of alSub.
								if (accessIdentifier==null||accessIdentHelper.getHasIdentifier(accessIdentifier))
								{
									alSub.add(mebSub);
								}
							}
						}

						mebMain.setSubMenuEntries(alSub);

					}

				}
				// Drops a remembered or submitted id that matched no main entry of the right type,
				// so no stale selection is passed on.
				if (!menuIsActive)
					actionForm.setActualMenuId(0L);

				actionForm.setMainMenuList(alMain);
				// The new actual entry mirrors the final menu id, which is 0 when nothing matched.
				actionForm.setNewActualMenuEntry(actionForm.getActualMenuId());

				actionForward=mapping.findForward("showPortalMenu");
			}
			return actionForward;

		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}
}
