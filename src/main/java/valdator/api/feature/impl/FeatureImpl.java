/*
 * Implements the feature service: each public call takes the session controller from its request
 * and either builds a FeatureHandler for the named feature to read or change access, or edits the
 * feature's entry in the meta database. Users named in requests are resolved by name or numeric
 * object id through getUser. Enabling and disabling first search the module management tree for a
 * case-insensitive feature name, then write its Active flag and commit. Module feature listings
 * are delegated to a ModuleFeatureManager built from the request session.
 */
package valdator.api.feature.impl;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.impl.BaseService;
import valdator.api.config.common.MetaDbUtil;
import valdator.api.feature.beans.request.AddDirectoryObjectRequest;
import valdator.api.feature.beans.request.DisableFeatureRequest;
import valdator.api.feature.beans.request.EnableFeatureRequest;
import valdator.api.feature.beans.request.GetRequest;
import valdator.api.feature.beans.request.ReadRequest;
import valdator.api.feature.beans.request.RemoveDirectoryObjectRequest;
import valdator.api.feature.beans.response.AddDirectoryObjectResponse;
import valdator.api.feature.beans.response.DisableFeatureResponse;
import valdator.api.feature.beans.response.EnableFeatureResponse;
import valdator.api.feature.beans.response.GetFeatureResponse;
import valdator.api.feature.beans.response.ReadResponse;
import valdator.api.feature.beans.response.RemoveDirectoryObjectResponse;
import valdator.api.feature.common.ModuleFeatureManager;
import valdator.api.feature.handlers.FeatureHandler;
import valdator.api.feature.service.Feature;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class FeatureImpl extends BaseService implements Feature
{

	/**
	 * Does nothing; every call gets what it needs from its own request.
	 */
	@Override
	public void init(SessionController sessionController, String metaDbPath) throws Exception
	{
	}

	@Override
	public GetFeatureResponse getFeature(GetRequest request, String feature) throws ApiException
	{
		GetFeatureResponse response = new GetFeatureResponse();

		SessionController sessionController = request.getSessionController();

		// An unknown user is rejected as an invalid parameter before the feature is looked up, so
		// a request that fails on both reports the user.
		DirectoryUserObjectClientBean user = getUser(sessionController, request.getUser());
		if (user == null)
			throw new ApiInvalidParameterException("No existing user " + request.getUser());

		FeatureHandler handler = new FeatureHandler(sessionController, feature);
		// The user is non-null here, so availability is decided by the user's effective access on
		// the feature object, and a failure in that check comes back as not available.
		boolean available = handler.isFeatureAvailable(user);
		response.setAvailable(available);
		try
		{
			response.setUser(user.getName());
		}
		catch (Exception e1)
		{
			ApiException.handle(e1);
		}

		return response;
	}

	@Override
	public AddDirectoryObjectResponse addDirectoryObject(AddDirectoryObjectRequest request, String feature, String directoryobject)
			throws ApiException
	{
		AddDirectoryObjectResponse response = new AddDirectoryObjectResponse();

		SessionController sessionController = request.getSessionController();

		// An unreadable feature surfaces as a conflict error and an unresolved directory object as
		// not found; both propagate, and the empty response is returned only on success.
		FeatureHandler handler = new FeatureHandler(sessionController, feature);
		handler.addDirectoryObject(directoryobject);

		return response;
	}

	@Override
	public RemoveDirectoryObjectResponse removeDirectoryObject(RemoveDirectoryObjectRequest request, String feature, String directoryobject)
			throws ApiException
	{
		RemoveDirectoryObjectResponse response = new RemoveDirectoryObjectResponse();

		SessionController sessionController = request.getSessionController();

		FeatureHandler handler = new FeatureHandler(sessionController, feature);
		handler.removeDirectoryObject(directoryobject);

		return response;
	}

	@Override
	public ReadResponse getModuleFeatures(ReadRequest request, String module) throws ApiException
	{
		ModuleFeatureManager mfm = null;
		try
		{
			// Construction errors are printed and then collapsed into a single internal server
			// error below, so the thrown exception does not carry the original cause.
			mfm = new ModuleFeatureManager(request.getSession(), module);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if (mfm == null)
			throw new ApiInternalServerErrorException("Could not load moduleFeatures");

		ReadResponse response = new ReadResponse();

		SessionController sessionController = request.getSessionController();

		// Unlike getFeature, an unresolved user is not an error here; the response then names the
		// logged-in user, and the manager is still called with the null user.
		DirectoryUserObjectClientBean user = getUser(sessionController, request.getUser());

		try
		{
			if (user != null)
				response.setUser(user.getName());
			else
				response.setUser(sessionController.getLoginUser().getName());
		}
		catch (Exception e)
		{
			ApiException.handle(e);
		}

		PropertyArray data = mfm.getModuleFeatures(user);
		response.setData(data);

		return response;
	}

	/**
	 * Returns null when neither lookup finds a user. The name lookup runs first; a numeric string
	 * is then also tried as an object id, and a user found that way replaces the name match. For
	 * "42", a user named "42" is replaced by object 42 if that object is a user; a non-numeric
	 * name makes parseLong throw, which is ignored.
	 */
	private DirectoryUserObjectClientBean getUser(SessionController sessionController, String userName)
	{
		DirectoryUserObjectClientBean user = null;

		try
		{
			user = sessionController.getUserByName(userName);
		}
		catch (Exception e1)
		{
		}

		// a numeric value is also tried as an object id
		try
		{
			Object tmpObject = sessionController.getGlobalObjectById(Long.parseLong(userName));
			if (tmpObject instanceof DirectoryUserObjectClientBean)
				user = (DirectoryUserObjectClientBean) tmpObject;
		}
		catch (Exception e1)
		{
		}

		return user;
	}

	@Override
	public EnableFeatureResponse enableFeature(EnableFeatureRequest request, String feature) throws ApiException
	{
		EnableFeatureResponse response = new EnableFeatureResponse();
		SessionController sessionController = request.getSessionController();
		enableFeature(sessionController, feature, true);

		return response;
	}

	@Override
	public DisableFeatureResponse disableFeature(DisableFeatureRequest request, String feature) throws ApiException
	{
		DisableFeatureResponse response = new DisableFeatureResponse();
		SessionController sessionController = request.getSessionController();
		enableFeature(sessionController, feature, false);
		return response;
	}

	/**
	 * A name not found under the module management tree is an invalid parameter; otherwise the
	 * Active boolean at the feature's path is set and committed before the resource is closed,
	 * with enable and disable sharing this one path.
	 */
	private void enableFeature(SessionController sessionController, String feature, boolean enable) throws ApiException
	{
		String featureEntryPath = getPath2FeatureEntry(sessionController, feature);
		if (featureEntryPath == null)
			throw new ApiInvalidParameterException("feature with name " + feature + " doesn't exist");
		try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, featureEntryPath))
		{
			metaDbUtil.setBoolean("Active", enable);
			metaDbUtil.commit();
		}
	}

	private String getPath2FeatureEntry(SessionController sessionController, String featureName) throws ApiException
	{
		// Scans every module's feature bundles under the management root; the first
		// case-insensitive match wins, and the returned path uses the stored spelling. For
		// example, "chat" matching "Chat" under module "mail" gives
		// MAIN_MODULE_MANAGEMENT/features/mail/Chat/. Null means no module lists the name.
		try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, "MAIN_MODULE_MANAGEMENT/", true))
		{
			List<String> modules = metaDbUtil.listBundles("features");
			for (String module : modules)
			{
				List<String> features = metaDbUtil.listBundles("features/" + module);
				for (String feature : features)
				{
					if (feature.equalsIgnoreCase(featureName))
					{
						return "MAIN_MODULE_MANAGEMENT/features/" + module + "/" + feature + "/";
					}
				}
			}

		}
		return null;
	}
}
