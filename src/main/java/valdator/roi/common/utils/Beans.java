/*
 * Static facade whose calls all go to one implementation instance created by reflection when the
 * class initialises. If that class cannot be loaded or instantiated, the error is logged and impl
 * stays null, so every later static call throws NullPointerException. The result type T of the two
 * lookups is inferred at the call site and is not checked here.
 */
package valdator.roi.common.utils;

import valdator.commons.logging.Log;
import valdator.roi.ejb.common.SessionController;

public abstract class Beans {

	private static final Beans impl;

	static {
		Beans cImpl = null;
		try {
			cImpl = (Beans) Class.forName("valdator.api.common.utils.BeansImpl").newInstance();
		} catch (Exception e) {
			Log.error("Could not access API");
		}
		impl = cImpl;
	}
	
	public static <T> T lookup(SessionController sessionController, String id) {
		return impl.lookupImpl(sessionController, id);
	}
	
	public static <T> T tryLookup(SessionController sessionController, String id) {
		return impl.tryLookupImpl(sessionController, id);
	}
	
	public static Object get(SessionController sessionController, Object bean, String key) { 
		return impl.getImpl(sessionController, bean, key);	}
	
	public static void set(SessionController sessionController, Object bean, String key, Object value) {
		impl.setImpl(sessionController, bean, key, value);
	}
	
	/**
	 * Returns the exception rather than throwing it, so callers can write throw
	 * Beans.translate(t).
	 */
	public static RuntimeException translate(Throwable t) {
		return impl.translateImpl(t);
	}


	protected abstract <T> T lookupImpl(SessionController sessionController, String id);
	
	protected abstract <T> T tryLookupImpl(SessionController sessionController, String id);
	
	protected abstract Object getImpl(SessionController sessionController, Object bean, String key);
	
	protected abstract void setImpl(SessionController sessionController, Object bean, String key, Object value);
	
	protected abstract RuntimeException translateImpl(Throwable t);
	
}
