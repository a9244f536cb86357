package valdator.roiwebui.list.entrybeans;

/**
 * A row of a parameter access identifier.
 */
public class ParameterAccessIdentifierEntryBean extends DefaultEntryBean {
	public ParameterAccessIdentifierEntryBean(Object object) {
		super(object);
	}
}
