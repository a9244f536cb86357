package valdator.reporting.beans;

/**
 * What the report viewer of a ticket offers: editing in html, the pdf and rtf views, saving (set from whether
 * the ticket has a save handler).
 */
public class ReportViewerControlBean
{
    private boolean hasHtmlEdit;
    private boolean hasPdfView;
    private boolean hasRtfView;
    private boolean hasSave;

    public boolean getHasHtmlEdit()
    {
        return hasHtmlEdit;
    }

    public void setHasHtmlEdit(boolean hasHtmlEdit)
    {
        this.hasHtmlEdit = hasHtmlEdit;
    }

    public boolean getHasPdfView()
    {
        return hasPdfView;
    }

    public void setHasPdfView(boolean hasPdfView)
    {
        this.hasPdfView = hasPdfView;
    }

    public boolean getHasRtfView()
    {
        return hasRtfView;
    }

    public void setHasRtfView(boolean hasRtfView)
    {
        this.hasRtfView = hasRtfView;
    }

    public boolean getHasSave()
    {
        return hasSave;
    }

    public void setHasSave(boolean hasSave)
    {
        this.hasSave = hasSave;
    }
}
