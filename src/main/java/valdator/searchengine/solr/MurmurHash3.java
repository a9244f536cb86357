package valdator.searchengine.solr;

import org.apache.solr.common.util.Hash;

/**
 * The 32 bit MurmurHash3 (x86) of the UTF-8 bytes of a string, the hash Solr routes
 * documents by (org.apache.solr.common.util.Hash).
 */
public class MurmurHash3 {

    public static int murmurhash3_x86_32(CharSequence data, int seed) {
        return Hash.murmurhash3_x86_32(data, 0, data.length(), seed);
    }
}
