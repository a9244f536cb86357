/*
 * Reads embedded image metadata from a content object and writes selected values into its extended
 * attributes. The detected file type picks a MetaDb configuration folder. Its ImageMetaProperties
 * list names tags as "Directory:Tag", and its ExtendedAttributeMapping list gives the target
 * attribute at the same index. Each tag of each directory is compared with every configured name,
 * matching values are stored, and the attributes are saved once at the end.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.GpsDirectory;

import java.io.BufferedInputStream;

/**
 * Ruft aus den Bildern Metadaten heraus und speichert sie in den mappings
 *
 */
public class ContentTaskImageMetaExtractor implements ContentTaskInterface {

    private static final String keyStub = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask/";

    @Override
    public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        GlobalObjectClientBean content = (GlobalObjectClientBean) contentInterface;

        // The BufferedInputStream supports mark and reset, so FileTypeDetector can peek at the
        // header and ImageMetadataReader can then read the same stream. The try-with-resources
        // block closes the stream even when reading fails.
        try (BufferedInputStream bis = new BufferedInputStream(contentInterface.getContentStream())) {
            FileType fileT = FileTypeDetector.detectFileType(bis);
            String key;
            // Auswahl des Eigenschaften-Ordners anhand des erkannten Dateityps
            switch (fileT) {
                case Jpeg: {
                    key = keyStub + "JPG";
                    break;
                }
                // Tiff and the camera raw formats listed here share the TIF settings.
                case Tiff:
                case Arw:
                case Cr2:
                case Nef:
                case Orf:
                case Rw2: {
                    key = keyStub  + "TIF";
                    break;
                }
                case Png: {
                    key = keyStub  + "PNG";
                    break;
                }
                case Bmp: {
                    key = keyStub + "BMP";
                    break;
                }
                case Gif: {
                    key = keyStub + "GIF";
                    break;
                }
                // Unrecognised file types fall back to the JPG settings.
                default: {
                    key = keyStub + "JPG";
                    break;
                }
            }
            // Eigenschaftsnamen und Zielattribute werden geladen und gegeneinander geprüft
            String[] properties = metaDb.getSimplePropertyValue(key + "/ImageMetaProperties");
            String[] mapping = metaDb.getSimplePropertyValue(key + "/ExtendedAttributeMapping");
            // The two lists are paired by index, so differing lengths abort the task with an
            // exception.
            if (properties.length != mapping.length) {
                throw new Exception("Error: Properties list has to be same length then mapping list");
            }
            // Lesen der Metadaten aus der Datei
            Metadata metadata = ImageMetadataReader.readMetadata(bis);
            for (Directory directory : metadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {
                    String tagName = tag.getTagName();
                    String dirName = directory.getName();
                    Object metaValue = directory.getObject(tag.getTagType());
                    if (metaValue != null) {
                        for (int i = 0; i < properties.length; i++) {
                            // Matching ignores case; for example, "Exif IFD0:Make" matches
                            // directory "Exif IFD0" with tag "Make".
                            if ((dirName + ":" + tagName).equalsIgnoreCase(properties[i])) {
                                if (metaValue instanceof Number) {
                                    // Numeric values of any kind are stored as doubles.
                                    content.setExtendedAttribute(mapping[i], AttributeValue.newAttributeValueObject(((Number) metaValue).doubleValue()), true);
                                } else {
                                    if (directory instanceof GpsDirectory) {
                                        // Latitude and longitude are replaced by the decimal
                                        // degrees of the directory's geo location. They are
                                        // skipped when no location can be computed. These checks
                                        // compare the configured name with exact case.
                                        if (((GpsDirectory) directory).getGeoLocation() == null && (properties[i].equals("GPS:GPS Latitude") || properties[i].equals("GPS:GPS Longitude"))) {
                                            continue;
                                        }
                                        if (properties[i].equals("GPS:GPS Latitude")) {
                                            content.setExtendedAttribute(mapping[i], AttributeValue.newAttributeValueObject(((GpsDirectory) directory).getGeoLocation().getLatitude()), true);
                                            continue;
                                        } else if (properties[i].equals("GPS:GPS Longitude")) {
                                            content.setExtendedAttribute(mapping[i], AttributeValue.newAttributeValueObject(((GpsDirectory) directory).getGeoLocation().getLongitude()), true);
                                            continue;
                                        }
                                    }
                                    // Array values are stored as the library's readable tag
                                    // description instead of the raw array.
                                    if (metaValue.getClass().isArray()) {
                                        content.setExtendedAttribute(mapping[i], AttributeValue.newAttributeValueObject(tag.getDescription()), true);
                                    } else {
                                        content.setExtendedAttribute(mapping[i], AttributeValue.newAttributeValueObject(metaValue), true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // All attributes set above are saved in one call, with the "doNotEA" system option set
            // on the definition.
            GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) content.getNewDefinition(sessionController);
            def.setSystemOption("doNotEA", "");
            content.saveExtendedAttributes(def);
        }
    }
}
