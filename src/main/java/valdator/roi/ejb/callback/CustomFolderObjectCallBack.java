package valdator.roi.ejb.callback;

/**
 * Callback of the class for folders; the hooks are those of GlobalObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomFolderObjectCallBack extends GlobalObjectCallBack {

}
