package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * A chunk of content as a backend driver keeps it (BackendDriver create/get/update/deleteChunk).
 */
public class BackendChunkInfo implements Serializable {

   private static final long serialVersionUID = 1L;
}
