/*
 * Default wrapper for Java objects in sandbox contexts. It hides getClass while sandboxed and
 * gives subclasses a helper that wraps the values they return.
 */
package valdator.roi.scripting.sandbox;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SandboxNativeJavaObject extends NativeJavaObject {

	private static final long serialVersionUID = 1L;

	protected SandboxContext context;

	public SandboxNativeJavaObject(final SandboxContext context, final Scriptable scope, final Object javaObject, final Class<?> staticType) {
		super(scope, javaObject, staticType);
		this.context = context;
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		if (context.isSandboxed()) {
			if ("getClass".equals(name)) {
				// Override default behaviour (return java.lang.Class object)
				return NOT_FOUND;
			}
		}

		return super.get(name, start);

	}

	/**
	 * Converts through Context.javaToJS against the top-level scope of start, so nested Java
	 * values pass back through the current context's wrap factory.
	 */
	protected Object toJs(final Object value, final Scriptable start) {
		return Context.javaToJS(value, ScriptableObject.getTopLevelScope(start));
	}

}
