package valdator.webcomponents.filelist.entrybeans;

/**
 * A row of a file list (an object of a folder).
 */
public class FileListEntryBean extends ListEntryBean
{
  public FileListEntryBean(Object object)
  {
    super(object);
  }
}
