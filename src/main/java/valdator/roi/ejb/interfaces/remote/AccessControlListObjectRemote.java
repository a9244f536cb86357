package valdator.roi.ejb.interfaces.remote;

/**
 * The session bean of ACLs.
 */
public interface AccessControlListObjectRemote extends GlobalObjectRemote {

}
