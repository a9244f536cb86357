package valdator.roiprotocols.smb.service;

/**
 * An SMB error thrown by a command handler: the error class (1 = DOS error, 2 = server error,
 * 3 = hardware error) and the error code the reply carries. Without a class (0) the reply gets a
 * general server error.
 */
public class SmbError extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorClass = 0;

    private int errorCode = 0;

    public SmbError() {
        super("SMB error");
    }

    public SmbError(int errorClass, int errorCode) {
        super("SMB error class " + errorClass + ", code " + errorCode);
        this.errorClass = errorClass;
        this.errorCode = errorCode;
    }

    public int getErrorClass() {
        return errorClass;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
