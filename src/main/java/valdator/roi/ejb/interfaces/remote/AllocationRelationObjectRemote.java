package valdator.roi.ejb.interfaces.remote;

/**
 * Relations whose right object belongs to the left one and is copied with it.
 */
public interface AllocationRelationObjectRemote extends RelationObjectRemote {

}
