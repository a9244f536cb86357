/*
 * Selects objects by the name attribute with a value built from the .pdf extension and rewrites
 * each one's flags with their current value, printing a progress line per object.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_4_1 implements UpdateApplicationModuleInterface
{
// ---------------------------------------------------------------------------------------
// Fuer ROI Intallation :
// Java-Klasse : valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_4_4_1
// ---------------------------------------------------------------------------------------

    @Override
    public void runUpdate( SessionController sessionController, String deployPath ) throws Exception
    {
        indexDocuments( sessionController, ".pdf" );
    }

    private void indexDocuments( SessionController sessionController, String extension ) throws Exception
    {
        // For the extension ".pdf" the value passed is "%.pdf", together with the flag true and
        // the class object of GlobalObjectClientBean.CLASS_NAME.
        SuperObjectClientBean[] objects = sessionController.getSuperObjectByAttribute( sessionController,
                GlobalObjectClientBean.NAME_ATTRIBUTE, "%" + extension, true,
                sessionController.getClassObject( GlobalObjectClientBean.CLASS_NAME ) );
        if ( objects != null )
        {
            int len = objects.length;
            for (int i = 0; i < len; i++)
            {
                // Null entries and those not of type GlobalObjectClientBean are skipped but still
                // counted, so the printed total is always the array length.
                if ( objects[i] != null && objects[i] instanceof GlobalObjectClientBean )
                {
                    GlobalObjectClientBean clientBean = (GlobalObjectClientBean) objects[i];

                    // For the third of 120 results this prints "(3 from 120) name : " followed by
                    // the object's name.
                    System.err.println( "(" + (i + 1) + " from " + len + ") " + "name : " + clientBean.getName() );

                    // Unveraenderte Flags erneut setzen, damit das Objekt aktualisiert wird
                    clientBean.setFlags( clientBean.getFlags() );
                }
            }
        }
    }
}
