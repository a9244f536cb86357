package valdator.roi.ejb.interfaces.remote;

public interface AttributeObjectRemote extends DataBaseObjectRemote {

}
