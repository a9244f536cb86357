package valdator.roi.ejb.callback;

/**
 * Callback of the class for folder documents (a file holding items, e.g. a mail); the hooks are those of CustomFileObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomFolderDocumentObjectCallBack extends CustomFileObjectCallBack {

}
