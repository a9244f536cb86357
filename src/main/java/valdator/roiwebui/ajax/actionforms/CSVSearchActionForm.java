/*
 * Struts form bean for a CSV search request. It holds the typed text, the id of the CSV file
 * object to search, and the minimum text length as an unparsed string.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

public class CSVSearchActionForm extends ActionForm
{
  private String field = null;
  private String csvId = null;
  /**
   * CSVSearchAction parses this as an int; a missing or non-numeric value falls back to 3 there.
   */
  private String minimumCharacters = null;

  public String getMinimumCharacters()
  {
    return minimumCharacters;
  }
  
  public void setMinimumCharacters(String minimumCharacters)
  {
    this.minimumCharacters = minimumCharacters;
  }
  
  public String getCsvId()
  {
    return csvId;
  }

  public void setCsvId(String csvId)
  {
    this.csvId = csvId;
  }

  public String getField()
  {
    return field;
  }
  
  public void setField(String field)
  {
    this.field = field;
  }
}
