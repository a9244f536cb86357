/*
 * Client bean for an address object, extending the folder bean. It keeps its own string attributes
 * and a reference to a container object, and it reads address data, emails, links and phones from
 * that container. When the container has nothing, or when all entries are requested, it also asks
 * each parent of class D4WADDRESS, which in turn asks its own parents. Entries taken from parents
 * are marked read-only and merged after this address's own entries. fillIndexAttributes and getXml
 * both use these merged results. Creation definitions and the refusal to copy work the same way as
 * in the address book bean.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@ObjDoc(groups = ObjDoc.Group.D4WADDRESS,
        description = "Client Bean for the D4wAddress Class")
public class D4wAddressClientBean extends FolderObjectClientBean
        implements Serializable {

    /**
     * The name of the corresponding server class of this client bean
     */
    public static String CLASS_NAME = "D4WADDRESS";

    /**
     * Attribute keys used by the setters and getters below. Each setter and its matching getter
     * use the same key.
     */
    public static final String ADDITIONALNAME1_ATTRIBUTE = "ADDITIONALNAME1";
    public static final String ADDITIONALNAME2_ATTRIBUTE = "ADDITIONALNAME2";
    public static final String CUSTOMERNUMBER_ATTRIBUTE = "CUSTOMERNUMBER";
    public static final String SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE = "SALESTAXIDENTIFICATIONNUMBER";
    public static final String TAXNUMBER_ATTRIBUTE = "TAXNUMBER";
    public static final String D4WADDRESSCONTAINER_ATTRIBUTE = "D4WADDRESSCONTAINER";

    /* (non-Javadoc)
     * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getNewDefinition(valdator.roi.ejb.common.SessionController)
     */
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {

        return new D4wAddressClientBeanDefinition(sessionController);
    }

    /**
     * Each setter wraps the value with AttributeValue.newAttributeValueObject before storing it
     * under its key.
     */
    public void setAdditionalName1(String value) throws Exception {
        setAttribute(ADDITIONALNAME1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAdditionalName2(String value) throws Exception {
        setAttribute(ADDITIONALNAME2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setCustomerNumber(String value) throws Exception {
        setAttribute(CUSTOMERNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setSalesTaxIdentificationNumber(String value) throws Exception {
        setAttribute(SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTaxNumber(String value) throws Exception {
        setAttribute(TAXNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * This stores a reference to another global object. getD4wAddressContainer reads it back
     * through the session controller.
     */
    public void setD4wAddressContainer(GlobalObjectClientBean value) throws Exception {
        setAttribute(D4WADDRESSCONTAINER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute("the additional name 1")
    public String getAdditionalName1() throws Exception {
        return getAttribute(ADDITIONALNAME1_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("the additional name 2")
    public String getAdditionalName2() throws Exception {
        return getAttribute(ADDITIONALNAME2_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("the customer number")
    public String getCustomerNumber() throws Exception {
        return getAttribute(CUSTOMERNUMBER_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("the sales tax identification number")
    public String getSalesTaxIdentificationNumber() throws Exception {
        return getAttribute(SALESTAXIDENTIFICATIONNUMBER_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("the tax number")
    public String getTaxNumber() throws Exception {
        return getAttribute(TAXNUMBER_ATTRIBUTE).getString();
    }

    public D4wAddressContainerClientBean getD4wAddressContainer() throws Exception {
        // The resolved object is cast to D4wAddressContainerClientBean. A reference to any other
        // type fails here with a ClassCastException.
        return (D4wAddressContainerClientBean) getAttribute(D4WADDRESSCONTAINER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }


    /**
     * The container's data is used first. If there is none, each D4WADDRESS parent is asked in
     * order, and that parent recursively falls back to its own parents. The first non-null result
     * is marked read-only and returned. The result is null if no level has data.
     */
    @ObjDocAttribute("returns the d4w address data")
    public D4wAddressDataClientBean getD4wAddressData() throws Exception {
        D4wAddressDataClientBean data = null;
        // The container attribute is resolved twice: once for the null check and once for the
        // call.
        if (this.getD4wAddressContainer() != null)
            data = getD4wAddressContainer().getD4wAddressData();
        if (data == null) {
            SuperObjectClientBean[] allParents = this.getSpecificParents(D4wAddressClientBean.CLASS_NAME);
            int len = 0;
            if (allParents != null) {
                len = allParents.length;
                for (int i = 0; i < len; i++) {
                    if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
                        D4wAddressClientBean address = (D4wAddressClientBean) allParents[i];
                        data = address.getD4wAddressData();
                        if (data != null) {
                            // Data inherited from a parent is marked read-only.
                            data.setReadOnly(true);
                            return data;
                        }

                    }
                }
            }
        }
        return data;
    }


    /**
     * Returns null when no container is set. Otherwise the type and default filters are handled by
     * the container.
     */
    public D4wAddressEmailClientBean[] getMyD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception {
        D4wAddressEmailClientBean[] email = null;
        if (this.getD4wAddressContainer() != null)
            email = getD4wAddressContainer().getMyD4wAddressEmail(emailType, defaultOnly);
        return email;
    }


    /**
     * Gathers this address's own emails, then adds the emails from its parents. Parents are
     * skipped only when defaultOnly is true and the address has its own emails. For example, with
     * defaultOnly false, own [a], parent P1 giving [b] and parent P2 giving [c], the result is [a,
     * b, c], with b and c read-only.
     */
    public D4wAddressEmailClientBean[] getAllD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception {
        D4wAddressEmailClientBean[] email = null;
        Vector vEmail = new Vector();
        email = getMyD4wAddressEmail(emailType, defaultOnly);
        D4wAddressContainerClientBean.fillArrayToVector(email, vEmail);
        // This condition is equivalent to: not defaultOnly, or no own emails were found.
        if (defaultOnly == false || (defaultOnly == true && email == null)) {
            int len = 0;
            email = null;
            SuperObjectClientBean[] allParents = this.getSpecificParents(D4wAddressClientBean.CLASS_NAME);
            if (allParents != null) {
                len = allParents.length;
                for (int i = 0; i < len; i++) {
                    if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
                        D4wAddressClientBean address = (D4wAddressClientBean) allParents[i];
                        // The parent's call walks that parent's own parents, so the emails merged
                        // here already include deeper levels.
                        email = address.getAllD4wAddressEmail(emailType, defaultOnly);
                        if (email != null) {
                            int len1 = email.length;
                            for (int j = 0; j < len1; j++)
                                email[j].setReadOnly(true);
                            D4wAddressContainerClientBean.fillArrayToVector(email, vEmail);
                            // In default-only mode, the first parent that yields emails ends the
                            // search. In full mode, every parent is merged.
                            if (defaultOnly == true && email != null)
                                break;
                            email = null;
                        }
                    }
                }
            }
        }
        return D4wAddressContainerClientBean.createD4wAddressEmailArrayFromVector(vEmail);
    }


    public D4wAddressLinkClientBean[] getMyD4wAddressLink(boolean defaultOnly) throws Exception {
        D4wAddressLinkClientBean[] link = null;
        if (this.getD4wAddressContainer() != null)
            link = getD4wAddressContainer().getMyD4wAddressLink(defaultOnly);
        return link;
    }


    /**
     * Uses the same own-then-parents merge as the email lookup, but with no type filter.
     */
    public D4wAddressLinkClientBean[] getAllD4wAddressLink(boolean defaultOnly) throws Exception {
        D4wAddressLinkClientBean[] link = null;
        Vector vLink = new Vector();
        link = getMyD4wAddressLink(defaultOnly);
        D4wAddressContainerClientBean.fillArrayToVector(link, vLink);
        if (defaultOnly == false || (defaultOnly == true && link == null)) {
            int len = 0;
            link = null;
            SuperObjectClientBean[] allParents = this.getSpecificParents(D4wAddressClientBean.CLASS_NAME);
            if (allParents != null) {
                len = allParents.length;
                for (int i = 0; i < len; i++) {
                    if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
                        D4wAddressClientBean address = (D4wAddressClientBean) allParents[i];
                        link = address.getAllD4wAddressLink(defaultOnly);
                        if (link != null) {
                            int len1 = link.length;
                            for (int j = 0; j < len1; j++)
                                link[j].setReadOnly(true);
                            D4wAddressContainerClientBean.fillArrayToVector(link, vLink);
                            if (defaultOnly == true && link != null)
                                break;
                            link = null;
                        }
                    }
                }
            }
        }
        return D4wAddressContainerClientBean.createD4wAddressLinkArrayFromVector(vLink);
    }


    public D4wAddressPhoneClientBean[] getMyD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception {
        D4wAddressPhoneClientBean[] phone = null;
        if (this.getD4wAddressContainer() != null)
            phone = getD4wAddressContainer().getMyD4wAddressPhone(phoneType, defaultOnly);
        return phone;
    }


    /**
     * Uses the same own-then-parents merge as the email lookup, filtered by phoneType.
     */
    public D4wAddressPhoneClientBean[] getAllD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception {
        D4wAddressPhoneClientBean[] phone = null;
        Vector vPhone = new Vector();
        phone = getMyD4wAddressPhone(phoneType, defaultOnly);
        D4wAddressContainerClientBean.fillArrayToVector(phone, vPhone);
        if (defaultOnly == false || (defaultOnly == true && phone == null)) {
            int len = 0;
            phone = null;
            SuperObjectClientBean[] allParents = this.getSpecificParents(D4wAddressClientBean.CLASS_NAME);
            if (allParents != null) {
                len = allParents.length;
                for (int i = 0; i < len; i++) {
                    if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
                        D4wAddressClientBean address = (D4wAddressClientBean) allParents[i];
                        phone = address.getAllD4wAddressPhone(phoneType, defaultOnly);
                        if (phone != null) {
                            int len1 = phone.length;
                            for (int j = 0; j < len1; j++)
                                phone[j].setReadOnly(true);
                            D4wAddressContainerClientBean.fillArrayToVector(phone, vPhone);
                            if (defaultOnly == true && phone != null)
                                break;
                            phone = null;
                        }
                    }
                }
            }
        }
        return D4wAddressContainerClientBean.createD4wAddressPhoneArrayFromVector(vPhone);
    }

    public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, GlobalObjectSessionFacade facade) throws Exception {

        // The same exact class-name match as in the address book bean: only
        // FolderObjectSessionFacade itself yields a folder definition.
        if (facade.getClass().getName().equals(FolderObjectSessionFacade.class.getName()))
            return new D4wAddressFolderClientBeanDefinition(sessionController);

        return null;
    }


    public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {

        return new D4wAddressFolderRelationClientBeanDefinition(sessionController);

    }

    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co, GlobalObjectClientBean gocb, GlobalObjectClientBeanDefinition def) throws Exception {

        SuperObjectClientBeanDefinition result = null;
        // The same rule as in the address book bean: only the folder class name, ignoring case,
        // produces a definition. gocb and def are not read.
        if (co.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
            result = new D4wAddressFolderClientBeanDefinition(sessionController);
        return result;

    }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
        // The refusal is reported through ExceptionUtils with code 20. If that call returns, the
        // caller gets null.
        ExceptionUtils.handleException("'copy' is not allowed in D4wAddress.", "valdator.roi.remote.exception.NotAllowed", 20);
        return null;
    }

    /**
     * Adds the inherited index entries first, then the address data's entries. After that it adds
     * lists under "mailaddresses", "fullnumbers", "link" and "linksubject". A null type with
     * defaultOnly false means every email and phone from this address and all parent addresses is
     * indexed.
     */
    @Override
    public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {

        super.fillIndexAttributes(attributes, mainObject);

        D4wAddressDataClientBean data = getD4wAddressData();
        if (data != null)
            data.fillIndexAttributes(attributes, mainObject);

        D4wAddressEmailClientBean[] emails = this.getAllD4wAddressEmail(null, false);
        if (emails != null) {
            List<String> mailAdrs = new ArrayList<>();
            for (D4wAddressEmailClientBean mail : emails) {
                // One list entry is added per email, in merge order: own entries first, then those
                // from parents.
                mailAdrs.add(mail.getMailAddress());
            }
            AttributeInfo.put(attributes, "mailaddresses", AttributeInfo.getFromObject(mailAdrs));
        }

        D4wAddressPhoneClientBean[] phones = this.getAllD4wAddressPhone(null, false);
        if (phones != null) {
            List<String> phoneArr = new ArrayList<>();
            for (D4wAddressPhoneClientBean phone : phones) {
                phoneArr.add(phone.getFullNumber());
            }

            AttributeInfo.put(attributes, "fullnumbers", AttributeInfo.getFromObject(phoneArr));
        }

        D4wAddressLinkClientBean[] links = this.getAllD4wAddressLink(false);
        if (links != null) {
            List<String> linkArr = new ArrayList<>();
            List<String> linkSubjectArr = new ArrayList<>();
            for (D4wAddressLinkClientBean link : links) {
                linkArr.add(link.getLink());
                // The two lists stay parallel: index i in both comes from the same link.
                linkSubjectArr.add(link.getSubject());
            }

            AttributeInfo.put(attributes, "link", AttributeInfo.getFromObject(linkArr));
            AttributeInfo.put(attributes, "linksubject", AttributeInfo.getFromObject(linkSubjectArr));
        }
    }

    /**
     * Writes the inherited XML, then four wrapper sections (ADDRESSDATA, ADDRESSEMAIL,
     * ADDRESSPHONE, ADDRESSLINK), then the end tag. Each section's tags are written even when it
     * has no entries. Like the index, the sections hold the merged own and parent entries.
     */
    @Override
    @ObjDocAttribute("returns this class as xml")
    public String getXml() throws Exception {
        StringBuffer sb = new StringBuffer();

        sb.append(super.getXml(false));

        D4wAddressDataClientBean data = this.getD4wAddressData();
        sb.append("<ADDRESSDATA>\n");
        if (data != null)
            sb.append(data.getXml());
        sb.append("</ADDRESSDATA>\n");

        D4wAddressEmailClientBean[] emails = this.getAllD4wAddressEmail(null, false);
        sb.append("<ADDRESSEMAIL>\n");
        if (emails != null) {
            int len = emails.length;
            for (int i = 0; i < len; i++)
                sb.append(emails[i].getXml());
        }
        sb.append("</ADDRESSEMAIL>\n");

        D4wAddressPhoneClientBean[] phones = this.getAllD4wAddressPhone(null, false);
        sb.append("<ADDRESSPHONE>\n");
        if (phones != null) {
            int len = phones.length;
            for (int i = 0; i < len; i++)
                sb.append(phones[i].getXml());
        }
        sb.append("</ADDRESSPHONE>\n");

        D4wAddressLinkClientBean[] link = this.getAllD4wAddressLink(false);
        sb.append("<ADDRESSLINK>\n");
        if (link != null) {
            int len = link.length;
            for (int i = 0; i < len; i++)
                sb.append(link[i].getXml());
        }
        sb.append("</ADDRESSLINK>\n");

        if (globalObjectOnly == false) {

        }

        sb.append(getXMLEndTag(sessionController));
        return sb.toString();
    }

}
