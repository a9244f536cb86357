package valdator.roi.ejb.callback;

/**
 * Callback of the class for allocation relations (the right object belongs to the left one); the hooks are those of CustomRelationObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomAllocationRelationObjectCallBack extends CustomRelationObjectCallBack {

}
