/*
 * Runs OCR reprocessing for regions of one file and reuses results kept in a cache. The file's OCR
 * cache ID is read from its raw XML. Regions not yet cached become one command for Reprocessor,
 * and on success they are stored under that ID. If the ID is missing or the run fails, cacheFile
 * rebuilds the file once and repeats the call, and reCached blocks a second rebuild.
 */
package valdator.ocr.activecommunication;

import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ReprocessRegion {
    private final GlobalObjectClientBean file;
    private final Rebuilder rebuilder;
    /**
     * Set by cacheFile before its retry and cleared only on the failure path that throws. While it
     * is set, a missing ID or a failed run throws instead of rebuilding.
     */
    private boolean reCached;

    /**
     * Callback that cacheFile runs on the file before retrying. The retry then reads the cache ID
     * from the file's raw text again.
     */
    public interface Rebuilder {
        void rebuild(GlobalObjectClientBean aFile) throws Exception;
    }

    public ReprocessRegion(final GlobalObjectClientBean file, final Rebuilder rebuilder) {
        this.file = file;
        this.rebuilder = rebuilder;
    }

    public void reprocessRegions(ActiveRegion activeRegion, boolean useCache) throws Exception {
        List<ActiveRegion> list = new ArrayList<ActiveRegion>();
        list.add(activeRegion);

        reprocessRegions(list, useCache);
    }

    public void reprocessRegions(List<ActiveRegion> activeRegions, boolean useCache) throws Exception {
        if (activeRegions.isEmpty()) {
            return;
        }
        // Without an ID the file is rebuilt and the call retried once, or an exception is thrown
        // if a rebuild already happened. Either way this call ends here.
        String cacheId = findCachedId();
        if (cacheId == null) {
            if (!reCached) {
                cacheFile(activeRegions, useCache);
            } else {
                throw new Exception("Found no OCR cache ID after re-caching");
            }
            return;
        }

        final GenericCache cache = getClientCache();
        final Map<String, ActiveRegion> itemsToBeCached = new HashMap<String, ActiveRegion>();

        final StringBuilder cmd = new StringBuilder();
        for (ActiveRegion activeRegion : activeRegions) {
            // Skips non-OCR regions whose settings are "none", and regions found in the cache.
            // isRegionCached runs only for regions that pass the first test, and it copies cached
            // results into them.
            if (!((activeRegion.getType() != RegionType.OCR) && ("none".equals(activeRegion.getReprocessSettings())))
                    && !isRegionCached(activeRegion, cache, cacheId)) {
                // Each entry holds the type value, then cache ID and page joined by an underscore,
                // then the four dimension numbers and the settings, and ends with a semicolon that
                // separates regions.
                cmd.append(activeRegion.getType().getValue()).append(",");
                cmd.append(cacheId).append("_").append(activeRegion.getPage()).append(",");
                cmd.append(activeRegion.getDimension()).append(",");
                cmd.append(activeRegion.getReprocessSettings()).append(";");

                // Uses the same key format that isRegionCached reads: the cache ID, a comma, then
                // the generated key.
                itemsToBeCached.put(cacheId + "," + activeRegion.getGeneratedKey(), activeRegion);
            }
        }

        // Receives every region, including those filled from the cache. An empty command returns
        // true without running anything.
        boolean success = Reprocessor.reprocess(activeRegions, cmd.toString(), file.getSessionController());

        if (success) {
            // With useCache false, results stay only in the region objects, although the cache was
            // still read above.
            if (!useCache) {
                return;
            }
            final Set<String> keys = itemsToBeCached.keySet();
            for (String key : keys) {
                cache.put(key, itemsToBeCached.get(key));
            }
        } else {
            // A failure after a rebuild throws. A first failure rebuilds and repeats the whole
            // call, which works out again what to send.
            if (reCached) {
                reCached = false;
                throw new Exception("Re-Processing failed");
            }
            itemsToBeCached.clear();
            cacheFile(activeRegions, useCache);
        }
    }

    /**
     * On a hit, copies content, confidence and data region from the cached object into the given
     * region and returns true.
     */
    private boolean isRegionCached(ActiveRegion activeRegion, GenericCache cache, String cacheId) {
        ActiveRegion cachedItem = (ActiveRegion) cache.get(cacheId + "," + activeRegion.getGeneratedKey());

        if (cachedItem != null) {
            activeRegion.setContent(cachedItem.getContent());
            activeRegion.setConfidence(cachedItem.getConfidence());
            activeRegion.setDataRegionTop(cachedItem.getDataRegionTop());
            activeRegion.setDataRegionLeft(cachedItem.getDataRegionLeft());
            activeRegion.setDataRegionWidth(cachedItem.getDataRegionWidth());
            activeRegion.setDataRegionHeight(cachedItem.getDataRegionHeight());
            return true;
        } else {
            return false;
        }
    }

    public void cacheFile(List<ActiveRegion> activeRegions, boolean useCache) throws Exception {
        reCached = true;
        rebuilder.rebuild(file);
        reprocessRegions(activeRegions, useCache);
    }

    /**
     * Streams the raw text as XML and returns the first attribute, by position, of the first
     * OCRPages element. A missing element, a missing attribute or a read error each give null.
     */
    private String findCachedId()
            throws UnsupportedEncodingException, XMLStreamException, FactoryConfigurationError, Exception {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        // external entities are never resolved
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        final XMLStreamReader streamReader = factory
                .createXMLStreamReader(new StringReader(file.getRawText()));

        try {
            while (streamReader.hasNext()) {
                streamReader.next();
                if ((streamReader.getEventType() == XMLStreamReader.START_ELEMENT)
                        && (streamReader.getName().getLocalPart().equals("OCRPages"))) {
                    if (streamReader.getAttributeCount() > 0) {
                        return streamReader.getAttributeValue(0);
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            Log.warning(e);
        }

        return null;
    }

    private GenericCache getClientCache() {
        return GenericCache.getInstance(ReprocessRegion.class.getName(), 10000, 30000, 600000);
    }
}
