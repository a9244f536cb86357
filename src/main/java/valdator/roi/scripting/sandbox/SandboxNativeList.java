/*
 * Presents a Java List to scripts as an array backed directly by that list. Reads, writes and
 * deletes act on the list itself, so the Java caller sees changes made by scripts. toString,
 * forEach and sort come from the builtin Array prototype.
 */
package valdator.roi.scripting.sandbox;

import java.util.List;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Wrapper;

public class SandboxNativeList extends SandboxNativeJavaObject {

	private static final long serialVersionUID = 1L;

	private final List<Object> list;

	public SandboxNativeList(final SandboxContext context, final Scriptable scope, final List<Object> list, final Class<?> staticType) {
		super(context, scope, list, staticType);
		this.list = list;
		// The get method's toString, forEach and sort cases read from this swapped-in Array
		// prototype.
		prototype = TopLevel.getBuiltinPrototype(ScriptableObject.getTopLevelScope(scope), TopLevel.Builtins.Array);
	}

	@Override
	public Object unwrap() {
		return list;
	}

	@Override
	public String getClassName() {
		return "Array";
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		switch (name) {
		case "toString":
		case "forEach":
		case "sort":
			return prototype.get(name, start);
		case "length":
			return list.size();
		}
		try {
			// Numeric names are routed to get(int). An out-of-range index or a null element yields
			// null and falls through to the Java member lookup, for example "5" on a 3-element
			// list.
			final int index = Integer.parseInt(name);
			final Object value = get(index, start);
			if (value != null) {
				return value;
			}
		} catch (final NumberFormatException e) {
			// Not a number, pass through
		}
		return super.get(name, start);
	}

	@Override
	public Object get(final int index, final Scriptable start) {
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return toJs(list.get(index), start);
	}

	@Override
	public boolean has(final String name, final Scriptable start) {
		if (tryHas(name)) {
			return true;
		}
		return super.has(name, start);
	}

	@Override
	public boolean has(final int index, final Scriptable start) {
		if (tryHas(index)) {
			return true;
		}
		return super.has(index, start);
	}

	private boolean tryHas(final String name) {
		try {
			return tryHas(Integer.parseInt(name));

		} catch (final NumberFormatException e) {
			// Not a number, pass through
		}
		return false;
	}

	private boolean tryHas(final int index) {
		return index >= 0 && index < list.size();
	}

	@Override
	public void put(final String name, final Scriptable start, final Object value) {
		final int index;
		try {
			index = Integer.parseInt(name);
		} catch (final NumberFormatException e) {
			// Not a number, pass through
			super.put(name, start, value);
			return;
		}
		put(index, start, value);
	}

	@Override
	public void put(final int index, final Scriptable start, final Object value) {
		// Writing past the end pads with nulls. Index 3 on a 1-element list adds nulls at 1, 2 and
		// 3, then sets 3.
		while (index >= list.size()) { // fill in the blanks
			list.add(null);
		}
		list.set(index, value);
	}

	@Override
	public void delete(final String name) {
		delete(Integer.parseInt(name));
	}

	@Override
	public void delete(final int index) {
		// Deleting leaves a null in place, so length and the later indices do not shift.
		list.set(index, null);
	}

	@Override
	public Object[] getIds() {
		final int len = list.size();
		final Object[] result = new Object[len];
		for (int i = 0; i < len; i++) {
			result[i] = i;
		}
		return result;
	}

	@Override
	public Object getDefaultValue(final Class<?> hint) {
		// The generic conversion looks up toString and valueOf on this object, so toString
		// resolves through get to the Array prototype's version.
		return ScriptableObject.getDefaultValue(this, hint);
	}

	@Override
	public boolean hasInstance(final Scriptable value) {
		// True for any Rhino wrapper around a Java List, whatever its concrete class.
		if (!(value instanceof Wrapper)) {
			return false;
		}
		return List.class.isInstance(((Wrapper) value).unwrap());
	}

}
