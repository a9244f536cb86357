package valdator.roi.ejb.callback;

/**
 * Callback of the class for relations; the hooks are those of InternalObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomRelationObjectCallBack extends InternalObjectCallBack {

}
