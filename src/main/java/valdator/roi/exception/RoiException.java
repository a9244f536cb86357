package valdator.roi.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Checked exception with an error code, a message key and a nested exception. The nested exception
 * is not handed to the superclass as cause; the printStackTrace overrides print it after a
 * separator line.
 */
public class RoiException extends Exception 
{
	/**
	 * These defaults apply whenever a constructor does not set the value. For example, the
	 * three-argument constructor keeps code 1.
	 */
	private int errorCode = 1;
	private String errorKey = "valdator.roi.remote.exception.UnKnown";
	private String errorMessage = null;
	private Throwable nestedException = null;

	/**
	 *	Default Constructor for subclassing
	 */
	public RoiException(){
				super();
	}
	/**
	 *	Constructor for subclassing with an error key, an error code and a nested
	 *	exception
	 */
	public RoiException(String errorMsg, String errorKey, int errorCode, Throwable t){
		super(errorMsg);
		this.errorMessage = errorMsg;
		this.errorKey = errorKey;
		this.errorCode = errorCode;
		this.nestedException = t;
	}

	/**
	 * Leaves errorCode at its default of 1.
	 */
	public RoiException(String errorMsg, String errorKey, Throwable t){
		super(errorMsg);
		this.errorMessage = errorMsg;
		this.errorKey = errorKey;
		this.nestedException = t;
	}

	/**
	 *	Constructor for subclassing with only a message
	 */
	public RoiException(String s){
		super(s);
		this.errorMessage = s;
	}

	/**
	 *	Constructor for subclassing with a message and a nested exception
	 */
	public RoiException(String s, Throwable t){
		super(s);
		this.errorMessage = s;
		this.nestedException = t;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}


	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Throwable getNestedException() {
		return nestedException;
	}


	public void setNestedException(Throwable nestedException) {
		this.nestedException = nestedException;
	}

	/**
	 * Exceptions thrown while printing are swallowed in all three variants, so printing never
	 * throws.
	 */
	public void printStackTrace() {
		try {
		super.printStackTrace();
		if( this.nestedException != null ) {
				System.out.println(" -------------- Root Cause ---------------");
				this.nestedException.printStackTrace();
			 }
		} catch ( Exception ex ) { }
	}

	/**
	 * Prints this error's stack trace together with the
	 * stack trace of the root cause.
	 *
	 *@param  ps  The stream on which the stack trace is printed.
	 **/
	public void printStackTrace(PrintStream ps){
		try{
		    super.printStackTrace(ps);
		    if(nestedException != null){
		    	ps.println(" -------------- Root Cause ---------------");
		    	nestedException.printStackTrace(ps);
		    }
	  } catch ( Exception ex ){ }
	}

	/**
	 * Prints this error's stack trace together with the
	 * stack trace of the root cause.
	 *
	 *@param  pw  The writer on which the stack trace is printed.
	 **/
	public void printStackTrace(PrintWriter pw){
		try{
		    super.printStackTrace(pw);
		    if(nestedException != null){
		    	pw.println(" -------------- Root Cause ---------------");
		    	nestedException.printStackTrace(pw);
		    }
		} catch ( Exception ex ) { }
	}

}
