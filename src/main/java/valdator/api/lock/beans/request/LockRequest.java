/*
 * Holds the optional lock duration sent with a lock call, on top of the fields it inherits from
 * BaseRequest.
 */
package valdator.api.lock.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LockRequest")
public class LockRequest extends BaseRequest {

    /**
     * A primitive long, so an unset timeout reads as 0 rather than null.
     */
    @ApiDocParam(name = "timeout", desc = "locking time of a resource in ms (default 0, no timeout)", required = false)
    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

}
