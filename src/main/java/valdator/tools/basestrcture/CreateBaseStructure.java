/*
 * Converts a text description of a folder hierarchy into an XML object list of folders, ACLs,
 * directory groups and group memberships. convert copies every input line into a leading XML
 * comment, then findStartPath consumes lines up to the first one beginning with "/" as the root,
 * and parseLine turns each later "/" line into XML. For each line, makeAclXML and makeGroupXml
 * emit the ACL and its groups under the administration offsets, and createAllFoldersFromPath emits
 * the data folders. The maps generatedAcls and generatedGroups carry each path's ACL name and
 * groups to its child lines, so a parent line must come before its children. Memberships are
 * collected in updateGroups and written once at the end, and the buffer reaches the output file
 * only if nothing throws.
 */
package valdator.tools.basestrcture;

import valdator.commons.string.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CreateBaseStructure
{
    private String inFile = null;
    private String outFile = null;
    private StringBuffer xml = new StringBuffer();
    /**
     * Keys are absolute paths (start path plus line path) and values are alias chains without the
     * ACL prefix; the start path maps to "" so its direct children get only their own alias, and
     * ParentAcl lines store their given name under the trimmed line as written. generatedGroups
     * likewise maps each path to the Vector of group names made for it, which child lines use for
     * the "+" rule.
     */
    private Hashtable generatedAcls = new Hashtable(); // contains all created
                                                     // acls with his path
    private Hashtable generatedGroups = new Hashtable(); // contains all created
                                                       // groups from an acl
                                                       // path
    private String startPath = null;
    private StringUtils su = new StringUtils();
    /**
     * Roots under which makeAclXML and makeGroupXml mirror each line's folder path to hold the ACL
     * and group objects.
     */
    private String adminAclOffset = "/valdator/roi/Administration/Role";
    private String adminGroupOffset = "/valdator/roi/Administration/Group";
    /**
     * Prefixes: alias chain "S_E" with extend "X" gives ACL "ACL_S_E_X", while its groups start
     * from "GRP_S_E" plus any group extension.
     */
    private String aclBegin = "ACL";
    private String groupBegin = "GRP";
    /**
     * Records each full folder path emitted in this run, across data, ACL and group offsets, so a
     * shared ancestor folder is written once; entries are added even when doNotPrint suppresses
     * output, so a later printed line reaching that folder will not emit it. updateGroups maps a
     * group name to a Hashtable used as a set of member names.
     */
    private Hashtable createdFolders = new Hashtable(); // contains temp. all
                                                       // created folders for
                                                       // this run
    private Hashtable updateGroups = new Hashtable(); // for the different
                                                     // groups the different
                                                     // members

    public CreateBaseStructure(String inFile, String outFile)
    {
        this.inFile = inFile;
        this.outFile = outFile;
    }

    public void convert()
    {
        try
        {
            new StringUtils();
            FileInputStream fis = new FileInputStream(inFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String doNotPrint = null;
            String line = null;

            // doNotPrint is null here, so the header and the copied description are always
            // written; it matters only for values parsed per line.
            appendToXml(doNotPrint, "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n");
            appendToXml(doNotPrint, "<ObjectList>\n\n");
            appendToXml(doNotPrint, "<!--\n");
            appendToXml(doNotPrint, "<![CDATA[\n");
            appendToXml(doNotPrint, "Description\n\n");

            Vector lines = new Vector();
            // Each right-trimmed line is kept for parsing, while a copy goes into the CDATA block
            // of the XML comment so the source description travels with the output.
            while ((line = br.readLine()) != null)
            {
                line = su.strTrimRight(line, " ");
                lines.addElement(line);
                // "--" is not allowed inside an XML comment
                line = su.strReplace(line, "--", "..");
                appendToXml(doNotPrint, line + "\n");
            }
            br.close();
            appendToXml(doNotPrint, "\n");
            appendToXml(doNotPrint, "]]>\n");
            appendToXml(doNotPrint, "-->\n\n");
            // findStartPath removes the lines it consumes from the vector, so parseLine sees only
            // the lines after the root path.
            startPath = findStartPath(lines);
            parseLine(lines);

            appendToXml(doNotPrint, "</ObjectList>\n");

            // The file is opened only after all parsing has succeeded; an exception jumps to the
            // catch, so the output file is not written, yet "Conversion finished" is still
            // printed.
            FileOutputStream fos = new FileOutputStream(outFile);
            // Bytes are encoded as ISO-8859-15 to match the declaration, while the input is read
            // with the platform default charset.
            fos.write(xml.toString().getBytes("ISO-8859-15"));
            fos.close();

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
        System.out.println("Conversion finished");
    }

    /**
     * Removes lines from the front until and including the first one starting with "/", which
     * becomes the root path, registered with an empty ACL name and an empty group list. len is
     * fixed beforehand, so when no line qualifies every line is removed and null is returned.
     */
    private String findStartPath(Vector lines) throws Exception
    {
        String path = null;
        int len = lines.size();
        for (int i = 0; i < len; i++)
        {
            String line = (String) lines.elementAt(0);
            if (line.startsWith("/"))
            {
                path = line;

                generatedAcls.put(path, "");
                generatedGroups.put(path, new Vector());
                lines.removeElementAt(0);
                System.err.println("StartPath : " + path);
                break;
            }
            else
            {
                lines.removeElementAt(0);
            }
        }
        return path;
    }

    /**
     * Only lines starting with "/" are used; others are just logged, and lines with a ParentGroup
     * marker are skipped entirely. After the loop, the memberships collected from all lines are
     * written in one pass.
     */
    private void parseLine(Vector lines) throws Exception
    {
        int len = lines.size();
        for (int i = 0; i < len; i++)
        {
            String line = (String) lines.elementAt(i);
            System.err.println("Processing line: " + line);
            if (line.startsWith("/"))
            {
                String parentAcl = su.getStringFrommTrenner(line, "ParentAcl:", ":ParentAcl", 1);
                String parentGroup = su.getStringFrommTrenner(line, "ParentGroup:", ":ParentGroup", 1);
                // A ParentAcl line only registers its explicit ACL name for the path and emits
                // nothing.
                if (parentAcl != null)
                {
                    line = su.strReplace(line, "ParentAcl:" + parentAcl + ":ParentAcl", "");
                    String path = su.strTrim(line, " ");
                    generatedAcls.put(path, parentAcl);
                }
                else if (parentGroup == null)
                {
                    // Each marker is extracted and then cut from the line, so after trimming only
                    // the bare relative path remains, e.g. "/Sales/East <F> [E]" leaves
                    // "/Sales/East".
                    String systemflags = su.getStringFrommTrenner(line, "<", ">", 1);
                    if (systemflags != null)
                        line = su.strReplace(line, "<" + systemflags + ">", "");
                    String groupInfo = su.getStringFrommTrenner(line, "(", ")", 1);
                    if (groupInfo != null)
                        line = su.strReplace(line, "(" + groupInfo + ")", "");
                    String alias = su.getStringFrommTrenner(line, "[", "]", 1);
                    if (alias != null)
                        line = su.strReplace(line, "[" + alias + "]", "");
                    String extend = su.getStringFrommTrenner(line, "{", "}", 1);
                    if (extend != null)
                        line = su.strReplace(line, "{" + extend + "}", "");
                    String doNotPrint = su.getStringFrommTrenner(line, "doNotPrint:", ":doNotPrint", 1);
                    if (doNotPrint != null)
                        line = su.strReplace(line, "doNotPrint:" + doNotPrint + ":doNotPrint", "");

                    System.err.println("alias = " + alias + ", extend = " + extend);
                    line = su.strTrim(line, " ");
                    // Example: with start path "/root" and line "/Sales/East" aliased "E", parent
                    // "/root/Sales" must already be registered, say as "S", giving chain "S_E",
                    // group base "GRP_S_E" and ACL "ACL_S_E"; an unseen parent yields null,
                    // length() throws and the conversion aborts.
                    String path = startPath + line;
                    String parent = path.substring(0, path.lastIndexOf("/"));
                    String aclName = (String) generatedAcls.get(parent);
                    Vector parentGroups = (Vector) generatedGroups.get(parent);
                    // The "_" separator is left out when the parent chain is empty, as for
                    // children of the start path.
                    aclName = aclName + (aclName.length() > 0 ? "_" : "") + alias;
                    // The chain is stored before extend and the prefix are added, so children
                    // inherit only the alias chain.
                    generatedAcls.put(path, aclName);
                    String groupName = groupBegin + "_" + aclName;
                    if (extend != null)
                        aclName = aclName + "_" + extend;
                    aclName = aclBegin + "_" + aclName;
                    makeAclXML(aclName, adminAclOffset, line, doNotPrint);
                    // The returned group names become this path's list for the "+" rule of its
                    // child lines.
                    Vector groups = makeGroupXml(aclName, adminGroupOffset, line, groupName, groupInfo, parentGroups, doNotPrint);
                    generatedGroups.put(path, groups);
                    // Data folders mirror the line path under the start path; only the deepest
                    // folder can get the ACL, and systemflags go on every folder newly emitted in
                    // the chain.
                    createAllFoldersFromPath(aclName, startPath, line, systemflags, doNotPrint);
                    System.err.println(path + ", " + aclName);
                }
            }
        }
        updateAllGroupMembers(null);
    }

    /**
     * Any non-null doNotPrint value suppresses the text, while callers still update their maps and
     * folder records.
     */
    private void appendToXml(String doNotPrint, String str)
    {
        if (doNotPrint == null)
            xml.append(str);
    }

    /**
     * groupInfo holds bracketed chunks, each "extension:members:memberFrom:permBundle", read one
     * by one until none is left (at most 999). Example: chunk "[R:u1;u2:+:Read]" with groupName
     * "GRP_S" makes "GRP_S_R", queues u1 and u2 as its members, adds it to every parent group and
     * grants it bundle "Read" on aclName. Returns the names created, or an empty Vector when
     * groupInfo is null or empty.
     */
    private Vector makeGroupXml(String aclName, String adminGroupOffset, String path, String groupName, String groupInfo, Vector parentGroups, String doNotPrint) throws Exception
    {
        Vector groups = new Vector();
        if (groupInfo == null || groupInfo.length() <= 0)
            return groups;
        String myOffset = null;

        for (int i = 1; i < 1000; i++)
        {
            String info = su.getStringFrommTrenner(groupInfo, "[", "]", i);
            if (info == null)
                break;
            // Group folders are emitted once, before the first group, and myOffset is reused as
            // the folder for all of the line's groups.
            if (i == 1)
            {
                // create folders
                myOffset = createAllFoldersFromPath(null, adminGroupOffset, path, null, doNotPrint);
            }
            String extension = su.strTrim(su.getStringFromPos(info, ":", 1));
            String members = su.strTrim(su.getStringFromPos(info, ":", 2));
            String memberFrom = su.strTrim(su.getStringFromPos(info, ":", 3));
            String permBundle = su.strTrim(su.getStringFromPos(info, ":", 4));
            String myGroupName = groupName;
            if (extension != null && extension.length() > 0)
            {
                myGroupName = myGroupName + "_" + extension;
            }
            appendToXml(doNotPrint, "  <DirectoryGroupObject>\n");
            appendToXml(doNotPrint, "    <Name>" + myGroupName + "</Name>\n");
            appendToXml(doNotPrint, "\t  <AddToFolder>" + myOffset + "</AddToFolder>\n");
            appendToXml(doNotPrint, "    <NoErrorIfExist/>\n");
            appendToXml(doNotPrint, "  </DirectoryGroupObject>\n\n");
            // memberFrom names groups that this group joins, so the roles swap: the named group is
            // the container and myGroupName the member; "+" expands to each group of the parent
            // path, and to nothing when the parent has none.
            if (memberFrom != null && memberFrom.length() > 0)
            {
                for (int k = 1; k < 1000; k++)
                {
                    String myMemberFrom = su.strTrim(su.getStringFromPos(memberFrom, ";", k));
                    if (myMemberFrom == null)
                        break;
                    if (myMemberFrom.equals("+"))
                    {
                        int pLen = parentGroups == null ? 0 : parentGroups.size();
                        if (pLen > 0)
                        {
                            for (int x = 0; x < pLen; x++)
                            {
                                myMemberFrom = (String) parentGroups.elementAt(x);
                                addMemberToGroup(myMemberFrom, myGroupName);
                            }
                        }
                    }
                    else
                        addMemberToGroup(myMemberFrom, myGroupName);
                }
            }
            // The permission bundle is attached as an ACE on the line's ACL, which makeAclXML has
            // already emitted in parseLine.
            if (permBundle != null && permBundle.length() > 0)
            {
                appendToXml(doNotPrint, "  <CustomAclObject>\n");
                appendToXml(doNotPrint, "    <Update RefType=\"Name\" ClassName=\"CustomAclObject\">" + aclName + "</Update>\n");
                appendToXml(doNotPrint, "\t  <ACEs>\n");
                appendToXml(doNotPrint, "      <AccessControlEntryObject>\n");
                appendToXml(doNotPrint, "        <Grantee RefType=\"Name\" ClassName=\"DirectoryGroupObject\">" + myGroupName + "</Grantee>\n");
                appendToXml(doNotPrint, "        <Granted>true</Granted>\n");
                appendToXml(doNotPrint, "    \t  <Acl RefType=\"Name\" ClassName=\"CustomAclObject\">" + aclName + "</Acl>\n");
                appendToXml(doNotPrint, "        <PermissionBundleObjects>\n");
                appendToXml(doNotPrint, "          <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">" + permBundle + "</ArrayElement>\n");
                appendToXml(doNotPrint, "        </PermissionBundleObjects>\n");
                appendToXml(doNotPrint, "      </AccessControlEntryObject>\n");
                appendToXml(doNotPrint, "\t  </ACEs>\n");
                appendToXml(doNotPrint, "    <NoErrorIfExist/>\n");
                appendToXml(doNotPrint, "  </CustomAclObject>\n\n");
            }
            // Members are only queued here; the member lists are written later by
            // updateAllGroupMembers.
            if (members != null && members.length() > 0)
            {
                for (int k = 1; k < 1000; k++)
                {
                    String myMember = su.strTrim(su.getStringFromPos(members, ";", k));
                    if (myMember == null)
                        break;
                    fillUpdateGroupMembers(myGroupName, myMember);
                }
            }
            groups.addElement(myGroupName);
        }
        return groups;
    }

    /**
     * Writes one update per collected group, listing its members; Hashtable enumeration order is
     * unspecified, so groups and members do not follow input order. parseLine passes null, so
     * nothing here is suppressed.
     */
    private void updateAllGroupMembers(String doNotPrint) throws Exception
    {
        Enumeration enumG = updateGroups.keys();
        while (enumG.hasMoreElements())
        {
            String myGroupName = (String) enumG.nextElement();
            Hashtable hMembers = (Hashtable) updateGroups.get(myGroupName);
            appendToXml(doNotPrint, "  <DirectoryGroupObject>\n");
            appendToXml(doNotPrint, "    <Update RefType=\"Name\" ClassName=\"DirectoryGroupObject\">" + myGroupName + "</Update>\n");
            appendToXml(doNotPrint, "\t  <Members>\n");
            Enumeration enumM = hMembers.keys();
            while (enumM.hasMoreElements())
            {
                String myMember = (String) enumM.nextElement();
                appendToXml(doNotPrint, "      <Ref RefType=\"Name\" ClassName=\"DirectoryObject\">" + myMember + "</Ref>\n");
            }
            appendToXml(doNotPrint, "\t  </Members>\n");
            appendToXml(doNotPrint, "    <NoErrorIfExist/>\n");
            appendToXml(doNotPrint, "  </DirectoryGroupObject>\n\n");
        }
    }

    /**
     * Creates a group's member set on first use; a repeated member is stored once, so duplicates
     * across lines collapse.
     */
    private void fillUpdateGroupMembers(String myGroupName, String memberName) throws Exception
    {
        Hashtable hMembers = new Hashtable();
        if (updateGroups.containsKey(myGroupName))
            hMembers = (Hashtable) updateGroups.get(myGroupName);
        else
            updateGroups.put(myGroupName, hMembers);

        if (!hMembers.containsKey(memberName))
        {
            hMembers.put(memberName, "");
        }
    }

    /**
     * The first argument is the containing group and the second the member being added.
     */
    private void addMemberToGroup(String groupName, String memberName) throws Exception
    {
        fillUpdateGroupMembers(groupName, memberName);

    }

    /**
     * Emits the ACL folders under the ACL offset and places the CustomAclObject in the deepest
     * one, e.g. ".../Role/Sales/East".
     */
    private void makeAclXML(String aclName, String aclOffsetPath, String aclPath, String doNotPrint) throws Exception
    {
        String offset = createAllFoldersFromPath(null, aclOffsetPath, aclPath, null, doNotPrint); // create
                                                                                                   // folders
        appendToXml(doNotPrint, "  <CustomAclObject>\n");
        appendToXml(doNotPrint, "    <Name>" + aclName + "</Name>\n");
        appendToXml(doNotPrint, "\t  <AddToFolder>" + offset + "</AddToFolder>\n");
        appendToXml(doNotPrint, "    <NoErrorIfExist/>\n");
        appendToXml(doNotPrint, "  </CustomAclObject>\n\n");
    }

    /**
     * Extends offsetPath one segment at a time and emits a FolderObject for each segment not yet
     * in createdFolders; count reaches 0 on the last segment, the only one that may get the ACL.
     * For offset "/x" and path "/Sales/East" it emits Sales in "/x" and East in "/x/Sales", then
     * returns "/x/Sales/East". If the last folder was already emitted, its ACL is not written
     * either.
     */
    private String createAllFoldersFromPath(String aclName, String offsetPath, String path, String systemflag, String doNotPrint) throws Exception
    {
        StringTokenizer sz = new StringTokenizer(path, "/");
        int count = sz.countTokens();
        while (sz.hasMoreTokens())
        {
            count--;
            String name = sz.nextToken();
            String createFolder = offsetPath + "/" + name;
            if (!createdFolders.containsKey(createFolder))
            {
                appendToXml(doNotPrint, "  <FolderObject>\n");
                appendToXml(doNotPrint, "    <Name>" + name + "</Name>\n");
                if (systemflag != null && systemflag.length() > 0)
                {
                    appendToXml(doNotPrint, "    <SystemFlags>" + systemflag + "</SystemFlags>\n");
                }
                if (aclName != null && count == 0)
                {
                    appendToXml(doNotPrint, "    <Acl ");
                    appendToXml(doNotPrint, "RefType=\"Name\" ClassName=\"AccessControlListObject\">");
                    appendToXml(doNotPrint, aclName);
                    appendToXml(doNotPrint, "</Acl>\n");
                }
                appendToXml(doNotPrint, "    <AddToFolder>" + offsetPath + "</AddToFolder>\n");
                appendToXml(doNotPrint, "    <NoErrorIfExist/>\n");
                appendToXml(doNotPrint, "  </FolderObject>\n\n");
                createdFolders.put(createFolder, "");
            }
            offsetPath = offsetPath + "/" + name;
        }
        return offsetPath;
    }

    /**
     * Needs exactly the input and output file names; otherwise it prints usage and does nothing.
     */
    public static void main(String[] args)
    {
        if (args.length != 2)
        {
            System.out.println("CreateBaseStructure inputfile outputfile");
        }
        else
        {
            CreateBaseStructure createBaseStructure = new CreateBaseStructure(args[0], args[1]);
            createBaseStructure.convert();
        }
    }

}
