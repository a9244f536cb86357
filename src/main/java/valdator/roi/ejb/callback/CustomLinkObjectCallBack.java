package valdator.roi.ejb.callback;

/**
 * Callback of the class for links; the hooks are those of GlobalObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomLinkObjectCallBack extends GlobalObjectCallBack {

}
