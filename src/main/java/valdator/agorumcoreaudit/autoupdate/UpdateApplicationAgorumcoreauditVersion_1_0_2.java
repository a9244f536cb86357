/*
 * Points the newcontentchange entry under the MetaDb providers path at a provider class. If the
 * current value cannot be read, the entry is created by parsing an XML document through
 * InstallUtil. Otherwise the value is overwritten directly through MetaDbUtil.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.config.common.MetaDbUtil;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_1_0_2 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController,
			final String deployPath) throws Exception
	{
		MetaDb metaDb = sessionController.getMetaDbInstance();
		final String path = "MAIN_MODULE_MANAGEMENT/api/control/Services/Object/Providers";
		final String key = "newcontentchange";
		String oldValue = null;
		try
		{
			// Any exception while reading, including an empty result array, is swallowed and
			// leaves oldValue null, which selects the XML creation branch.
			oldValue = metaDb.getSimplePropertyValue(path + "/" + key)[0];
		} catch (final Exception e)
		{
		}

		if (oldValue == null)
		{
			// Dann legen wir das neu an
			final InstallUtil iu = new InstallUtil();
			iu.parseDocument(sessionController, "/Dummy", "",deployPath
					+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_2/"
					+ "AddContentChangeProvider.xml");
		} else
		{
			// einfach per MetaDbUtil Direktzugriff
			try(MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, path))
			{
				// The new class name takes effect only through the following commit, and
				// try-with-resources closes the MetaDbUtil afterwards.
				metaDbUtil.setString(key, "valdator.agorumcoreaudit.api.object.providers.ContentChangeProvider");
				metaDbUtil.commit();
			}
		}
	}
}
