/*
 * Rhino context that tracks whether code currently runs sandboxed and enforces a configurable time
 * limit. Calls to enterSandbox and leaveSandbox must be paired. start must run before progress so
 * that the deadline is current.
 */
package valdator.roi.scripting.sandbox;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.roi.ejb.common.SessionController;

import java.util.Deque;
import java.util.LinkedList;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;

public class SandboxContext extends Context {

	final static String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/scripting/";

	private boolean sandboxed;

	private final Deque<Boolean> sandboxStack = new LinkedList<>();

	private long maxExecutionTime;

	private long thresholdTime;

	public SandboxContext(final ContextFactory contextFactory, final SessionController sessionController) {
		super(contextFactory);

		try {
			// Rhino throws SecurityException when a shutter is already set, so that case is
			// ignored. Other failures, such as a bad list pattern, use the fallback below.
			setClassShutter(new SandboxClassShutter(this, sessionController));
		} catch (final SecurityException e) {
			// Nothing to do
		} catch (final Exception e) {
			Log.error("Could not initialize class shutter", e);
			try {
				// Reads the live sandboxed field: every Java class is hidden while sandboxed and
				// all are visible otherwise.
				setClassShutter(new ClassShutter() {
					@Override
					public boolean visibleToScripts(final String className) {
						return !sandboxed;
					}
				});
			} catch (final SecurityException e1) {
				// Nothing to do
			}
		}

		setWrapFactory(new SandboxWrapFactory());

		try {
			final MetaDb metaDb = sessionController.getMetaDbInstance();
			final String[] aMaxExecutionTime = metaDb.getSimplePropertyValue(METADB_BASE + "security/MaxExecutionTime");
			// Without the property, the limit stays 0 and no instruction threshold is set. A
			// non-numeric value ends up logged by the catch below.
			if (aMaxExecutionTime != null && aMaxExecutionTime.length > 0) {
				maxExecutionTime = Long.parseLong(aMaxExecutionTime[0]);
				setInstructionObserverThreshold(10000);
			}

		} catch (final Exception e) {
			Log.error("Could not initialize instruction observer", e);
		}

	}

	public void enterSandbox(final boolean sandboxed) {
		sandboxStack.push(this.sandboxed);
		// The OR makes sandboxing sticky: a nested enterSandbox(false) stays sandboxed until its
		// leaveSandbox pops the saved value.
		this.sandboxed = this.sandboxed || sandboxed;
	}

	public void leaveSandbox() {
		this.sandboxed = sandboxStack.pop();
	}

	public boolean isSandboxed() {
		return sandboxed;
	}

	public void start() {
		thresholdTime = System.currentTimeMillis() + maxExecutionTime;
	}

	public void progress(final int instructionCount) {
		if (!sandboxed) {
			return;
		}
		// Example: a limit of 5000 ms with start at time 1000 gives a threshold of 6000, so a
		// check at 6001 throws.
		if (System.currentTimeMillis() > thresholdTime) {
			throw new EvaluatorException("Maximum script execution time exceeded: " + maxExecutionTime + "ms");
		}
	}

}
