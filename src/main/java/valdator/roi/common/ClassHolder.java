package valdator.roi.common;

import java.util.Hashtable;

/**
 * Loads classes by name once (with the class loader of the thread, else the own one) and keeps
 * them.
 */
public class ClassHolder {

	private static Hashtable<String, Class<?>> classes = new Hashtable<String, Class<?>>();

	public static Class<?> getClassInstance(String className) throws ClassNotFoundException {
		Class<?> c = classes.get(className);
		if (c == null) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			try {
				c = Class.forName(className, true, cl != null ? cl : ClassHolder.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				c = Class.forName(className);
			}
			classes.put(className, c);
		}
		return c;
	}
}
