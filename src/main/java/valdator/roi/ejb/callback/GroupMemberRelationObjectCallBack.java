/*
 * Before a group-member relation is created, checks whether adding the member to the group would
 * form a cycle between directory groups, and fails the create if it would, unless the system
 * option turns the check off.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.DirectoryGroupCycleChecker;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

public class GroupMemberRelationObjectCallBack extends CustomRelationObjectCallBack
{
    @Override
    public void executeBeforeCreate( SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception
    {
        // The check runs when the "CheckForCycle" option is absent or equals "true" in any letter
        // case. Any other value, such as "false", skips it.
        if( def.getSystemOption( "CheckForCycle") == null 
                        || def.getSystemOption( "CheckForCycle").toString().equalsIgnoreCase( "true"))
        {
            // The left object is cast to a group and the right object to a directory object. A
            // relation of other types throws ClassCastException.
            RelationObjectClientBeanDefinition relDef = (RelationObjectClientBeanDefinition)def;
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean)relDef.getLeftObject();
            DirectoryObjectClientBean member = (DirectoryObjectClientBean)relDef.getRightObject();
            
            DirectoryGroupCycleChecker checker = new DirectoryGroupCycleChecker();
            
            // The cycle error is raised with this message key and the code 302.
            if( checker.hasCycle( group, member))
                ExceptionUtils.handleException("Cycle between groups",  
                                "valdator.roi.remote.exception.GroupCycle", 302);
        }
        
        super.executeBeforeCreate(sessionController, def);
    }
}
