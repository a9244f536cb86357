/*
 * Presents a Java Map to scripts as a plain object backed by that map; property reads, writes,
 * deletes and enumeration go straight to the map. Names and indices are used as keys unchanged, so
 * the String key "1" and the Integer key 1 are distinct entries.
 */
package valdator.roi.scripting.sandbox;

import java.util.Map;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Wrapper;

public class SandboxNativeMap extends SandboxNativeJavaObject {

	private static final long serialVersionUID = 1L;

	private final Map<Object, Object> map;

	public SandboxNativeMap(final SandboxContext context, final Scriptable scope, final Map<Object, Object> map, final Class<?> staticType) {
		super(context, scope, map, staticType);
		this.map = map;
		prototype = TopLevel.getBuiltinPrototype(ScriptableObject.getTopLevelScope(scope), TopLevel.Builtins.Object);
	}

	@Override
	public Object unwrap() {
		return map;
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		// toString and length are answered before the map is consulted, so entries under those
		// keys cannot be read by name. length returns the entry count.
		switch (name) {
		case "toString":
			return prototype.get(name, start);
		case "length":
			return map.size();
		default:
			if (map.containsKey(name)) {
				return toJs(map.get(name), start);
			}
		}
		// Names absent from the map fall back to the wrapper's Java member lookup.
		return super.get(name, start);
	}

	@Override
	public Object get(final int index, final Scriptable start) {
		if (map.containsKey(index)) {
			return toJs(map.get(index), start);
		}
		return super.get(index, start);
	}

	@Override
	public boolean has(final String name, final Scriptable start) {
		return map.containsKey(name) || super.has(name, start);
	}

	@Override
	public boolean has(final int index, final Scriptable start) {
		return map.containsKey(index) || super.has(index, start);
	}

	@Override
	public void put(final String name, final Scriptable start, final Object value) {
		// Every assignment goes into the map, including names that match Java methods.
		map.put(name, value);
	}

	@Override
	public void put(final int index, final Scriptable start, final Object value) {
		map.put(index, value);
	}

	@Override
	public void delete(final String name) {
		map.remove(name);
	}

	@Override
	public void delete(final int index) {
		map.remove(index);
	}

	@Override
	public Object[] getIds() {
		// Keys come back as stored, in the map's own iteration order.
		return map.keySet().toArray();
	}

	@Override
	public Object getDefaultValue(final Class<?> hint) {
		return ScriptableObject.getDefaultValue(this, hint);
	}

	@Override
	public boolean hasInstance(final Scriptable value) {
		if (!(value instanceof Wrapper)) {
			return false;
		}
		return Map.class.isInstance(((Wrapper) value).unwrap());
	}
}
