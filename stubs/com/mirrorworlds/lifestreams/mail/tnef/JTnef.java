/*
 * Stand-in for the TNEF (winmail.dat) reader com.mirrorworlds.lifestreams.mail.tnef, which is not
 * served: the members EmlParser calls, reading the TNEF stream with Apache POI's HMEF.
 */
package com.mirrorworlds.lifestreams.mail.tnef;

import java.io.InputStream;

import org.apache.poi.hmef.HMEFMessage;

public class JTnef {

    /**
     * @throws Exception when the stream is no TNEF message
     */
    public static TnefMessage createTnefMessage(InputStream is) throws Exception {
        return new TnefMessage(new HMEFMessage(is));
    }
}
