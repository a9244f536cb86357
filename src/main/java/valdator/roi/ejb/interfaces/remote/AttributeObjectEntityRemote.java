package valdator.roi.ejb.interfaces.remote;

public interface AttributeObjectEntityRemote extends SuperObjectEntityRemote {

}
