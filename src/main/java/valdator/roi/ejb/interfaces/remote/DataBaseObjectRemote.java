package valdator.roi.ejb.interfaces.remote;

/**
 * The session bean of the objects describing the classes and their attributes.
 */
public interface DataBaseObjectRemote extends SuperObjectRemote {

}
