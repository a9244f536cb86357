/*
 * Forms the common result shape of API responses, serialized field by field through JAXB: success,
 * error class, code, key and message, with the callback excluded. A fresh response reports success
 * with an empty message until setError records an error and recomputes success.
 */
package valdator.api.common.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BaseResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class BaseResponse {

    @ApiDocModelParam(desc = "indicates, if call was successful")
    private boolean success = true;

    @ApiDocModelParam(desc = "class of the error, for resolution of error number <a href=\"#\" class=\"valdator_popup_open\">click here</a>")
    private int errorClass;

    @ApiDocModelParam(desc = "error code")
    private int errorCode;

    @ApiDocModelParam(desc = "error key")
    private int errorKey;
    
    @ApiDocModelParam(desc = "Message from server (e.g. in case of an error)")
    private String message = "";
    
    @XmlTransient
    private String callback;

    public void setError(int errorClass, int errorCode, int errorKey, String message) {
        this.errorClass = errorClass;
        this.errorCode = errorCode;
        this.errorKey = errorKey;
        setMessage(message);
        // Success is derived from class and code only, and the key is ignored: setError(0, 0, 7,
        // "note") leaves success true, while setError(2, 1, 0, "missing") sets it false.
        success = ((errorClass == 0) && (errorCode == 0));
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorClass() {
        return errorClass;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorKey() {
        return errorKey;
    }

    /**
     * Calling setMessage alone does not touch success, so a message can accompany a successful
     * response.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

}
