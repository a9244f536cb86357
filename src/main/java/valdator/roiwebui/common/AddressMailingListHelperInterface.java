package valdator.roiwebui.common;

import java.util.ArrayList;

/**
 * The address book's mailing lists, as a mail's recipients name them (loaded by name when the
 * address module is there).
 */
public interface AddressMailingListHelperInterface {
	/**
	 * The mail addresses (with the names) of the members of the mailing list.
	 */
	public ArrayList getAllMailAddressesWithNameFromMailingList(Long id) throws Exception;
}
