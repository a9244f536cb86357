/*
 * Copies a local directory tree, or a single file, into the ROI repository through a
 * SessionController. importFileStructure resolves the target ROI folder by path and walks the
 * local directory. For each subdirectory it creates a ROI folder with RoiFileSystem.createFullpath
 * and recurses; for each file it calls createFileObject. createFileObject updates an existing
 * object of the same name in the target folder through FileObjectSessionFacade, or creates a new
 * one otherwise. The two public methods catch any Exception and print it to standard error instead
 * of passing it on.
 */
package valdator.roi.common.utils;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;

public class ImportFileStructure {


    /**
     * Session used for every path lookup, and handed to each RoiFileSystem and
     * FileObjectSessionFacade built during an import.
     */
    private final SessionController sessionController;

    public ImportFileStructure(SessionController sessionController) {
        super();
        this.sessionController = sessionController;
    }

    public void importFileStructure(String pathOnDisk, String pathRoi)throws Exception{
        try {
            File f = new File(pathOnDisk);
            // Only a directory is imported here; a plain file or a path that does not exist does
            // nothing.
            if(f.isDirectory()){
                FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(pathRoi);
                if(folder!=null){
                    // Base path string that child names are joined to with "/" during recursion.
                    String folderPath = folder.getAnyFolderPath();
                    importRecursiveFileStructure(f,folder,folderPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void importFile(String pathOnDisk, String pathRoi)throws Exception{
        try {
            File f = new File(pathOnDisk);
            // Only a regular file is imported; a directory or a path that does not exist does
            // nothing.
            if(f.isFile()){
                FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(pathRoi);
                if(folder!=null){
                    createFileObject(f, folder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /*
        Create subfolders and file objects recursively, skipping CVS folders
     */
    private void importRecursiveFileStructure(File f, FolderObjectClientBean folder, String folderPath)throws Exception{

        // listFiles returns null when f is not a readable directory, which is why the loop is
        // guarded.
        File[] files = f.listFiles();
        
        RoiFileSystem rfs = new RoiFileSystem(this.sessionController);
        if(files!=null){
            for (int i = 0, len = files.length; i < len; i++) {
                // Entries named CVS in any letter case are skipped at every level, whether they
                // are folders or files.
                if(!files[i].getName().equalsIgnoreCase("CVS")){
                    System.err.println("create: " + folderPath + "/" + files[i].getName());
                    if(files[i].isDirectory()){
                        //create folder
                        FolderObjectClientBean focb = rfs.createFullpath(folderPath + "/" + files[i].getName());
                        // The child folder and its extended path are passed down, so nested
                        // entries land inside it; e.g. folderPath "/root" and subdirectory "docs"
                        // give "/root/docs".
                        importRecursiveFileStructure(files[i], focb,folderPath + "/" + files[i].getName());
                    }
                    else{
                        //create fileobject

                        createFileObject(files[i],folder);
                    }
                }
            }
        }
    }

    private FileObjectClientBean createFileObject(File f, FolderObjectClientBean folder)throws Exception{
        FileObjectClientBean focb = null;

        GlobalObjectClientBean updateObject  = null;
        try{
            // A failed lookup is treated like a missing object: updateObject stays null and a new
            // file object is created.
            updateObject = this.sessionController.findGlobalObjectByPath(folder,f.getName());
        }
        catch(Exception e1){}

        FileObjectSessionFacade fileSF = new FileObjectSessionFacade(this.sessionController);
        if(updateObject!=null){
            // Binding the found object to the facade makes the later update() replace that
            // object's content instead of adding a second one.
            fileSF.setGlobalObject(updateObject);
        }
        fileSF.setWithTransaction(true);
        fileSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, f.getName());
        fileSF.setDestinationFolder(folder);
        // The stream must stay open until create() or update() has returned; it is closed
        // afterwards.
        java.io.FileInputStream fis = new java.io.FileInputStream(f);
        fileSF.setContentStream(fis);
        if(updateObject!=null){
            focb = (FileObjectClientBean) fileSF.update();
        }
        else{
            focb = (FileObjectClientBean) fileSF.create();
        }
        fis.close();
        return focb;
    }
}
