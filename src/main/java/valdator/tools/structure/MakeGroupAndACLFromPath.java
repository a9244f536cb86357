/*
 * Turns a directory tree into two XML import files, named by appending -Struktur.xml and
 * -GRPAndACL.xml to the output argument. Each directory gets a hyphen-joined name built from the
 * escaped names on its path: root X with subdirectory a becomes X-a, and that name keys every
 * SavePoint, group and ACL for the directory. createXML drives fixed passes in order: folder trees
 * through listFolderRec, per-right member groups through listFolderGroupRec, folder groups through
 * listFolderACLGroupRec and ACLs through listFolderACLRec. In the second file, this order makes
 * each SavePoint or group name appear before anything refers to it.
 */
package valdator.tools.structure;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.lang.StringEscapeUtils;

public class MakeGroupAndACLFromPath {
	/**
	 * Root directory to walk; its own name is the first part of every derived name.
	 */
	private String startPath;
	/**
	 * A path prefix, not a directory: the two outputs are this string plus -Struktur.xml and plus
	 * -GRPAndACL.xml.
	 */
	private String outputfile;
	/**
	 * Comma-separated rights such as READ,ALL,NOT; each entry becomes a group-name suffix.
	 */
	private String accessRights;
	
	public static void main(String [ ] args) {
		try {
			// Example: c:\structure c:\out READ,ALL,NOT writes c:\out-Struktur.xml and
			// c:\out-GRPAndACL.xml.
			if (args.length == 3) {
				MakeGroupAndACLFromPath mgaafp = new MakeGroupAndACLFromPath(args[0], args[1], args[2]);
				mgaafp.createXML();
			} else {
				System.out.println("Wrong parameters:");
				System.out.println("MakeGroupAndACLFromPath source-directory-structure output-directory access-rights [READ,PROTECTED,WRITE,ALL,NOT] (in this order)");
				System.out.println("");
				System.out.println("Example: MakeGroupAndACLFromPath c:\\structure c:\\outputdir READ,ALL,NOT");
				System.out.println("Creates an XML for given structure with a group for READ-, ALL- and NO-Access Rights");
			}
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public MakeGroupAndACLFromPath(String startPath, String outputfile, String accessRights) throws Exception {
		this.startPath = startPath;
		this.outputfile = outputfile;
		this.accessRights = accessRights;
	}
	
	/**
	 * Callers pass a non-null array, and the loop returns true at the first directory found. A
	 * directory holding only files therefore counts as a leaf in the group and ACL passes.
	 */
	private static boolean hasSubdir(File [] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory()) return true;
		}
		return false;
	}
	
	public void createXML() throws Exception {
		// accessRights is not checked here; a null value fails later at split, after the structure
		// file is already complete.
		if (startPath != null && outputfile != null) {
			String outStrukturXML = outputfile + "-Struktur.xml";
			String outGRPACLXML = outputfile + "-GRPAndACL.xml";
			
			File foutStrukturXML = new File(outStrukturXML);
			foutStrukturXML.createNewFile();
			FileOutputStream fos = new FileOutputStream(foutStrukturXML);
			
			fos.write("<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n<ObjectList>\n\n".getBytes());
			
			String extRefType = ".folder";
			
			// Anchor folder with SavePoint ${.folder}; the root folder's AddToFolder resolves to
			// it because listFolderRec is started with an empty lastName.
			fos.write(("  <FolderObject SavePoint=\"${"+extRefType+"}\">\n" +
					       "    <Update>./</Update>\n" +
					       "  </FolderObject>\n\n").getBytes());
			
			File start = new File(startPath);
			// Every pass escapes names the same way, so the derived keys match from one pass to
			// the next.
			String name = StringEscapeUtils.escapeXml(start.getName());
			// withACL is true only in this pass, so only the structure file's folders name
			// ACL_<name>; those ACLs are written into the second file.
			listFolderRec(start,name,name,"  ", "",extRefType,fos,true);
			
			fos.write("</ObjectList>\n".getBytes());
			fos.close();
			
			// ACL AND GROUPS -------------------------------------------------------------------------
			
			File foutGRPACLXML = new File(outGRPACLXML);
			foutGRPACLXML.createNewFile();
			FileOutputStream fosag = new FileOutputStream(foutGRPACLXML);
			
			fosag.write("<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n<ObjectList>\n\n".getBytes());
			
			// FOLDER ROLES
			extRefType = ".acl";			
			// Anchor under the Role folder; the copy of the tree below hangs off it, and each ACL
			// is later added to its directory's ${name.acl} folder.
			fosag.write(("  <FolderObject SavePoint=\"${"+extRefType+"}\">\n" +
					          "    <Update>/valdator/roi/Administration/Role</Update>\n" +
					          "  </FolderObject>\n\n").getBytes());
			start = new File(startPath);
			name = StringEscapeUtils.escapeXml(start.getName());
			listFolderRec(start,name,name,"  ", "",extRefType,fosag,false);
			
			
			// FOLDER GROUPS
			extRefType = ".grp";			
			// The same tree again under the Group folder, giving the ${name.grp} folders that the
			// folder groups are added to.
			fosag.write(("  <FolderObject SavePoint=\"${"+extRefType+"}\">\n" +
					           "    <Update>/valdator/roi/Administration/Group</Update>\n" +
					           "  </FolderObject>\n\n").getBytes());
			start = new File(startPath);
			name = StringEscapeUtils.escapeXml(start.getName());
			listFolderRec(start,name,name,"  ", "",extRefType,fosag,false);
			
			// FOLDER GROUPS (Member)
			extRefType = ".grpmember";		
			fosag.write(("  <FolderObject SavePoint=\"${"+extRefType+"}\">\n" +
					           "    <Update>/valdator/roi/Administration/Group</Update>\n" +
					           "  </FolderObject>\n\n").getBytes());
			start = new File(startPath);
			// The member tree's root is renamed, so its folders are keyed X - MEMBER-GRP, X -
			// MEMBER-GRP-a and so on, separate from the .grp keys.
			name = StringEscapeUtils.escapeXml(start.getName())+" - MEMBER-GRP";
			listFolderRec(start,name,name,"  ", "",extRefType,fosag,false);
			
			extRefType = ".grpmember";	
			start = new File(startPath);
			String savePointName = StringEscapeUtils.escapeXml(start.getName())+" - MEMBER-GRP";
			name = StringEscapeUtils.escapeXml(start.getName());
			// split keeps entries exactly as given, so case and any surrounding spaces end up in
			// group names; READ,ALL,NOT gives three suffixes.
			String acrights[] = accessRights.split(",");
			// Member groups are named by the plain path name but placed in the renamed member
			// folders, so savePointName and name walk the tree side by side.
			listFolderGroupRec(start,acrights,savePointName,name,"  ",extRefType,fosag);
			
			// Groups
			extRefType = ".grp";			
			start = new File(startPath);
			name = StringEscapeUtils.escapeXml(start.getName());
			// v holds the path names from the root to the current directory; seeding it with the
			// root makes every leaf group include the root's member group.
			ArrayList v = new ArrayList();
			v.add(name);
			// A fresh table for each pass records the names already written, so each group, and
			// later each ACL, is emitted only once.
			Hashtable hash = new Hashtable();
			listFolderACLGroupRec(start,acrights,name,name,"  ",extRefType,fosag,v,hash);
			
			// ACLs
			extRefType = ".acl";					
			start = new File(startPath);
			name = StringEscapeUtils.escapeXml(start.getName());
			v = new ArrayList();
			v.add(name);
			hash = new Hashtable();
			// Runs after the group pass because each ACL entry names, by SavePoint, a GRP_ group
			// written there.
			listFolderACLRec(start,acrights,name,name,"  ",extRefType,fosag,v,hash);
			
	
			fosag.write("</ObjectList>\n".getBytes());
			fosag.close();
		} else {
			System.err.println("Parameter falsch");
		}
	}
	
	
	/**
	 * An entry that is not a directory, or a directory with no subdirectories, gets an ACL with one entry
	 * per right. A directory with subdirectories gets a fixed ACL granting READ to GRP_<name>_READ and
	 * denying ALL to GRP_<name>_NOT. This ACL is written after its children and only if a
	 * subdirectory exists.
	 */
	public void listFolderACLRec(File start,String []acrights,String fileName, String name, String offset, String extRefType, FileOutputStream fos,ArrayList v,Hashtable hash) throws Exception {
		// A null listing, an empty directory or one holding only files takes the leaf branch;
		// listFolderACLGroupRec uses the same test, so the groups each ACL names are the ones
		// written there.
		File [] list = start.listFiles();
		if (list != null && list.length > 0 && hasSubdir(list)) {
			int len = list.length;
			for(int i=0;i<len; i++) {
				File f = list[i];
				if (f.isDirectory()) {
					ArrayList vv = new ArrayList();
					for (int c = 0; c < v.size(); c++) {
						vv.add(v.get(c));
					}
					vv.add(name+"-"+f.getName());
					// Children are handled first, so a subtree's ACLs come before its parent's in
					// the file.
					listFolderACLRec(f,acrights,f.getName(),name+"-"+StringEscapeUtils.escapeXml(f.getName()),offset+"  ",extRefType,fos,vv,hash);
					String aclName = "ACL_"+name; 
					
					// This check sits inside the per-child loop; without it, a directory with
					// several subdirectories would get one ACL per subdirectory.
					if (!hash.containsKey(aclName)) {
						hash.put(aclName,aclName);
					//Start: Erzeuge Acl
					fos.write((offset+"<CustomAclObject SavePoint=\"${"+aclName+"}\">\n" +
							
							  offset+"  <Name>"+aclName+"</Name>\n"+
							  offset+"  <Description></Description>\n"+
							  offset+"  <ACEs>\n"+
							  offset+"    <AccessControlEntryObject>\n" +
							  offset+"      <Grantee RefType=\"SavePoint\">${GRP_"+name+"_READ}</Grantee>\n" +
							  offset+"      <Granted>true</Granted>\n" +
							  offset+"      <Acl RefType=\"SavePoint\">${"+aclName+"}</Acl>\n"+
							  
							  offset+"      <PermissionBundleObjects>\n"+
							  offset+"        <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">AG_PB_READ</ArrayElement>\n"+
							  offset+"      </PermissionBundleObjects>\n"+
							  offset+"    </AccessControlEntryObject>\n" +
							  
							  offset+"    <AccessControlEntryObject>\n" +
							  offset+"      <Grantee RefType=\"SavePoint\">${GRP_"+name+"_NOT}</Grantee>\n" +
							  offset+"      <Granted>false</Granted>\n" +
							  offset+"      <Acl RefType=\"SavePoint\">${"+aclName+"}</Acl>\n"+
					  
							  offset+"      <PermissionBundleObjects>\n"+
							  offset+"        <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">AG_PB_ALL</ArrayElement>\n"+
							  offset+"      </PermissionBundleObjects>\n"+
							  offset+"    </AccessControlEntryObject>\n" +
							  
							  offset+"  </ACEs>\n"+					
							  offset+"  <AddToFolder RefType=\"SavePoint\">${"+name+extRefType+"}</AddToFolder>\n"+
							  offset+"</CustomAclObject>\n").getBytes());		
					//End: Erzeuge Acl
					}
				}
			}
		} else {
			System.out.println("End of leaf: "+start.getAbsolutePath()+"; name = '"+name+"'");
			//Start: Erzeuge Acl
			String aclName = "ACL_"+name;
			fos.write((offset+"<CustomAclObject SavePoint=\"${"+aclName+"}\">\n" +
					
					  offset+"  <Name>"+aclName+"</Name>\n"+
					  offset+"  <Description></Description>\n"+
					  offset+"  <ACEs>\n").getBytes());
			
			// Example: rights READ,NOT on leaf X-a give an entry for GRP_X-a_READ, granted, with
			// AG_PB_READ, and one for GRP_X-a_NOT, Granted false, with AG_PB_ALL; NOT is matched
			// ignoring case.
			int l = acrights.length;
			for (int k=0;k<l;k++) {
				fos.write((offset+"    <AccessControlEntryObject>\n" +
						   offset+"      <Grantee RefType=\"SavePoint\">${GRP_"+name+"_"+acrights[k]+"}</Grantee>\n" +
						   offset+"      <Granted>"+(acrights[k].equalsIgnoreCase("NOT")?"false":"true")+"</Granted>\n" +
						   offset+"      <Acl RefType=\"SavePoint\">${"+aclName+"}</Acl>\n"+
						   
						   offset+"      <PermissionBundleObjects>\n"+
						   offset+"        <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">AG_PB_"+(acrights[k].equalsIgnoreCase("NOT")?"ALL":acrights[k])+"</ArrayElement>\n"+
						   offset+"      </PermissionBundleObjects>\n"+
						   offset+"    </AccessControlEntryObject>\n").getBytes());	
			}			
			
			fos.write((offset+ "  </ACEs>\n"+
					  offset+ "  <AddToFolder RefType=\"SavePoint\">${"+name+extRefType+"}</AddToFolder>\n"+
					  offset+ "</CustomAclObject>\n").getBytes());
		    //End: Erzeuge Acl
		}
	}
	
	
	/**
	 * Writes the folder groups for the subtree and returns the names a parent should take as
	 * members: a leaf returns all of its GRP_<name>_<right> groups, and an inner directory returns
	 * only its GRP_<name>_READ, or nothing if that name was already written.
	 */
	public ArrayList listFolderACLGroupRec(File start,String []acrights,String fileName, String name, String offset, String extRefType, FileOutputStream fos,ArrayList v,Hashtable hash) throws Exception {
		ArrayList ret = new ArrayList();
		File [] list = start.listFiles();
		if (list != null && list.length > 0 && hasSubdir(list)) {
			int len = list.length;
			for(int i=0;i<len; i++) {
				File f = list[i];
				if (f.isDirectory()) {
					
					// An inner directory gets a NOT group whose members are the NOT member groups
					// of itself and each ancestor, taken from v; the hash stops a repeat for each
					// further subdirectory.
					String gruppenName = "GRP_"+name+"_NOT";					
					if (!hash.containsKey(gruppenName)) {
						hash.put(gruppenName,gruppenName);
						fos.write((offset+"<DirectoryGroupObject SavePoint=\"${"+gruppenName+"}\">\n" +							 
								   offset+"  <Name>"+gruppenName+"</Name>\n" +
								   offset+"  <Description></Description>\n" +
								   offset+"  <Members>\n").getBytes());
						
						int lenvR = v.size();
						for (int iv = 0; iv < lenvR; iv++) {
							gruppenName = (String)v.get(iv);
							fos.write(((offset+"    <Ref  RefType=\"Name\" ClassName=\"DirectoryGroupObject\">GRP_Member_"+gruppenName+"_NOT</Ref>\n")).getBytes());
						}
												
						fos.write((offset+"  </Members>\n" +
								   offset+"  <AddToFolder RefType=\"SavePoint\">${"+name+extRefType+"}</AddToFolder>\n" +
								   offset+"</DirectoryGroupObject>\n").getBytes());
					}
					
					ArrayList vv = new ArrayList();
					for (int c = 0; c < v.size(); c++) {
						vv.add(v.get(c));
					}
					// The child's path name is appended to a copy, so siblings never see each
					// other's entries.
					vv.add(name+"-"+StringEscapeUtils.escapeXml(f.getName()));
					ArrayList vRet = listFolderACLGroupRec(f,acrights,f.getName(),name+"-"+StringEscapeUtils.escapeXml(f.getName()),offset+"  ",extRefType,fos,vv,hash);
					for (int x=0;x<vRet.size();x++) {						
						ret.add(vRet.get(x));
					}
					
					
				}
			}
			// ret is copied out and restarted, so only this directory's READ group is passed
			// upward.
			ArrayList vRet = new ArrayList();			
			for (int x=0;x<ret.size();x++) {			
				vRet.add(ret.get(x));		
			}
			ret = new ArrayList();
			// Inner directories get only READ and NOT groups, whatever rights were given.
			String gruppenName = "GRP_"+name+"_READ";
			
			if (!hash.containsKey(gruppenName)) {
				hash.put(gruppenName,gruppenName);
				ret.add(gruppenName);		
				
				fos.write((offset+"<DirectoryGroupObject SavePoint=\"${"+gruppenName+"}\">\n" +							 
						   offset+"  <Name>"+gruppenName+"</Name>\n" +
						   offset+"  <Description></Description>\n" +
						   offset+"  <Members>\n").getBytes());
				
				int lenv = vRet.size();				
				for (int iv=0;iv<lenv;iv++) {
					gruppenName = (String)vRet.get(iv);
					// Children's NOT groups are left out, so a READ group gathers every other
					// right of its leaf children and the READ groups of its inner children.
					// Example: leaf X-a with READ,ALL,NOT gives X's READ group the members
					// GRP_X-a_READ and GRP_X-a_ALL.
					if (!gruppenName.toUpperCase().endsWith("_NOT")) {
					
					fos.write((offset+"    <Ref  RefType=\"Name\" ClassName=\"DirectoryGroupObject\">"+gruppenName+"</Ref>\n").getBytes());
					}
				}
				
				fos.write((offset+"  </Members>\n" +
						   offset+"  <AddToFolder RefType=\"SavePoint\">${"+name+extRefType+"}</AddToFolder>\n" +
						   offset+"</DirectoryGroupObject>\n").getBytes());	
			}
			
			
			
		} else {
			System.out.println("End of leaf: "+start.getAbsolutePath()+"; name = '"+name+"'");
			int l = acrights.length;
			for (int k=0;k<l;k++) {
				// A leaf gets one group per right, and each group's members are
				// GRP_Member_<p>_<right> for every path name p in v, that is the leaf and all its
				// ancestors; leaf X-a with READ gets GRP_Member_X_READ and GRP_Member_X-a_READ.
				String gruppenName = "GRP_"+name+"_"+acrights[k];
				ret.add(gruppenName);				
				fos.write((offset+"<DirectoryGroupObject SavePoint=\"${GRP_"+name+"_"+acrights[k]+"}\">\n" +							 
						   offset+"  <Name>GRP_"+name+"_"+acrights[k]+"</Name>\n" +
						   offset+"  <Description></Description>\n" +
						   offset+"  <Members>\n").getBytes());
				
				int lenv = v.size();				
				for(int i=0;i<lenv;i++) {
					fos.write((offset+"    <Ref  RefType=\"Name\" ClassName=\"DirectoryGroupObject\">GRP_Member_"+(String)v.get(i)+"_"+acrights[k]+"</Ref>\n").getBytes());
				}
				
				fos.write((offset+"  </Members>\n" +
						   offset+"  <AddToFolder RefType=\"SavePoint\">${"+name+extRefType+"}</AddToFolder>\n" +
							offset+"</DirectoryGroupObject>\n").getBytes());				
			}
		}
		return ret;
	}	
	
	
	/**
	 * Writes GRP_Member_<name>_<right> in pre-order for every directory, inner or leaf, and for
	 * every right, with no members; savePointName tracks the matching member folder, so X/a gives
	 * GRP_Member_X-a_READ in ${X - MEMBER-GRP-a.grpmember}.
	 */
	public void listFolderGroupRec(File start,String []acrights,String savePointName, String name, String offset, String extRefType, FileOutputStream fos) throws Exception {
		System.err.println("Found directory: "+start.getAbsolutePath()+"; Name = '"+name+"'");
		
		int l = acrights.length;
		for (int k=0;k<l;k++) {
			fos.write((offset+"<DirectoryGroupObject SavePoint=\"${GRP_Member_"+name+"_"+acrights[k]+"}\">\n" +
					    offset+"  <Name>GRP_Member_"+name+"_"+acrights[k]+"</Name>\n" +
					    offset+"  <Description></Description>\n" +
					    offset+"  <AddToFolder RefType=\"SavePoint\">${"+savePointName+extRefType+"}</AddToFolder>\n" +
						offset+"</DirectoryGroupObject>\n").getBytes());
		}
		File [] list = start.listFiles();
		if (list != null && list.length > 0) {
			int len = list.length;
			for(int i=0;i<len; i++) {
				File f = list[i];
				if (f.isDirectory()) {
					listFolderGroupRec(f,acrights, savePointName+"-"+StringEscapeUtils.escapeXml(f.getName()),name+"-"+StringEscapeUtils.escapeXml(f.getName()),offset+"  ",extRefType,fos);
				}
			}
		}
	}
	
	/**
	 * Writes one FolderObject per directory in pre-order, each added to its parent through
	 * lastName; root X becomes ${X.folder} inside ${.folder}, and its child a becomes
	 * ${X-a.folder} inside ${X.folder}.
	 */
	public void listFolderRec(File start,String fileName, String name, String offset, String lastName, String extRefType, FileOutputStream fos,boolean withACL) throws Exception {
		System.out.println("Found directory: "+start.getAbsolutePath()+"; Name = '"+name+"'; LASTName: '"+lastName+"'");
		// fileName is the single escaped directory name shown as Name, while name is the full path
		// key used for SavePoints.
		fos.write((offset+"<FolderObject SavePoint=\"${"+name+extRefType+"}\">\n" +
			       offset+"  <Name>"+fileName+"</Name>\n").getBytes());
		
		// Links the folder to its ACL by the name ACL_<name>, which matches the ACLs
		// listFolderACLRec writes into the second file.
		if (withACL) fos.write((offset+"  <ACL  RefType=\"Name\" ClassName=\"CustomAclObject\">"+"ACL_"+name+"</ACL>\n").getBytes());
		
		fos.write((offset+"  <Systemflags DataType=\"LONG\" >28</Systemflags>\n" +
				            offset+"  <AddToFolder RefType=\"SavePoint\">${"+lastName+extRefType+"}</AddToFolder>\n"+
				            offset+"</FolderObject>\n\n").getBytes());

		// Files are skipped and only subdirectories recurse; the extra two spaces of offset change
		// only the layout.
		File [] list = start.listFiles();
		if (list != null && list.length > 0) {
			int len = list.length;
			for(int i=0;i<len; i++) {
				File f = list[i];
				if (f.isDirectory()) {
					listFolderRec(f,StringEscapeUtils.escapeXml(f.getName()),name+"-"+StringEscapeUtils.escapeXml(f.getName()),offset+"  ",name,extRefType,fos,withACL);
				}
			}
		}
	}
}
