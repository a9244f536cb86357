/*
 * Client bean for one project time record. It is stored as named attributes: twelve typed setters
 * wrap each value with AttributeValue.newAttributeValueObject and write it under a fixed key. The
 * matching getters read the same key back and convert it with getDouble, getDate or getString.
 * Hours, travel time and travel range are doubles, the work date is a Date and the rest are
 * strings. New definitions of this class are built from the session passed in, and the display
 * name falls back to the project name when no custom name exists.
 */
package valdator.desk4web.projecttime.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

@ObjDoc(groups = ObjDoc.Group.D4W,
        description = "Client Bean for the D4wProjectTime Class")
public class D4wProjectTimeClientBean extends GlobalObjectClientBean implements Serializable {

  public static String CLASS_NAME                = "D4WPROJECTTIME";
  /**
   * The attribute keys are shared by each setter/getter pair, so changing one of these strings
   * changes which stored attribute both sides read and write.
   */
  public static final String HOURSOFWORK_ATTRIBUTE = "HOURSOFWORK";
  public static final String WORKDATE_ATTRIBUTE = "WORKDATE";
  public static final String WORKCLASSIFICATION_ATTRIBUTE = "WORKCLASSIFICATION";
  public static final String WORKMAN_ATTRIBUTE = "WORKMAN";
  public static final String WORKMANCOMPANY_ATTRIBUTE = "WORKMANCOMPANY";
  public static final String CUSTOMERNAME_ATTRIBUTE = "CUSTOMERNAME";
  public static final String ACTIVITYTYPE_ATTRIBUTE = "ACTIVITYTYPE";
  public static final String PAYSCALE_ATTRIBUTE = "PAYSCALE";
  public static final String WORKSKILL_ATTRIBUTE = "WORKSKILL";
  public static final String TRAVELTIME_ATTRIBUTE = "TRAVELTIME";
  public static final String TRAVELRANGE_ATTRIBUTE = "TRAVELRANGE";
  public static final String PROJECTNAME_ATTRIBUTE = "PROJECTNAME";

  public D4wProjectTimeClientBean() {
    super();
  }

  /**
   * Each call builds a new definition bound to the given session; nothing is cached on the bean.
   */
  public SuperObjectClientBeanDefinition getNewDefinition( SessionController sessionController ) throws Exception {
    return new D4wProjectTimeClientBeanDefinition( sessionController );
  }

  
  /**
   * The double overload of newAttributeValueObject is used here, which is what getHoursOfWork
   * later reads back with getDouble.
   */
  public void setHoursOfWork( double hoursOfWork ) throws Exception {
    setAttribute( HOURSOFWORK_ATTRIBUTE, AttributeValue.newAttributeValueObject( hoursOfWork ) );
  }

  /**
   * The Date is wrapped as is and read back through getDate in getWorkDate.
   */
  public void setWorkDate( Date workDate ) throws Exception {
    setAttribute( WORKDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject( workDate ) );
  }

  public void setWorkClassification( String workClassification ) throws Exception {
    setAttribute( WORKCLASSIFICATION_ATTRIBUTE, AttributeValue.newAttributeValueObject( workClassification ) );
  }

  public void setWorkman( String workman ) throws Exception {
    setAttribute( WORKMAN_ATTRIBUTE, AttributeValue.newAttributeValueObject( workman ) );
  }

  public void setWorkmanCompany( String workmanCompany ) throws Exception {
    setAttribute( WORKMANCOMPANY_ATTRIBUTE, AttributeValue.newAttributeValueObject( workmanCompany ) );
  }

  public void setCustomerName( String customerName ) throws Exception {
    setAttribute( CUSTOMERNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject( customerName ) );
  }

  public void setActivityType( String activityType ) throws Exception {
    setAttribute( ACTIVITYTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject( activityType ) );
  }

  public void setPayScale( String payScale ) throws Exception {
    setAttribute( PAYSCALE_ATTRIBUTE, AttributeValue.newAttributeValueObject( payScale ) );
  }

  public void setWorkSkill( String workSkill ) throws Exception {
    setAttribute( WORKSKILL_ATTRIBUTE, AttributeValue.newAttributeValueObject( workSkill ) );
  }

  /**
   * Stored as a double like hours of work, so getTravelTime reads it with getDouble.
   */
  public void setTravelTime( double travelTime ) throws Exception {
    setAttribute( TRAVELTIME_ATTRIBUTE, AttributeValue.newAttributeValueObject( travelTime ) );
  }

  /**
   * Also stored as a double and read back with getDouble.
   */
  public void setTravelRange( double travelRange ) throws Exception {
    setAttribute( TRAVELRANGE_ATTRIBUTE, AttributeValue.newAttributeValueObject( travelRange ) );
  }

  /**
   * This value is also the fallback that getDisplayName returns.
   */
  public void setProjectName( String projectName ) throws Exception {
    setAttribute( PROJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject( projectName ) );
  }

  
  /**
   * Each getter looks up its key with getAttribute and converts the result to the type its setter
   * stored.
   */
  @ObjDocAttribute("return the hours of work")
  public double getHoursOfWork() throws Exception {
    return getAttribute( HOURSOFWORK_ATTRIBUTE ).getDouble();
  }

  @ObjDocAttribute("return the work date")
  public Date getWorkDate() throws Exception {
    return getAttribute( WORKDATE_ATTRIBUTE ).getDate();
  }

  @ObjDocAttribute("return the work classification")
  public String getWorkClassification() throws Exception {
    return getAttribute( WORKCLASSIFICATION_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the workman")
  public String getWorkman() throws Exception {
    return getAttribute( WORKMAN_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the workman company")
  public String getWorkmanCompany() throws Exception {
    return getAttribute( WORKMANCOMPANY_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the customer name")
  public String getCustomerName() throws Exception {
    return getAttribute( CUSTOMERNAME_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the activity type")
  public String getActivityType() throws Exception {
    return getAttribute( ACTIVITYTYPE_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the pay scale")
  public String getPayScale() throws Exception {
    return getAttribute( PAYSCALE_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the work skill")
  public String getWorkSkill() throws Exception {
    return getAttribute( WORKSKILL_ATTRIBUTE ).getString();
  }

  @ObjDocAttribute("return the travel time")
  public double getTravelTime() throws Exception {
    return getAttribute( TRAVELTIME_ATTRIBUTE ).getDouble();
  }

  @ObjDocAttribute("return the travel range")
  public double getTravelRange() throws Exception {
    return getAttribute( TRAVELRANGE_ATTRIBUTE ).getDouble();
  }

  @ObjDocAttribute("Return the project name")
  public String getProjectName() throws Exception {
    return getAttribute( PROJECTNAME_ATTRIBUTE ).getString();
  }

	/**
	 * Only a null custom name triggers the fallback, so an empty custom name is still returned as
	 * the display name.
	 */
	@ObjDocAttribute( "Return the name of the Object" )
	public String getDisplayName() throws Exception {
		String dispName = getCustomName(); 
		// Example: with no custom name and a project name of "Bridge", the method returns
		// "Bridge"; with a custom name of "Main", it returns "Main".
		if (dispName != null) {
			return dispName;
		} else {
			return getProjectName();
		}
	}

}
