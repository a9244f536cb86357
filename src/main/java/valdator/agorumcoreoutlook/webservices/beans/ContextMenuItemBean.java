package valdator.agorumcoreoutlook.webservices.beans;

/**
 * One context menu entry. Every string field stays null until its setter runs, so consumers must
 * allow for a missing text, icon or identifier.
 */
public class ContextMenuItemBean {
    private String parameterIdentifier = null; // if parameter is needed this is identifier
    private String text = null; // text for the item
    /**
     * Defaults to false, so an item takes a single id unless this is set.
     */
    private boolean multipleIds = false; // allow multiple id for one function
    private String icon = null; // icon
    private String identifier = null; // identifier of this function

    public String getParameterIdentifier() {
        return parameterIdentifier;
    }
    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public boolean isMultipleIds() {
        return multipleIds;
    }
    public void setMultipleIds(boolean multipleIds) {
        this.multipleIds = multipleIds;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String id) {
        this.identifier = id;
    }
}
