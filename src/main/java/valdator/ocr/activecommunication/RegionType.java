package valdator.ocr.activecommunication;

/**
 * What is read from an ActiveRegion: its text by OCR, or its barcodes. The value is the type as
 * the ActiveOCR command names it ("type,cacheId_page,top,left,width,height,settings;").
 */
public enum RegionType {
    OCR("ocr"),
    BARCODE("barcode");

    private final String value;

    private RegionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
