/*
 * Moves three JBoss console and invoker deployment entries out of the deploy directory into a
 * sibling directory named inactive. Each entry is handled on its own, and a missing one is
 * reported as already done.
 */
package valdator.roi.autoupdate.recurring;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;

public class DisableJBossConsoles implements UpdateModuleInterface
{

    @Override
    public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception
    {
        // Climbs one level with "..", so the inactive directory sits next to the deploy directory.
        final String inacPath = deployPath + "/../inactive";
        System.out.println("DisableJBossConsoles start");
        deactivate(deployPath + "/jmx-console.war", inacPath);
        deactivate(deployPath + "/management/web-console.war", inacPath);
        deactivate(deployPath + "/http-invoker.sar", inacPath);
        System.out.println("DisableJBossConsoles done");
    }

    private void deactivate(final String path, final String inacPath)
    {
        System.out.println("try to deactivate: " + path);
        final File file = new File(path);
        if (file.exists())
        {
            System.out.println("Deactivating " + path);
            final File inacDir = new File(inacPath);
            if (!inacDir.exists())
            {
                inacDir.mkdirs();
            }
            // renameTo reports failure only by returning false, so a failed move is printed and
            // the update carries on; the result of mkdirs is not checked, so a directory that
            // could not be created shows up here as a failed rename.
            if (!file.renameTo(new File(inacDir, file.getName())))
            {
                System.err.println("Couldn't deactivate " + path);
            }
        }
        else
        {
            System.out.println("already done: "+ path);
        }
    }

}
