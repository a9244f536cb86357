package valdator.roi.scripting;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Converts values between Java and the script engine. Java objects are wrapped by the context's
 * wrap factory; script arrays come back as lists, script objects as maps, script dates as dates.
 */
public class Converter {

	private Converter() {
	}

	public static Object toJs(Context context, Scriptable scope, Object obj) {
		if (obj == null || obj instanceof Scriptable || obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			return obj;
		}
		if (obj instanceof Character) {
			return String.valueOf(((Character) obj).charValue());
		}
		return context.getWrapFactory().wrap(context, scope, obj, null);
	}

	public static Object toJava(Object obj) {
		if (obj == null || obj instanceof Undefined || obj == Scriptable.NOT_FOUND) {
			return null;
		}
		if (obj instanceof Wrapper) {
			return ((Wrapper) obj).unwrap();
		}
		if (obj instanceof CharSequence) {
			return obj.toString();
		}
		if (obj instanceof NativeArray) {
			NativeArray array = (NativeArray) obj;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0, len = (int) array.getLength(); i < len; i++) {
				list.add(toJava(array.get(i, array)));
			}
			return list;
		}
		if (obj instanceof Function) {
			return obj;
		}
		if (obj instanceof ScriptableObject) {
			ScriptableObject object = (ScriptableObject) obj;
			if ("Date".equals(object.getClassName())) {
				return Context.jsToJava(object, Date.class);
			}
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Object id : object.getIds()) {
				String key = id.toString();
				Object value = (id instanceof Number) ? object.get(((Number) id).intValue(), object) : object.get(key, object);
				map.put(key, toJava(value));
			}
			return map;
		}
		return obj;
	}
}
