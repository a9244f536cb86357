package valdator.roi.ejb.callback;

/**
 * Callback of the class for global objects of classes without a callback of their own; the hooks are those of GlobalObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomGlobalObjectCallBack extends GlobalObjectCallBack {

}
