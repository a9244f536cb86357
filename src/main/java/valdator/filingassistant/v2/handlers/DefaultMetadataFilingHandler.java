/*
 * Files uploaded objects into a target folder in two steps. prepare cleans each requested name,
 * resolves name clashes according to the "collision" setting, creates temporary placeholder files
 * that expire a day later and returns their ids. file checks access unless "asAdmin" is set,
 * converts the request data and runs the "jsBefore" script. It then makes temporary objects
 * permanent, writes the mapped metadata onto each object and moves them from the source into the
 * folder. Finally it runs "jsAfter" and appends a "refresh:" entry for each touched id.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.commons.string.StringModifierUtils;
import valdator.filingassistant.v2.common.ScriptCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultMetadataFilingHandler extends BaseFilingHandler {

	@Override
	public List<String> prepare( final Request request, List<String> names ) {

		SessionController  sessionController = request.sessionController;
		FolderObjectClientBean folder = (FolderObjectClientBean)request.folder;

		// With "asAdmin" set, the folder is fetched again through the admin session, so later
		// lookups and file creation run with admin rights instead of on the caller's bean.
		if (asAdmin(request)) {
			try {
				sessionController = sessionController.asAdmin();
			} catch (Exception e) {
				throw ApiException.get(e);
			}

			// TODO: was ist sicherer: clientObject neu holen oder copy()?
			
			folder = (FolderObjectClientBean) Objects.find(sessionController,Objects.getIdOrThrow(folder));
		}
		
		List<String> result = new ArrayList<String>(names.size());
		
		// tomorrow is the same clock time one calendar day ahead; placeholder files carry it as
		// their expiration date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, 1);
		Date tomorrow = cal.getTime();
		
		for (String name : names) {
			try {
				name = filterFileName(name);
				
				// "rename" is the default. Under "error", an existing item with that name raises a
				// conflict; any other value reuses the existing item's id and creates nothing. For
				// example, if "report.pdf" is present, "rename" creates "report (1).pdf".
				String collision = request.config.getString("collision", "rename");
				if ("rename".equals(collision)) {
					name = uncollide(folder, name);
				}
				else {
					GlobalObjectClientBean other = folder.getItem(name);
					if (other != null) {
						if ("error".equals(collision)) {
							throw new ApiConflictException("_valdator.filingassistant.file.duplicate");
						}
						
						result.add(other.id());
						continue;
					}
				}
				
				FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
				fosf.setDestinationFolder(folder);
				// uncollide runs again on the cleaned and possibly renamed name; it returns the
				// name unchanged when the folder holds no such item.
				fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, uncollide(folder, name));
				fosf.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY);
				fosf.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, tomorrow);
				
				result.add(fosf.create().id());
			} catch (Exception e) {
				// Any failure, including the conflict above, goes through ApiException.get and
				// aborts the batch; files created for earlier names stay as temporary files.
				throw ApiException.get(e);
			}
		}
		
		return result;
	}
	
	@Override
	public PropertyArray file( final Request request, List<GlobalObjectClientBean> objects ) throws ApiException {

		FolderObjectClientBean folderObj = (FolderObjectClientBean)request.folder;
		PropertyMap filingConfig = request.config;
		boolean asAdmin = asAdmin(request);
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		
		if (asAdmin) {
			// TODO: was ist sicherer: clientObject neu holen oder copy()?
			folderObj = (FolderObjectClientBean) Objects.find(sessionControllerAdmin,Objects.getIdOrThrow(folderObj));
		}
		else {
			// TODO eff-Access wer ermittelt/übergibt den?
			
			try {
				// Non-admin callers must pass checkEffectiveAccess(16384L) on the target folder; a
				// denial and any error raised by the check both surface as ApiException.
				if (!folderObj.checkEffectiveAccess(16384L)) {
					throw new ApiAccessDeniedException("_valdator.filingassistant.file.noAccess");
				}
			} catch (Exception e) {
				throw ApiException.get(e);
			}
		}

		SessionController sessionController = request.sessionController;
		PropertyArray result = new PropertyArray();

		// request.data is a PropertyMap, so the overload for sent data runs: it rejects null data,
		// expands "_fields" and translates underscore keys.
		Map<String, Object> data = convert( sessionController, request.data );
		
		ScriptCache.append(result, ScriptCache.eval(sessionController, sessionControllerAdmin, folderObj, data, objects, filingConfig.getString("jsBefore")));

		try {
			// The admin session is used only when "asAdmin" is set. Finalizing may swap an object
			// for its main object, so the reassigned list is what receives metadata and what
			// jsAfter sees.
			objects = finalize(asAdmin ? sessionControllerAdmin : sessionController, objects);
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Error while finalizing", ApiException.get(e));
		}
		
		// Only keys that name a metadata field survive, stored under the field's mapped name;
		// underscore keys drop out here.
		PropertyMap mapped = map(sessionController, data);
		
		Set<String> refresh = new HashSet<>();
		
		FolderObject sourceFolder = request.source;
		
		for (GlobalObjectClientBean object : objects) {
			try {
				BeanHandler.getHandler(sessionController, object, null).update(mapped, new ArrayList<>());
				
				// Without a source folder, objects only receive metadata and are neither moved nor
				// added to the target.
				if (sourceFolder != null) {
				
					// A concrete source folder loses just this object; any other FolderObject
					// source means the object is detached from every current parent.
					if (sourceFolder instanceof FolderObjectClientBean) {
						((FolderObjectClientBean)sourceFolder).removeItem(object);
						refresh.add(sourceFolder.id());
					}
					else {
						for (FolderObjectClientBean parent : object.parents()) {
							parent.remove(object);
							refresh.add(parent.id());
						}
					}
					
					add(folderObj, object, null);
					refresh.add(object.id());
					
				}
				
			} catch (Exception e) {
				// A failure on one object stops the loop; objects handled before it keep their
				// metadata and their new location.
				throw new ApiInternalServerErrorException("Error setting metadata and adding file '" + Objects.getId(object) + "' to folder", ApiException.get(e));
			}
		}
		
		try {
			refresh.add(folderObj.id());
		}
		catch (Exception e) { throw ApiException.get(e); }
		
		ScriptCache.append(result, ScriptCache.eval(sessionController, sessionControllerAdmin, folderObj, data, objects, filingConfig.getString("jsAfter")));

		// refresh is a HashSet, so each id appears once, in no fixed order, after whatever the
		// scripts appended.
		for (String refreshId : refresh) {
			result.add("refresh:" + refreshId);
		}

		return result;
	}
	
	private boolean asAdmin(final Request request) {
		PropertyMap filingConfig = request.config;
		return filingConfig.getBoolean("asAdmin", false);
	}

	private boolean isTemporary(GlobalObjectClientBean object) throws Exception {
		return (object.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY) > 0L;
	}
	
	/**
	 * For each temporary object it clears the temporary flag, sets the expiration to the epoch and
	 * runs the content task for content objects. If the object is not its own main object, it is
	 * detached from all parents and replaced by the main object. Other objects pass through
	 * unchanged, and the result keeps the input order.
	 */
	private List<GlobalObjectClientBean> finalize(SessionController sessionController, List<GlobalObjectClientBean> objects) throws Exception {
		
		List<GlobalObjectClientBean> result = new ArrayList<>(objects.size());
		
		for (GlobalObjectClientBean object : objects) {
		
			if (isTemporary(object)) {
				object.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY, GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE);
				object.setExpirationDate(new Date(0L));
				
				if (object instanceof ContentInterface) {
					new ContentUtils(sessionController,(ContentInterface)object).performContentTask(false);
				}
			
				GlobalObjectClientBean mainObject = object.getMainObject();
				if (!object.equals(mainObject)) {
					for (FolderObjectClientBean parent : object.parents()) {
						parent.remove(object);
					}
					object = mainObject;
				}
			}
			
			result.add(object);
		}
		
		return result;
	}
	
	/**
	 * Returns the name unchanged if it is free. Otherwise it inserts " (n)" before the last dot,
	 * counting n up from 1 until the folder has no such item: "a.tar.gz" gives "a.tar (1).gz",
	 * "notes" gives "notes (1)" and ".env" gives " (1).env".
	 */
	private String uncollide(FolderObjectClientBean folder, String name) throws Exception {
		
		if (!folder.hasItem(name)) return name;
		
		int i = name.lastIndexOf(".");
		
		String baseName;
		String extension;
		
		if (i >= 0) {
			baseName = name.substring(0, i);
			extension = name.substring(i);
		}
		else {
			baseName = name;
			extension = "";
		}
		
		i = 0;
		do {
			name = baseName + " (" + (++i) + ")" + extension;
		}
		while (folder.hasItem(name));
		
		return name;
	}

	private String filterFileName(String fileName) throws UnsupportedEncodingException, CharacterCodingException {
		return StringModifierUtils.filterFileNameChars(fileName);
	}

}
