/*
 * Holds one page rectangle sent for OCR reprocessing, together with the results returned for it.
 * Page, rectangle, type and settings are fixed at construction and give the text that tool output
 * is matched against (getDimension) and the cache key (getGeneratedKey). Each returned item raises
 * the confidence, adds to the content list and widens the data region.
 */
package valdator.ocr.activecommunication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ActiveRegion {

    private final double left;
    private final double top;
    private final double width;
    private final double height;
    private final int page;
    private final RegionType type;
    private final String reprocessSettings;
    /**
     * Starts at 0.0 and only ever rises, because setConfidence keeps the larger value.
     */
    private double confidence;
    private List<String> content = new ArrayList<String>();
    /**
     * True until the first setDataRegion call, which seeds the bounds instead of comparing against
     * them.
     */
    private boolean initialSettings = true;
    private double minTop;
    private double minLeft;
    private double maxTop;
    private double maxLeft;
    /**
     * Width of the item with the largest left and height of the item with the smallest top, added
     * to the spans between the bounds.
     */
    private double thisWidth;
    private double thisHeight;
    private double dataRegionLeft;
    private double dataRegionTop;
    private double dataRegionWidth;
    private double dataRegionHeight;

    public ActiveRegion(int page, double top, double left, double width, double height, RegionType type,
            String settings) {
        this.page = page;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.type = type;
        this.reprocessSettings = settings;
    }

    /**
     * A BigDecimal built from a double holds its exact binary value, so HALF_UP rounding to a
     * fixed scale makes nearly equal coordinates produce the same text. Negative places throw.
     */
    private static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public double getConfidence() {
        return confidence;
    }

    /**
     * Keeps the maximum, so any value at or below the current one is ignored, including a negative
     * value while the confidence is still 0.0.
     */
    public void setConfidence(double overallConfidence) {
        if (overallConfidence > this.confidence) {
            this.confidence = overallConfidence;
        }
    }

    /**
     * Parses "top,left,width,height", and throws if there are fewer than four fields or a field is
     * not a number. Example: "10,20,5,3" then "12,30,4,6" give top 10, left 20, width 30-20+4=14
     * and height 12-10+3=5.
     */
    public void setDataRegion(String sRegion) {
        String[] regions = sRegion.split(",");
        double top = Double.parseDouble(regions[0]);
        double left = Double.parseDouble(regions[1]);
        double width = Double.parseDouble(regions[2]);
        double height = Double.parseDouble(regions[3]);

        if (initialSettings) {
            minTop = top;
            minLeft = left;
            maxTop = top;
            maxLeft = left;
            thisWidth = width;
            thisHeight = height;
        }
        else {
            if (top < minTop) {
                minTop = top;
                thisHeight = height;
            }
            if (top > maxTop) {
                maxTop = top;
            }
            if (left < minLeft) {
                minLeft = left;
            }
            if (left > maxLeft) {
                maxLeft = left;
                thisWidth = width;
            }
        }

        initialSettings = false;
        setDataRegionTop(minTop);
        setDataRegionLeft(minLeft);
        setDataRegionWidth(maxLeft - minLeft + thisWidth);
        setDataRegionHeight(maxTop - minTop + thisHeight);
    }

    public double getDataRegionLeft() {
        return dataRegionLeft;
    }

    public void setDataRegionLeft(double dataRegionLeft) {
        this.dataRegionLeft = dataRegionLeft;
    }

    public double getDataRegionTop() {
        return dataRegionTop;
    }

    public void setDataRegionTop(double dataRegionTop) {
        this.dataRegionTop = dataRegionTop;
    }

    public double getDataRegionWidth() {
        return dataRegionWidth;
    }

    public void setDataRegionWidth(double dataRegionWidth) {
        this.dataRegionWidth = dataRegionWidth;
    }

    public double getDataRegionHeight() {
        return dataRegionHeight;
    }

    public void setDataRegionHeight(double dataRegionHeight) {
        this.dataRegionHeight = dataRegionHeight;
    }

    public int getPage() {
        return page;
    }

    public List<String> getContent() {
        return content;
    }

    /**
     * Stores the given list itself, so later additions through getContent go to that same list.
     */
    public void setContent(List<String> content) {
        this.content = content;
    }

    /**
     * Uses plain double-to-text conversion, and Reprocessor matches returned region: lines against
     * exactly this text.
     */
    public String getDimension() {
        return top + "," + left + "," + width + "," + height;
    }

    public RegionType getType() {
        return type;
    }

    public String getReprocessSettings() {
        return reprocessSettings;
    }

    /**
     * Rounds coordinates to ten places and adds page and settings, so equal requests give the same
     * cache key.
     */
    public String getGeneratedKey() {
        return page + "," + round(top, 10) + "," + round(left, 10) + "," + round(width, 10) + "," + round(height, 10)
                + "," + reprocessSettings;
    }
}
