/*
 * Runs the 1.0.3 update step. Two XML documents for the time-phased content change sample are
 * parsed in a fixed order, the cron document first and then the main one. A third document for
 * SetTimePhasedActionFileWorkflow2 is parsed only when that entry's Class property can already be
 * read from MetaDb.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_1_0_3 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		final InstallUtil iu = new InstallUtil();
		// AddTime PhasedActionContentChangeSample
		iu.parseDocument(sessionController, "/Dummy", "",deployPath
				+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_3/"
				+ "SetTimePhasedActionContentChangeSampleCron.xml");

		iu.parseDocument(sessionController, "/Dummy", "",deployPath
				+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_3/"
				+ "SetTimePhasedActionContentChangeSample.xml");

		MetaDb metaDb = sessionController.getMetaDbInstance();
		String oldClass = null;
		try
		{
			// A missing property or an empty value array throws here and is ignored, so oldClass
			// stays null and the third document is skipped.
			oldClass = metaDb.getSimplePropertyValue(
					"MAIN_MODULE_MANAGEMENT/timephasedaction/control/SetTimePhasedActionFileWorkflow2/Class")[0];
		} catch (final Exception ignore)
		{
		}
		if (oldClass != null)
		{
			iu.parseDocument(sessionController, "/Dummy", "",deployPath
					+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_3/"
					+ "SetTimePhasedActionFileWorkflow2.xml");
		}
	}
}
