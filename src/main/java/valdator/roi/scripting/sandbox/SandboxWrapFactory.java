/*
 * Chooses the script-side wrapper for each Java object entering a sandbox context. Maps and Lists
 * get native-looking views, Dates become script Date copies, and other objects get the
 * getClass-hiding wrapper.
 */
package valdator.roi.scripting.sandbox;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class SandboxWrapFactory extends WrapFactory {

	public SandboxWrapFactory() {
		super();
		// With primitive wrapping off, Java strings, numbers and booleans reach scripts as script
		// primitives rather than as wrapped Java objects.
		setJavaPrimitiveWrap(false);
	}

	@Override
	public Scriptable wrapAsJavaObject(final Context cx, final Scriptable scope, final Object javaObject, final Class<?> staticType) {

		if (!(cx instanceof SandboxContext)) {
			// Not a sandbox context, use the default wrapper
			return new NativeJavaObject(scope, javaObject, staticType);
		}

		final SandboxContext context = (SandboxContext) cx;

		// Map is tested before List, so an object implementing both is shown as a map.
		if (javaObject instanceof Map) {
			return new SandboxNativeMap(context, scope, (Map<Object, Object>) javaObject, staticType);

		} else if (javaObject instanceof List) {
			return new SandboxNativeList(context, scope, (List<Object>) javaObject, staticType);

		} else if (javaObject instanceof Date) {
			final Date date = (Date) javaObject;
			// The new script Date holds the same epoch milliseconds, and changes a script makes to
			// it do not reach the Java Date.
			return ScriptRuntime.newObject(context, scope, "Date", new Object[] { date.getTime() });
		}

		return new SandboxNativeJavaObject(context, scope, javaObject, staticType);
	}

}
