/*
 * Orders FormatObjectBean items by extension with case-sensitive String.compareTo, so "PDF" sorts
 * before "doc". Any other element type causes ClassCastException.
 */
package valdator.roiwebui.editmasks.fileobject.actions;

import java.util.Comparator;

public class FormatObjectComparator implements Comparator{

    @Override
    public int compare(Object ob1,Object ob2) {
        FormatObjectBean fob1=(FormatObjectBean)ob1;
        FormatObjectBean fob2=(FormatObjectBean)ob2;
        return fob1.getExtension().compareTo(fob2.getExtension());
    }

    

}
