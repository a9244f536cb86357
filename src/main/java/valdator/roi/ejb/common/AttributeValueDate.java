package valdator.roi.ejb.common;

import java.util.Date;

/**
 * A date; kept in the database as milliseconds (0 = no date). In the attributes XML the text is
 * the milliseconds.
 */
public class AttributeValueDate extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueDate(Date value) {
    this.attributeValue = value;
  }

  public String getDataType() {
    return DATATYPE_DATE;
  }
}
