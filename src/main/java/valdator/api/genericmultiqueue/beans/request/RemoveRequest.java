/*
 * Holds the form parameters for removing entries from the generic multi queue: the required queue
 * identifier and an optional sort id that narrows removal to one entry.
 */
package valdator.api.genericmultiqueue.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RemoveRequest")
public class RemoveRequest extends BaseRequest {

    @ApiDocParam(name = "ident", desc = "the queue identifier", required = true)
    private String ident;

    /**
     * A boxed Long so that a missing parameter stays null, and GenericMultiQueueImpl.remove passes
     * it unchanged to deleteQueueEntry.
     */
    @ApiDocParam(name = "sortId", desc = "the optional sortId of the entry, if not set all queue entries of the object are being removed", required = false)
    private Long sortId;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public Long getSortId() {
        return sortId;
    }

    public void setSortId(Long sortId) {
        this.sortId = sortId;
    }

}
