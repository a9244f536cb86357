package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * Organisation variant of the address bean; it only changes the display name and the character
 * check.
 */
@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressOrganisation Class")
public class D4wAddressOrganisationClientBean extends D4wAddressClientBean
	implements Serializable {

	/*******************************************************
	 * ****************** CONSTANTS ***********************
	 * *****************************************************/

	/**
	 * the Name of the class which is controlled with this bean
	 */
	public static String CLASS_NAME = "D4WADDRESSORGANISATION";

	/*******************************************************
	 * ********** METHODS FROM GlobalObject ***************
	 * *****************************************************/

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
		throws Exception {
		return (new D4wAddressOrganisationClientBeanDefinition(sessionController));
	}

	/*******************************************************
	 * ********* OVERLOADED METHODS ***********************
	 * *****************************************************/

	/**
	 * the class should check for allowed characters in its name and its attributes. If this is ok, this function should return false
	 * 
	 * @return weather it is allowed
	 */
	public boolean checkForNotAllowedChars() {
		// Always false, so no character problem is ever reported for organisations.
		return false;
	}

	/*******************************************************
	 * ********* OWN METHODS ******************************
	 * *****************************************************/

	/**
	 * the custom name if set, otherwise the name followed by the additional
	 * names in brackets
	 * 
	 * @return the display name
	 */
	@ObjDocAttribute("the display name")
	public String getDisplayName() throws Exception {
		// A custom name wins even when empty; only null falls through to the composed name.
		String customName = getCustomName();
		if (customName != null) {
			return customName;
		}

		String name = super.getDisplayName();

		// add the AdditionalNames
		String addName1 = this.getAdditionalName1();
		// Null and empty additional names both count as absent, so no empty brackets or stray
		// separator appear.
		boolean isAddName1 = ((addName1 != null) && (addName1.length() > 0));
		String addName2 = this.getAdditionalName2();
		boolean isAddName2 = ((addName2 != null) && (addName2.length() > 0));
		// Example: name "Main" with additional names "Sales" and "" gives "Main (Sales)"; with
		// "Sales" and "North" gives "Main (Sales, North)"; with neither gives "Main".
		if (isAddName1 || isAddName2) {
			name += " (";
			if (isAddName1) {
				name += addName1;
			}
			if (isAddName1 && isAddName2) {
				name += ", ";
			}
			if (isAddName2) {
				name += addName2;
			}
			name += ")";
		}
		return name;
	}

}
