/*
 * Returns the application profile entries of the logged-in user as handlers. The source names an
 * application, optionally followed by a keyword that may use '*' wildcards. The profiles are read
 * from the session's login user, so only that user's settings are ever returned. The profile array
 * is paged with start and limit, while the full array length is reported as the total.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.object.handlers.AppUserProfileHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class AppUserProfileProvider extends SortingProvider {

	/**
	 * Returns the full number of matching profiles, not the page size, so callers can page through
	 * them.
	 */
	@Override
	@ApiDoc(
			version = "1.0.0",
			group = Groups.OBJECT,
			category = Category.CORE_ADMINISTRATION,
			summary = "list app settings of a user",
			notes = "Get the attributes and values of AppUserProfileObject and ExtendedUserProfileObject of a in \"source\" defined application. Possible applications are for example roiwebui, EventAssistance or desk4web. Applications settings can not be accessed through a front end, like desk4web. You get only the application settings for the session user.<br />Example:<br />Logged in as roi<br />source: webui.valdator.roiwebui.ShowHighlighting<br />&nbsp;&nbsp;(application: webui,<br />&nbsp;&nbsp;keyword: valdator.roiwebui.ShowHighlighting (highlighting searched characters in the result))<br />properties: appkeyword<br />properties: appvalue<br /><br /><br />Response:<br />{<br />&nbsp;&nbsp;...<br />&nbsp;&nbsp;data: [<br />&nbsp;&nbsp;&nbsp;&nbsp;{<br />&nbsp;&nbsp;&nbsp;&nbsp;\"appkeyword\": \"valdator.roiwebui.ShowHighlighting\"<br />&nbsp;&nbsp;&nbsp;&nbsp;\"appvalue\": true<br />&nbsp;&nbsp;&nbsp;&nbsp;}<br />&nbsp;&nbsp;], <br />&nbsp;&nbsp;...<br />}<br />(Searched characters are highlighted in the search result)",
			nickname = "appuserprofile"
	)
	@ApiDocParams(
			values = {
					@ApiDocParam(name = "provider", desc = "the app user profile provider", arrayTypes = "appuserprofile"),
					@ApiDocParam(name = "source", desc = "source format: &lt;application&gt;[.&lt;keyword&gt;]")
			}
	)
	@ApiDocExclude(types = {"query", "parameters"})
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext context, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {

		String application = source;
		String keyword = null;

		// Source is split at the first dot. "webui.valdator.roiwebui.ShowHighlighting" gives
		// application "webui" and keyword "valdator.roiwebui.ShowHighlighting". With no dot, or a
		// leading dot (i == 0), the whole source is the application and all its profiles are
		// fetched. A null source throws NullPointerException.
		int i = application.indexOf(".");
		if (i > 0) {
			application = source.substring(0, i);
			// A '*' becomes '%' for the wildcard lookup, e.g. "valdator.*" becomes "valdator.%".
			keyword = source.substring(i + 1).replaceAll("\\*", "%");
		}

		// Holds every matching profile; the page is cut from it below.
		AppUserProfileObjectClientBean[] objects = null;
		try {
			// A keyword switches to the wildcard lookup; otherwise every profile of the
			// application is fetched.
			if (keyword != null)
				objects = sessionController.getLoginUser().getApplicationUserProfilesWithWildcard(application, keyword);
			else
				objects = sessionController.getLoginUser().getApplicationUserProfiles(application);
		}
		catch (Exception e) {
			// Any lookup failure becomes an internal server error that names the requested source.
			throw new ApiInternalServerErrorException("Could not get app user profiles for " + source, e);
		}

		if (objects != null) {
			// Caps the page end at the array length, e.g. 10 profiles, start 5, limit 3 gives len
			// 8 and indices 5 to 7. If start + limit overflows int, len is negative and no handler
			// is added.
			int len = Math.min(objects.length, start + limit);
			// Reuses i, which is no longer needed once source has been split.
			for (i = start; i < len; i++) {
				result.add(new AppUserProfileHandler(sessionController, objects[i], context));
			}
			return objects.length;
		}
		// A null profile array counts as zero matches.
		return 0L;

	}

}
