package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

import java.util.Vector;

public class DirectoryGroupCycleChecker {


    /**
     * Prueft, ob die uebergebene Gruppe als Mitglied (oder Obergruppe) keine
     * Gruppe besitzt, die sie selbst oder ihr Sub-Gruppen enthaelt. Falls das
     * Mitglied eine Gruppe ist, wird rekursiv ueber alle Obergruppen geprueft,
     * ob ein Zirkelbezug entsteht.
     *
     * @param group
     * @param member Gruppe oder Benutzer
     * @return boolean Wenn ein Zirkelbezug feststeht, wird <code>true</code>
     *         ansonsten <code>false</code> zurueckgegeben
     * @throws Exception
     */
    public boolean hasCycle(DirectoryGroupObjectClientBean group, DirectoryObjectClientBean member) throws Exception {
        // Only a group member can close a cycle; for a user the result is always false.
        boolean bRet = false;
        if (member instanceof DirectoryGroupObjectClientBean) {
            // Candidates are the member itself and every group among its members. Users among the
            // members are dropped.
            DirectoryObjectClientBean allMembers [] = ((DirectoryGroupObjectClientBean) member).getAllMembers();
            Vector vAllMembers = new Vector();
            vAllMembers.addElement(member);
            if (allMembers != null) {
                int len = allMembers.length;
                for (int i = 0; i < len; i++) {
                    if (allMembers [i] instanceof DirectoryGroupObjectClientBean) {
                        vAllMembers.addElement(allMembers [i]);
                    }
                }
            }
            // A cycle exists if the group, or any parent group reached by walking upward, equals
            // one of the candidates.
            bRet = hasCycle(group, vAllMembers);
        }
        return bRet;
    }


    /**
     * Prueft, ob die uebergebene Gruppe als Mitglied (oder Obergruppe) keine
     * Gruppe besitzt, die sie selbst oder ihr eine Sub-Gruppe enthaelt.
     * Uebergeben wird ein Vector mit Directory-Objects, wobei nur der
     * Gruppenknoten wichtig ist, Rest wird ignoriert
     *
     * @param group Zu ueberpruefende Gruppe
     * @param vAllMembers uebergebene Gruppen
     * @return boolean Wenn ein Zirkelbezug feststeht, wird <code>true</code>
     *         ansonsten <code>false</code> zurueckgegeben.
     * @throws Exception
     */
    private boolean hasCycle(DirectoryGroupObjectClientBean group, Vector vAllMembers) throws Exception {
        boolean bRet = false;
        int lenV = vAllMembers.size();
        for (int j = 0; j < lenV; j++) {
            DirectoryObjectClientBean member = (DirectoryObjectClientBean) vAllMembers.elementAt(j);
            // Groups are compared by id, not by reference.
            if (member instanceof DirectoryGroupObjectClientBean
                    && member.getId().longValue() == group.getId().longValue()) {
                bRet = true;
                System.err.println("member"
                                + " (" + member.getName() + ") und group "
                                + "(" + group.getName() + ") sind GLEICH");
                break;
            }
        }
        // The candidate list stays fixed while the recursion walks up the parent groups. Since no
        // visited set is kept, it ends only if the existing parent links contain no cycle. A hit
        // in any branch stops the search.
        if (!bRet) {
            DirectoryGroupObjectClientBean[] parentGroups = group.getParentGroups();
            if (parentGroups != null) {
                int len = parentGroups.length;
                for (int i = 0; i < len; i++) {
                    DirectoryGroupObjectClientBean parentGroup = parentGroups [i];
                    bRet = hasCycle(parentGroup, vAllMembers);
                    if (bRet) {
                        break;
                    }
                }
            }
        }
        return bRet;
    }


    private boolean hasCycle_old(DirectoryGroupObjectClientBean group, Vector vAllMembers) throws Exception {
        boolean bRet = false;
        System.err.println("hasCycle Old Group : " + group.getName());
        int lenV = vAllMembers.size();
        for (int j = 0; j < lenV; j++) {
            DirectoryObjectClientBean member = (DirectoryObjectClientBean) vAllMembers.elementAt(j);
            if (member instanceof DirectoryGroupObjectClientBean) {
                if (member.getId().longValue() == group.getId().longValue()) {
                    bRet = true;
                    System.err.println("member und group sind GLEICH");
                }
                if (!bRet) {
                    DirectoryGroupObjectClientBean[] parentGroups = group.getParentGroups();
                    if (parentGroups != null) {
                        int len = parentGroups.length;
                        for (int i = 0; i < len; i++) {
                            DirectoryGroupObjectClientBean parentGroup = parentGroups [i];
                            bRet = hasCycle_old(parentGroup, vAllMembers);
                        }
                    }
                }
            }
        }
        return bRet;
    }
}
