package valdator.roi.ejb.interfaces.remote;

public interface AttributeRelationObjectRemote extends AllocationRelationObjectRemote {

}
