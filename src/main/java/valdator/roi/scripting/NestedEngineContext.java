package valdator.roi.scripting;

import valdator.roi.ejb.common.SessionController;

/**
 * An engine context that can be nested in another one: a nested context runs its scripts on the
 * engine (and so in the scope) of its super context and leaves releasing the engine to it.
 */
public class NestedEngineContext extends EngineContext {
	private final NestedEngineContext superContext;

	public NestedEngineContext(boolean sandboxed, SessionController sessionController) {
		super(sandboxed, sessionController);
		this.superContext = null;
	}

	protected NestedEngineContext(NestedEngineContext superContext) {
		super(superContext.sandboxed, superContext.sessionController);
		this.superContext = superContext;
	}

	@Override
	protected Engine getEngine() {
		if (superContext != null) {
			return superContext.getEngine();
		}
		return super.getEngine();
	}

	@Override
	public void release() {
		// the engine belongs to the outermost context
		if (superContext == null) {
			super.release();
		}
	}
}
