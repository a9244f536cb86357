package valdator.roi.common.utils;

import valdator.roi.common.ClassHolder;

import java.lang.reflect.Array;

/**
 * Java helpers.
 */
public class JavaUtil {

	/**
	 * the objects as an array of the named class (e.g. a SuperObjectClientBean[] of users as a
	 * DirectoryUserObjectClientBean[], cast by the caller); null for null.
	 */
	public Object convertArray(Object[] objects, String className) throws Exception {
		if (objects == null) {
			return null;
		}
		Object arr = Array.newInstance(ClassHolder.getClassInstance(className), objects.length);
		for (int i = 0; i < objects.length; i++) {
			Array.set(arr, i, objects[i]);
		}
		return arr;
	}
}
