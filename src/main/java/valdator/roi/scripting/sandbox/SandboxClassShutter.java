/*
 * Decides which Java classes scripts may reach while sandboxed, using two regex lists read once
 * from MetaDb. Outside a sandbox every class is visible. Inside one, a blacklist match denies,
 * then a whitelist match allows, and any other name is denied.
 */
package valdator.roi.scripting.sandbox;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.mozilla.javascript.ClassShutter;

public class SandboxClassShutter implements ClassShutter {

	private final SandboxContext context;

	private final List<Pattern> whitelist = new ArrayList<>();

	private final List<Pattern> blacklist = new ArrayList<>();

	/**
	 * An invalid pattern makes Pattern.compile throw here, and SandboxContext then installs its
	 * fallback shutter. A missing property leaves its list empty.
	 */
	public SandboxClassShutter(final SandboxContext context, final SessionController sessionController) throws Exception {
		this.context = context;
		final MetaDb metaDb = sessionController.getMetaDbInstance();
		final String[] whiteListArr = metaDb.getSimplePropertyValue(SandboxContext.METADB_BASE + "security/Whitelist");
		final String[] blackListArr = metaDb.getSimplePropertyValue(SandboxContext.METADB_BASE + "security/Blacklist");
		if (whiteListArr != null) {
			for (final String entry : whiteListArr) {
				whitelist.add(Pattern.compile(entry));
			}
		}
		if (blackListArr != null) {
			for (final String entry : blackListArr) {
				blacklist.add(Pattern.compile(entry));
			}
		}
	}

	@Override
	public boolean visibleToScripts(final String className) {
		if (!context.isSandboxed()) {
			return true;
		}

		// The blacklist is checked first, so it wins over the whitelist. With whitelist
		// java\.util\..* and blacklist java\.util\.concurrent\..*, java.util.concurrent.Executors
		// is hidden and java.util.ArrayList is visible. matches() must cover the whole name.
		for (final Pattern pattern : blacklist) {
			if (pattern.matcher(className).matches()) {
				return false;
			}
		}
		for (final Pattern pattern : whitelist) {
			if (pattern.matcher(className).matches()) {
				return true;
			}
		}
		return false;
	}

}
