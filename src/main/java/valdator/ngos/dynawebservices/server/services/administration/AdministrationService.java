/*
 * Serves directory administration as a web service: group membership, access control lists,
 * creating, changing and deleting users, groups and ACLs, attaching ACLs to objects, free database
 * size and user alias lookups. Each public operation passes its request bean and a new generic
 * response bean to the inherited invoke and casts the result. Each matching Impl method takes the
 * same request bean plus a web service session bean and a SessionController. The writing Impl
 * methods and getFreeDBSizeImpl open a RoiTransactionHandler, resolve referenced objects with
 * lookupObject, change them through session facades or client beans, and end the transaction; the
 * list and user data methods run without one. In every Impl method an exception is handed with the
 * response to handleException, and where a transaction is used the finally block aborts it if
 * end() was never reached.
 */
package valdator.ngos.dynawebservices.server.services.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.administration.AccessControlEntryBean;
import valdator.ngos.dynawebservices.client.beans.administration.AddToAclRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.AddToGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.CreateAclRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.CreateAclResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.CreateGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.CreateGroupResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.CreateUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.CreateUserResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.DeleteUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAclEntriesRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAliasesForUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAssociatedAclsOfDirectoryGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAssociatedAclsOfDirectoryUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAssociatedGroupsOfDirectoryObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetFreeDBSizeResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetGroupMembersRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetUserByAliasNameRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.ModifyAclRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.ModifyGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.ModifyUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.RemoveFromAclRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.RemoveFromGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.SetAclToObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.UserDataResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.sessionfacade.beans.CustomAclObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements all web service methods defined by the
 * "AdministrationService" Web Service.
 */
public class AdministrationService extends BaseItemService {
    /**
     * Adds members to a group; addToGroupImpl below takes the same request type. The cast throws
     * ClassCastException if invoke returns anything other than an AdministrationResponseBean.
     */
    public AdministrationResponseBean addToGroup(AddToGroupRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Removes members from a group; removeFromGroupImpl builds an AdministrationResponseBean that
     * carries no result data.
     */
    public AdministrationResponseBean removeFromGroup(
            RemoveFromGroupRequestBean in) throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Lists a group's members as items; getGroupMembersImpl fills an ItemsResponseBean with the
     * items and their count.
     */
    public ItemsResponseBean getGroupMembers(GetGroupMembersRequestBean in)
            throws DynaWebservicesException {
        return (ItemsResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Adds or replaces access control entries on an ACL; addToAclImpl takes the same request type.
     */
    public AdministrationResponseBean addToAcl(AddToAclRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Removes the entries of the given members from an ACL; removeFromAclImpl builds the matching
     * response.
     */
    public AdministrationResponseBean removeFromAcl(RemoveFromAclRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Reads every entry of an ACL; the cast expects a GetAclEntriesResponseBean, the type
     * getAclEntriesImpl returns.
     */
    public GetAclEntriesResponseBean getAclEntries(GetAclEntriesRequestBean in)
            throws DynaWebservicesException {
        return (GetAclEntriesResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Creates a user in a destination folder; the CreateUserResponseBean from createUserImpl
     * carries a lookup bean for the new user.
     */
    public CreateUserResponseBean createUser(CreateUserRequestBean in)
            throws DynaWebservicesException {
        return (CreateUserResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Changes an existing user's attributes and aliases; modifyUserImpl takes the same request
     * type.
     */
    public AdministrationResponseBean modifyUser(ModifyUserRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Deletes a user and hands the user's objects to an owning user; deleteUserImpl checks both
     * references before it starts.
     */
    public AdministrationResponseBean deleteUser(DeleteUserRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Creates a group; the CreateGroupResponseBean from createGroupImpl carries only the new
     * group's object id.
     */
    public CreateGroupResponseBean createGroup(CreateGroupRequestBean in)
            throws DynaWebservicesException {
        return (CreateGroupResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Renames or redescribes a group; modifyGroupImpl leaves fields the request sends empty
     * unchanged.
     */
    public AdministrationResponseBean modifyGroup(ModifyGroupRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Creates an ACL in a destination folder; createAclImpl returns the new ACL's object id.
     */
    public CreateAclResponseBean createAcl(CreateAclRequestBean in)
            throws DynaWebservicesException {
        return (CreateAclResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Renames or redescribes an ACL; modifyAclImpl follows the same pattern as modifyGroupImpl.
     */
    public AdministrationResponseBean modifyAcl(ModifyAclRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Attaches an ACL to an object, either inherited or set directly, as chosen in
     * setAclToObjectImpl.
     */
    public AdministrationResponseBean setAclToObject(SetAclToObjectRequestBean in)
            throws DynaWebservicesException {
        return (AdministrationResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Takes only the generic request bean because getFreeDBSizeImpl reads nothing from it.
     */
    public GetFreeDBSizeResponseBean getFreeDBSize(
            DynaGenericRequestBean in) throws DynaWebservicesException {
        return (GetFreeDBSizeResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Lists the groups a directory object belongs to, down to a requested depth.
     */
    public ItemsResponseBean getAssociatedGroupsOfDirectoryObject(
            GetAssociatedGroupsOfDirectoryObjectRequestBean in)
            throws DynaWebservicesException {
        return (ItemsResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Lists the ACLs associated with a directory user.
     */
    public ItemsResponseBean getAssociatedAclsOfDirectoryUser(
            GetAssociatedAclsOfDirectoryUserRequestBean in)
            throws DynaWebservicesException {
        return (ItemsResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Lists the ACLs associated with a directory group, optionally only direct ones.
     */
    public ItemsResponseBean getAssociatedAclsOfDirectoryGroup(
            GetAssociatedAclsOfDirectoryGroupRequestBean in)
            throws DynaWebservicesException {
        return (ItemsResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Returns data about the user logged in on the session; the generic request bean carries no
     * parameters for it.
     */
    public UserDataResponseBean getActualUserData(
            DynaGenericRequestBean in) throws DynaWebservicesException {
        return (UserDataResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Returns name, id and aliases of a user given by reference.
     */
    public UserDataResponseBean getAliasesForUser(
            GetAliasesForUserRequestBean in) throws DynaWebservicesException {
        return (UserDataResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    /**
     * Resolves an alias name to its user and returns that user's name, id and aliases.
     */
    public UserDataResponseBean getUserByAliasName(
            GetUserByAliasNameRequestBean in) throws DynaWebservicesException {
        return (UserDataResponseBean) super.invoke(in,
                new DynaGenericResponseBean());
    }

    //  Concrete implementations of the methods of this Web Service.
    //
    // /////////////////////////////////////////////////////////////////////////
    public AdministrationResponseBean addToGroupImpl(AddToGroupRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Created before the try so the success path and the catch share the same bean, which is
        // what the method returns.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Declared outside the try so finally can see it; it is reset to null right after end(),
        // so a non-null value in finally means end() was not reached and the transaction is
        // aborted.
        RoiTransactionHandler rth = null;

        // we have no resultlist here...

        try {
            rth = new RoiTransactionHandler();
            // Everything from the lookups to the facade update runs inside this transaction.
            rth.begin();

            DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(
                    sc);

            // The cast throws ClassCastException when the reference resolves to an object that is
            // not a group; the catch below receives it like any other error.
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) lookupObject(
                    sc, rb.getGroup());

            // A missing group is reported with message key GroupNotFound and code 301, the same
            // pair the other group methods in this class use.
            if (group == null)
                ExceptionUtils
                        .handleException(
                                "Given group was not found: " + rb.getGroup(),
                                "valdator.roi.remote.exception.GroupNotFound",
                                301);

            // The facade is switched to transaction handling and then bound to the group it will
            // change; members staged on it are written only by update().
            groupSessionFacade.setWithTransaction(true);

            groupSessionFacade.setGlobalObject(group);

            // A null members array throws NullPointerException here and reaches the catch; an
            // empty array skips the update, so the transaction ends with nothing changed.
            int len = rb.getMembers().length;
            if (len > 0) {
                // One id string per requested member, in request order; an entry stays null when
                // its lookup failed.
                String[] members = new String[len];

                for (int i = 0; i < len; i++) {
                    GlobalObjectClientBean member = null;
                    // Any failure resolving one member, including the NullPointerException when
                    // lookupObject returns null, is swallowed so the null check below reports it
                    // the same way. Example: two members where the second is unknown leave members
                    // as {"17", null}, and the second is reported with code 304.
                    try {
                        member = lookupObject(sc, rb.getMembers()[i]);
                        // Concatenation with the empty string turns the numeric id into its
                        // decimal text, e.g. 17 becomes "17", because setAddMembers takes a String
                        // array.
                        members[i] = "" + member.getId();
                    } catch (Exception e) {
                    }
                    // Reports the first unresolved member with key GroupMemberNotFound and code
                    // 304, before anything is staged on the facade.
                    if (members[i] == null)
                        ExceptionUtils
                                .handleException(
                                        "Given member was not found: "
                                                + rb.getMembers()[i],
                                        "valdator.roi.remote.exception.GroupMemberNotFound",
                                        304);
                }

                // Stages all ids at once; the group itself changes only when update() runs next.
                groupSessionFacade.setAddMembers(members);

                groupSessionFacade.update(); // add the given members to the
                                             // group
            }

            // Ends the transaction after the update; clearing rth tells the finally block there is
            // nothing to abort.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Passes the exception together with rr to the inherited handleException; the open
            // transaction is left for finally to abort.
            handleException(e, rr);
        } finally {
            // Only true when the try was left before end(); an exception from abort is swallowed
            // so it does not replace the error already handed to handleException.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean removeFromGroupImpl(
            RemoveFromGroupRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Shared by the success path and the catch, as in addToGroupImpl.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Same rule as in addToGroupImpl: non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // The group lookup, member lookups and the removal run inside this transaction.
            rth.begin();

            DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(
                    sc);

            // The cast to a group bean throws ClassCastException for a non-group reference, which
            // the catch handles.
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) lookupObject(
                    sc, rb.getGroup());

            // Missing group: key GroupNotFound, code 301.
            if (group == null)
                ExceptionUtils
                        .handleException(
                                "Given group was not found: " + rb.getGroup(),
                                "valdator.roi.remote.exception.GroupNotFound",
                                301);

            // Transaction handling is enabled before the facade is bound to the group whose
            // members it will drop.
            groupSessionFacade.setWithTransaction(true);

            groupSessionFacade.setGlobalObject(group);

            // A null array fails here with NullPointerException; an empty one skips the update and
            // only ends the transaction.
            int len = rb.getMembers().length;

            if (len > 0) {
                String[] members = new String[len];

                // Each member is resolved to its id string in request order; an unresolved one
                // leaves a null slot that is reported right after.
                for (int i = 0; i < len; i++) {
                    GlobalObjectClientBean member = null;
                    // Lookup errors and a null result are both swallowed, so they end up as the
                    // same GroupMemberNotFound report with code 304.
                    try {
                        member = lookupObject(sc, rb.getMembers()[i]);
                        members[i] = "" + member.getId();
                    } catch (Exception e) {
                    }
                    if (members[i] == null)
                        ExceptionUtils
                                .handleException(
                                        "Given member was not found: "
                                                + rb.getMembers()[i],
                                        "valdator.roi.remote.exception.GroupMemberNotFound",
                                        304);
                }

                // Stages the ids for removal; nothing changes in the group until update().
                groupSessionFacade.setRemoveMembers(members);

                groupSessionFacade.update(); // remove the given members from
                                             // the group
            }

            // Reached only when every member resolved and the update succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) {
            // The exception and rr go to handleException; finally then aborts the open
            // transaction.
            handleException(e, rr);
        } finally {
            // Abort runs only when end() was skipped; its own failure is ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public ItemsResponseBean getGroupMembersImpl(
            GetGroupMembersRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Holds the items and count on success, or whatever handleException sets on failure.
        ItemsResponseBean rr = new ItemsResponseBean();

        try {
            //fill the outgoing ValueObjects with data
            ItemBean[] itemBeans;
            // itemList and resultCount grow together, one item and one increment per member, so
            // the count always equals the number of items.
            Vector itemList = new Vector();
            int resultCount = 0;

            // No transaction is opened here because the method only reads.
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) lookupObject(
                    sc, rb.getGroup());

            // Missing group: key GroupNotFound, code 301.
            if (group == null)
                ExceptionUtils
                        .handleException(
                                "Given group was not found: " + rb.getGroup(),
                                "valdator.roi.remote.exception.GroupNotFound",
                                301);

            // Members come straight from the group bean; a null array is treated as no members.
            DirectoryObjectClientBean[] members = group.getDirectMembers();
            ItemBean itemBean = null;
            // Errors while converting members are passed to ExceptionUtils.handleException(e);
            // anything it throws lands in the outer catch.
            try {
                // With a null member array the loop is skipped and the response carries zero items
                // and a count of 0.
                if (members != null) {
                    int len = members.length;
                    // Each member is turned into an ItemBean with the attributes the request asks
                    // for; the third argument of fillItemBean is always null here.
                    for (int i = 0; i < len; i++) {
                        //fill the ValueObject with data
                        itemBean = fillItemBean(members[i],
                                rb.getRequestAttributes(), null);

                        itemList.addElement(itemBean); //add the item to the
                                                       // vector
                        resultCount++; //count the resulting objects
                    }
                }
            } catch (Exception e) {
                // Handles a conversion failure for any member; items collected so far are not
                // returned unless this call returns normally.
                ExceptionUtils.handleException(e); //in case of a unexpected
                                                   // error
            }
            // Converts the collected items in their original order into the array the response
            // carries.
            itemBeans = getItemBeans(itemList); //convert the vector of items to
                                                // an array of ItemBeans

            // return the result to the client
            rr.setResultCount(resultCount);
            // Items are set after the count, both from the same loop, so they agree.
            rr.setItems(itemBeans);
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error, including the group-not-found report, is passed with rr to
            // handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public AdministrationResponseBean addToAclImpl(AddToAclRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // The ACL lookup, the removal of old entries and the facade update run inside one
            // transaction.
            rth.begin();

            // The cast throws ClassCastException when the reference does not resolve to an ACL.
            AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) lookupObject(
                    sc, rb.getAcl());

            // Missing ACL: key AclNotFound, code 401, as in the other ACL methods here.
            if (acl == null)
                ExceptionUtils.handleException("Given ACL was not found: "
                        + rb.getAcl(),
                        "valdator.roi.remote.exception.AclNotFound",
                        401);

            // A null entry array throws NullPointerException and reaches the catch; an empty one
            // skips the facade and only ends the transaction.
            int len = rb.getAccessControlEntries().length;
            if (len > 0) {
                // The facade is created only when there are entries; it is switched to transaction
                // handling and bound to the ACL it will change.
                CustomAclObjectSessionFacade aclSessionFacade = new CustomAclObjectSessionFacade(
                        sc);

                aclSessionFacade.setWithTransaction(true);
                aclSessionFacade.setGlobalObject(acl);

                // Entries are processed in request order; each names a member reference, a mode
                // and a permission bundle.
                for (int i = 0; i < len; i++) {
                    DirectoryObjectClientBean directoryObject = null;
                    // Fetches the entry each time from the request array rather than from a copy.
                    AccessControlEntryBean aceb = rb.getAccessControlEntries()[i];

                    // The member must resolve to a directory object (user or group bean); another
                    // type fails the cast.
                    directoryObject = (DirectoryObjectClientBean) lookupObject(
                            sc, aceb.getMember());

                    // Unknown member: key AclMemberNotFound, code 404; nothing is staged on the
                    // facade for this or later entries.
                    if (directoryObject == null)
                        ExceptionUtils
                                .handleException(
                                        "Given member was not found: "
                                                + aceb.getMember(),
                                        "valdator.roi.remote.exception.AclMemberNotFound",
                                        404);

                    //先删除member在把他加回来是为了在已有member上更新权限
                    //也就是如果该member已经有了grant, 而现在要他revoke的话,
                    // 这段代码将更新为一条revoke，再不然，
                    //两条记录。
                    acl.removeAccessControlEntryObject(acl
                            .getAccessControlEntries(directoryObject));

                    // The mode is compared ignoring case, so "grant" and "GRANT" both grant, while
                    // any other value, including "revoke" or a misspelling, revokes; a null mode
                    // throws NullPointerException. The boolean passed to addGranteeOrRevokee is
                    // true for grant and false for revoke.
                    if (aceb.getMode().equalsIgnoreCase("grant"))
                        aclSessionFacade.addGranteeOrRevokee(directoryObject
                                .getId(), aceb.getPermissionBundle(), true);
                    // Grant
                    else
                        aclSessionFacade.addGranteeOrRevokee(directoryObject
                                .getId(), aceb.getPermissionBundle(), false);
                    // Revoke
                }
                // One update writes every staged grantee and revokee after the loop, whereas the
                // old entries were removed directly on the ACL bean inside the loop.
                aclSessionFacade.update();
            }
            // Reached only when every entry was processed and the update succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean removeFromAclImpl(
            RemoveFromAclRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Member lookups and entry removals run inside this transaction.
            rth.begin();

            // The cast throws ClassCastException when the reference does not resolve to an ACL.
            AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) lookupObject(
                    sc, rb.getAcl());

            // Missing ACL: key AclNotFound, code 401.
            if (acl == null)
                ExceptionUtils.handleException("Given ACL was not found: "
                        + rb.getAcl(),
                        "valdator.roi.remote.exception.AclNotFound",
                        401);

            // A null members array throws NullPointerException; an empty one leaves the ACL
            // untouched.
            int len = rb.getMembers().length;
            // Used as a set of member id strings; the value is always the empty string and only
            // the keys are read. A member named twice collapses into one key.
            Hashtable removeMembers = new Hashtable();
            if (len > 0) {
                DirectoryObjectClientBean member = null;
                // Every member is resolved before any entry is removed, so one unknown member
                // stops the call with nothing removed.
                for (int i = 0; i < len; i++) {
                    // The cast requires each member to resolve to a directory object.
                    member = (DirectoryObjectClientBean) lookupObject(sc, rb
                            .getMembers()[i]);

                    // Unknown member: key AclMemberNotFound, code 404.
                    if (member == null)
                        ExceptionUtils
                                .handleException(
                                        "Given member was not found: "
                                                + rb.getMembers()[i],
                                        "valdator.roi.remote.exception.AclMemberNotFound",
                                        404);

                    // The key is the id as decimal text, e.g. "9", matching how grantee ids are
                    // turned into keys below.
                    removeMembers.put("" + member.getId(), "");
                }

                // check which members are in the list of acl members and
                // remove their ace
                AccessControlEntryObjectClientBean[] aces = acl
                        .getAccessControlEntries();
                // len is reused for the number of entries on the ACL.
                len = aces.length;
                // Example: members resolving to ids 7 and 9 against entries whose grantees are 7,
                // 8 and 9 remove the entries for 7 and 9 and keep 8; a requested member that has
                // no entry is skipped without error.
                for (int i = 0; i < len; i++) {
                    // Compares grantee id text with the set, so each entry of a listed member is
                    // removed, whether it grants or revokes.
                    if (removeMembers.containsKey("" + aces[i].getGrantee()
                            .getId()))
                        acl.removeAccessControlEntryObject(aces[i]);
                }

            }

            // No facade update runs here; the removals were made directly on the ACL bean before
            // the transaction ends.
            rth.end();
            rth = null;
        } catch (Exception e) {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public GetAclEntriesResponseBean getAclEntriesImpl(
            GetAclEntriesRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Holds the entry array on success.
        GetAclEntriesResponseBean rr = new GetAclEntriesResponseBean();

        try {

            //fill the outgoing ValueObjects with data
            AccessControlEntryBean[] aceBeans;
            // Collects AccessControlEntryBean objects, not ItemBeans, so getItemBeans is not used
            // for the conversion below.
            Vector itemList = new Vector();
            int resultCount = 0;

            // Filled from the ACL after it has been found.
            AccessControlEntryObjectClientBean[] aces;

            // Read-only lookup outside any transaction; the cast fails for a non-ACL reference.
            AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) lookupObject(
                    sc, rb.getAcl());

            // Missing ACL: key AclNotFound, code 401.
            if (acl == null)
                ExceptionUtils.handleException("Given ACL was not found: "
                        + rb.getAcl(),
                        "valdator.roi.remote.exception.AclNotFound",
                        401);

            // The ACL's current entries, grants and revokes alike.
            aces = acl.getAccessControlEntries();

            // A null array leaves resultCount at 0, so the response carries an empty array.
            if (aces != null) {
                int len = aces.length;
                for (int i = 0; i < len; i++) {
                    // One response bean per entry, built in the order the ACL returns them.
                    AccessControlEntryBean aceBean = new AccessControlEntryBean();
                    // Only the name of the first permission bundle object is reported; an entry
                    // with no bundle objects throws ArrayIndexOutOfBoundsException, which the
                    // outer catch receives.
                    String pb = aces[i].getPermissionBundleObjects()[0]
                            .getName();
                    ObjectLookupBean member = new ObjectLookupBean();
                    // The grantee's id, name and class name are copied so the client can refer
                    // back to the member.
                    DirectoryObjectClientBean membObject = aces[i].getGrantee();
                    member.setObjectId(membObject.getId());
                    member.setName(membObject.getName());
                    member.setClassName(membObject.getClassName());

                    aceBean.setMember(member);
                    // true maps to "grant" and false to "revoke", the same words addToAclImpl
                    // accepts as modes.
                    aceBean.setMode(aces[i].getGranted() ? "grant"
                            : "revoke");
                    aceBean.setPermissionBundle(pb);

                    itemList.addElement(aceBean); //add the item to the vector
                    resultCount++; //count the resulting objects
                }
            }
            // resultCount equals the vector size, so the array is sized exactly and filled in the
            // same order.
            aceBeans = new AccessControlEntryBean[resultCount];
            for (int i = 0; i < resultCount; i++)
                aceBeans[i] = (AccessControlEntryBean) itemList.get(i);

            // return the result to the client
            rr.setAccessControlEntries(aceBeans);
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any failure, including a missing ACL, is passed with rr to handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public CreateUserResponseBean createUserImpl(CreateUserRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Carries the new user's lookup bean on success.
        CreateUserResponseBean rr = new CreateUserResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Folder lookup, user creation and alias update run inside one transaction, so a
            // failing alias update also aborts the creation.
            rth.begin();

            // The facade collects the new user's attributes; create() writes them.
            DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(
                    sc);

            // The cast throws ClassCastException when the reference is not a folder.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) lookupObject(
                    sc, rb.getDestinationFolder());

            // Missing folder: key DestinationFolderNotFound, code 103.
            if (destinationFolder == null)
                ExceptionUtils
                        .handleException(
                                "Given destination folder was not found: "
                                        + rb.getDestinationFolder(),
                                "valdator.roi.remote.exception.DestinationFolderNotFound",
                                103);

            // Transaction handling is enabled before any attribute is staged.
            userSessionFacade.setWithTransaction(true);

            // Folder, user name and password are set unconditionally, whatever the request holds.
            userSessionFacade.setDestinationFolder(destinationFolder);
            userSessionFacade.setUserName(rb.getUserName());
            userSessionFacade.setPassWord(rb.getPassWord());

            // Stays null when the request has no addresses, so the facade's addresses are left
            // unset.
            String[] mails = null;
            if (!isEmpty(rb.getEMailAddresses())) {
                // Splits on semicolons and commas; StringTokenizer skips empty tokens. Example:
                // "a; b,,c" gives three tokens, trimmed to {"a", "b", "c"}.
                StringTokenizer st = new StringTokenizer(rb.getEMailAddresses(),
                        ";,");
                // countTokens is read before any token is consumed, so the array fits exactly.
                int len = st.countTokens();
                mails = new String[len];
                for (int i = 0; i < len; i++)
                    mails[i] = st.nextToken().toString().trim();
            }
            if (mails != null)
                userSessionFacade.setEmailAddresses(mails);
            // The admin flag is applied on every create.
            userSessionFacade.setAdminEnabled(rb.getAdminEnabled());
            // The optional attributes are staged only when isEmpty rejects nothing, so missing
            // fields keep the facade's defaults.
            if (!isEmpty(rb.getDescription()))
                userSessionFacade.setDescription(rb.getDescription());
            if (!isEmpty(rb.getFamilyName()))
                userSessionFacade.setFamilyName(rb.getFamilyName());
            if (!isEmpty(rb.getGivenName()))
                userSessionFacade.setGivenName(rb.getGivenName());
            if (!isEmpty(rb.getLanguage()))
                userSessionFacade.setLanguage(rb.getLanguage());
            if (!isEmpty(rb.getMandatorIdent()))
                userSessionFacade.setMandatorIdentifier(rb.getMandatorIdent());

            //create the user
            DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) userSessionFacade
                    .create();

            //update the aliases
            UserManagerBean umb = new UserManagerBean();
            // Aliases and user name come straight from the request and are applied to the user
            // just created.
            umb.setAliases(rb.getAliases());
            umb.setUserName(rb.getUserName());
            UserManager um = new UserManager(sc);
            // The bean returned by the update replaces the created one, so the response uses its
            // name, class and id.
            user = um.update(umb, user);

            //store the created user in the reponsebean
            ObjectLookupBean userLookupBean = new ObjectLookupBean();
            // The lookup bean lets the client refer to the new user in later calls.
            userLookupBean.setName(user.getName());
            userLookupBean.setClassName(user.getClassName());
            userLookupBean.setObjectId(user.getId());
            rr.setUser(userLookupBean);

            // Reached only after creation and alias update both succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean modifyUserImpl(ModifyUserRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Attribute update and alias update run inside one transaction.
            rth.begin();

            DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(
                    sc);

            // The cast throws ClassCastException when the reference is not a user.
            DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) lookupObject(
                    sc, rb.getUser());

            // Missing user: key UserNotFound, code 201.
            if (user == null)
                ExceptionUtils.handleException("Given user was not found: "
                        + rb.getUser(),
                        "valdator.roi.remote.exception.UserNotFound",
                        201);

            // Binds the facade to the existing user; only staged attributes are written by
            // update().
            userSessionFacade.setGlobalObject(user);

            String passWord = rb.getPassWord();

            // An empty password leaves the current one in place.
            if (!isEmpty(passWord))
                userSessionFacade.setPassWord(passWord);

            // Same splitting as in createUserImpl; addresses are replaced only when the request
            // carries some.
            String[] mails = null;
            if (!isEmpty(rb.getEMailAddresses())) {
                StringTokenizer st = new StringTokenizer(rb.getEMailAddresses(),
                        ";,");
                int len = st.countTokens();
                mails = new String[len];
                for (int i = 0; i < len; i++)
                    mails[i] = st.nextToken().toString().trim();
            }
            if (mails != null)
                userSessionFacade.setEmailAddresses(mails);

            // Unlike the optional fields, the admin flag from the request is applied on every
            // modify.
            userSessionFacade.setAdminEnabled(rb.getAdminEnabled());

            // The user name changes only when the request sends a non-empty one.
            if (!isEmpty(rb.getUserName()))
                userSessionFacade.setUserName(rb.getUserName());
            if (!isEmpty(rb.getDescription()))
                userSessionFacade.setDescription(rb.getDescription());
            if (!isEmpty(rb.getFamilyName()))
                userSessionFacade.setFamilyName(rb.getFamilyName());
            if (!isEmpty(rb.getGivenName()))
                userSessionFacade.setGivenName(rb.getGivenName());
            if (!isEmpty(rb.getLanguage()))
                userSessionFacade.setLanguage(rb.getLanguage());
            if (!isEmpty(rb.getMandatorIdent()))
                userSessionFacade.setMandatorIdentifier(rb.getMandatorIdent());

            // Writes the staged attributes before the aliases are updated.
            userSessionFacade.update();

            //now update the aliases
            UserManagerBean umb = new UserManagerBean();
            umb.setAliases(rb.getAliases());
            umb.setUserName(rb.getUserName());//in case it was changed
            // Passes the name of the user bean looked up above as the basis for the alias update.
            umb.setMakeUpdateFromUserName(user.getName());
            UserManager um = new UserManager(sc);
            // The returned bean is not used here, unlike in createUserImpl.
            um.update(umb, user);

            // Reached only after both updates succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean deleteUserImpl(DeleteUserRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Stays null during the request checks, so a failed check leaves nothing to abort.
        RoiTransactionHandler rth = null;

        try {
            // The owning user is checked first, so a request missing both references is reported
            // as missing the owning user; both reports use key UserNotFound and code 201.
            if (rb.getOwningUser() == null) {
                ExceptionUtils
                        .handleException(
                                "No user defined that owns the objects of the user that will be deleted.",
                                "valdator.roi.remote.exception.UserNotFound",
                                201);
            } else if (rb.getUser() == null) {
                ExceptionUtils.handleException(
                        "No user defined to deletion.",
                        "valdator.roi.remote.exception.UserNotFound",
                        201);
            }

            // Uses the delete timeout from TransactionProperties instead of the default
            // constructor that the other methods use.
            rth = new RoiTransactionHandler(
                    TransactionProperties.getDeleteTransactionTimeout());
            rth.begin();

            // Looked up as a generic object; no cast to a user bean is made here.
            GlobalObjectClientBean user = lookupObject(sc, rb.getUser());

            // Missing user: key UserNotFound, code 201.
            if (user == null)
                ExceptionUtils.handleException("Given user was not found: "
                        + rb.getUser(),
                        "valdator.roi.remote.exception.UserNotFound",
                        201);

            // A fresh definition from the user object carries the delete options set below.
            GlobalObjectClientBeanDefinition userDef = (GlobalObjectClientBeanDefinition) user
                    .getNewDefinition(sc);

            // The home folder option is added only when the request asks for it.
            if (rb.isDeleteHomeFolder())
                userDef.setSystemOption("deleteUserHome", "");

            // The owning user is resolved inside the transaction, after the user to delete.
            GlobalObjectClientBean owningUser = lookupObject(sc, rb
                    .getOwningUser());

            // Missing owning user: key UserNotFound, code 201, with its own message.
            if (owningUser == null)
                ExceptionUtils.handleException(
                        "Given owning user was not found: "
                                + rb.getOwningUser(),
                        "valdator.roi.remote.exception.UserNotFound",
                        201);

            // The owning user object itself is passed as an option value; recursive folder
            // deletion is always requested.
            userDef.setSystemOption("childUser", owningUser);
            userDef.setSystemOption("deleteFoldersRecursive", "true");
            // Deletes the user with all options collected in the definition.
            user.delete(userDef);

            // Reached only when the delete succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public CreateGroupResponseBean createGroupImpl(CreateGroupRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Carries the new group's lookup bean on success.
        CreateGroupResponseBean rr = new CreateGroupResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Folder lookup and group creation run inside this transaction.
            rth.begin();

            DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(
                    sc);

            // The cast throws ClassCastException when the reference is not a folder.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) lookupObject(
                    sc, rb.getDestinationFolder());
            // Missing folder: key DestinationFolderNotFound, code 103.
            if (destinationFolder == null)
                ExceptionUtils
                        .handleException(
                                "Given destination folder was not found: "
                                        + rb.getDestinationFolder(),
                                "valdator.roi.remote.exception.DestinationFolderNotFound",
                                103);
            // Transaction handling and destination folder are set before the attributes are
            // staged.
            groupSessionFacade.setWithTransaction(true);
            groupSessionFacade.setDestinationFolder(destinationFolder);
            // The name is staged unconditionally; the description only when not empty.
            groupSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                    rb.getName());
            if (!isEmpty(rb.getDescription()))
                groupSessionFacade
                        .setAttribute(
                                GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                rb
                                        .getDescription());

            //create the group
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) groupSessionFacade
                    .create();

            //store the created group in the reponsebean
            ObjectLookupBean groupLookupBean = new ObjectLookupBean();
            // Only the object id is filled; name and class name stay unset in the returned lookup
            // bean.
            groupLookupBean.setObjectId(group.getId());
            rr.setGroup(groupLookupBean);

            // Reached only when creation succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean modifyGroupImpl(ModifyGroupRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Lookup and update run inside this transaction.
            rth.begin();

            DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(
                    sc);

            // Looked up as a generic object, with no cast to a group bean.
            GlobalObjectClientBean group = lookupObject(sc, rb.getGroup());

            // Missing group: key GroupNotFound, code 301.
            if (group == null)
                ExceptionUtils.handleException("Given group was not found: "
                        + rb.getGroup(),
                        "valdator.roi.remote.exception.GroupNotFound",
                        301);

            // The facade is bound to the group before transaction handling is enabled.
            groupSessionFacade.setGlobalObject(group);
            groupSessionFacade.setWithTransaction(true);
            // Name and description are staged only when non-empty, so an empty request value keeps
            // the current one.
            if (!isEmpty(rb.getName()))
                groupSessionFacade.setAttribute(
                        GlobalObjectClientBean.NAME_ATTRIBUTE, rb.getName());
            if (!isEmpty(rb.getDescription()))
                groupSessionFacade.setAttribute(
                        GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, rb
                                .getDescription());
            // Runs even when nothing was staged.
            groupSessionFacade.update();

            // Reached only when the update succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public CreateAclResponseBean createAclImpl(CreateAclRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Carries the new ACL's lookup bean on success.
        CreateAclResponseBean rr = new CreateAclResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Folder lookup and ACL creation run inside this transaction.
            rth.begin();

            CustomAclObjectSessionFacade aclSessionFacade = new CustomAclObjectSessionFacade(
                    sc);

            // The cast throws ClassCastException when the reference is not a folder.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) lookupObject(
                    sc, rb.getDestinationFolder());

            // Transaction handling and destination folder are set before the attributes.
            aclSessionFacade.setWithTransaction(true);
            aclSessionFacade.setDestinationFolder(destinationFolder);
            // The name is staged unconditionally; the description only when not empty.
            aclSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                    rb.getName());
            if (!isEmpty(rb.getDescription()))
                aclSessionFacade.setAttribute(
                        GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, rb
                                .getDescription());

            //create the acl
            AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) aclSessionFacade
                    .create();

            //store the created acl in the reponsebean
            ObjectLookupBean aclLookupBean = new ObjectLookupBean();
            // Only the object id of the new ACL is returned.
            aclLookupBean.setObjectId(acl.getId());
            rr.setAcl(aclLookupBean);

            // Reached only when creation succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean modifyAclImpl(ModifyAclRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Lookup and update run inside this transaction.
            rth.begin();

            CustomAclObjectSessionFacade aclSessionFacade = new CustomAclObjectSessionFacade(
                    sc);

            // Looked up as a generic object, with no cast to an ACL bean.
            GlobalObjectClientBean acl = lookupObject(sc, rb.getAcl());

            // Missing ACL: key AclNotFound, code 401.
            if (acl == null)
                ExceptionUtils.handleException("Given ACL was not found: "
                        + rb.getAcl(),
                        "valdator.roi.remote.exception.AclNotFound",
                        401);

            // Same order as modifyGroupImpl: bind the object, then enable transaction handling.
            aclSessionFacade.setGlobalObject(acl);
            aclSessionFacade.setWithTransaction(true);
            // Empty request values leave the current name and description unchanged.
            if (!isEmpty(rb.getName()))
                aclSessionFacade.setAttribute(
                        GlobalObjectClientBean.NAME_ATTRIBUTE, rb.getName());
            if (!isEmpty(rb.getDescription()))
                aclSessionFacade.setAttribute(
                        GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, rb
                                .getDescription());
            // Runs even when nothing was staged.
            aclSessionFacade.update();

            // Reached only when the update succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public AdministrationResponseBean setAclToObjectImpl(
            SetAclToObjectRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Shared by the success path and the catch.
        AdministrationResponseBean rr = new AdministrationResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // Both lookups and the ACL change run inside this transaction.
            rth.begin();

            // The target may be any object type, so no cast is made.
            GlobalObjectClientBean object = lookupObject(sc, rb.getObject());

            // Missing target: key ObjectNotFound, code 100.
            if (object == null)
                ExceptionUtils.handleException("Given object was not found: "
                        + rb.getObject(),
                        "valdator.roi.remote.exception.ObjectNotFound",
                        100);

            // Resolved as a generic object; it is cast to an ACL bean only when applied.
            GlobalObjectClientBean acl = lookupObject(sc, rb.getAcl());

            // Missing ACL: key AclNotFound, code 401.
            if (acl == null)
                ExceptionUtils.handleException("Given ACL was not found: "
                        + rb.getAcl(),
                        "valdator.roi.remote.exception.AclNotFound",
                        401);

            // A fresh definition built from the session controller carries the optional flag
            // below.
            GlobalObjectClientBeanDefinition newDef = new GlobalObjectClientBeanDefinition(
                    sc);

            // When stopOnAclChange is false the leaveAclToAllObjects option is set to "true";
            // otherwise the definition stays without it.
            if (!rb.getStopOnAclChange())
                newDef.setSystemOption("leaveAclToAllObjects", "true");

            // inheritAcl true goes through leaveAcl with the definition; false calls setAcl, which
            // receives no definition, so the option above matters only on the leaveAcl path.
            // Either cast throws ClassCastException for a non-ACL reference.
            if (rb.getInheritAcl())
                object.leaveAcl(
                        (AccessControlListObjectClientBean) acl, newDef);
            else
                object.setAcl((AccessControlListObjectClientBean) acl);

            // Reached only when the ACL change succeeded.
            rth.end();
            rth = null;
        } catch (Exception e) {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public GetFreeDBSizeResponseBean getFreeDBSizeImpl(
            DynaGenericRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Carries the free size read from the session controller.
        GetFreeDBSizeResponseBean rr = new GetFreeDBSizeResponseBean();

        // Non-null in finally means end() was not reached.
        RoiTransactionHandler rth = null;

        try {
            rth = new RoiTransactionHandler();
            // The single read from the session controller runs inside a transaction, unlike the
            // other read methods here.
            rth.begin();

            // return the result to the client
            rr.setFreeDBSize(sc.getFreeDBSize());

            // Nothing was changed, so ending the transaction only closes it.
            rth.end();
            rth = null;
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // The exception and rr go to handleException; finally aborts the transaction.
            handleException(e, rr);
        } finally {
            // Runs the abort only when end() was skipped; abort errors are ignored.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {

                }
            }
        }

        return rr;
    }

    public ItemsResponseBean getAssociatedGroupsOfDirectoryObjectImpl(
            GetAssociatedGroupsOfDirectoryObjectRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Holds items and count on success.
        ItemsResponseBean rr = new ItemsResponseBean();

        try {
            // The cast requires a directory object, such as a user or group bean.
            DirectoryObjectClientBean directoryObject = (DirectoryObjectClientBean) lookupObject(
                    sc, rb.getDirectoryObject());

            // Missing object: key ObjectNotFound, code 100.
            if (directoryObject == null)
                ExceptionUtils
                        .handleException(
                                "Given object was not found: "
                                        + rb.getDirectoryObject(),
                                "valdator.roi.remote.exception.ObjectNotFound",
                                100);

            //fill the outgoing ValueObjects with data
            ItemBean[] itemBeans;
            // itemList and resultCount grow together, so the count equals the number of items.
            Vector itemList = new Vector();
            int resultCount = 0;

            // The requested depth and uniqueness flag are passed on unchanged; each result pairs a
            // directory object with its own depth.
            AssociatedGroupOfDirectoryObject[] allObjects = sc
                    .getAssociatedGroupOfDirectoryObject(directoryObject, rb
                            .getDepth(), rb.getUnique());

            ItemBean itemBean = null;
            // Conversion errors go to ExceptionUtils.handleException(e); anything it throws lands
            // in the outer catch.
            try {
                // A null result array yields zero items and a count of 0.
                if (allObjects != null) {
                    int len = allObjects.length;
                    // Uses the four-argument fillItemBean so each item also carries the depth
                    // reported for its group.
                    for (int i = 0; i < len; i++) {
                        //fill the ValueObject with data
                        itemBean = fillItemBean(allObjects[i]
                                .getDirectoryObjectClientBean(), rb
                                .getRequestAttributes(), null, allObjects[i]
                                .getDepth());

                        itemList.addElement(itemBean); //add the item to the
                                                       // vector
                        resultCount++; //count the resulting objects
                    }
                }
            } catch (Exception e) {
                // Handles a conversion failure for any result.
                ExceptionUtils.handleException(e); //in case of a unexpected
                                                   // error
            }
            // Keeps the order the session controller returned.
            itemBeans = getItemBeans(itemList); //convert the vector of items to
                                                // an array of ItemBeans

            // return the result to the client
            rr.setResultCount(resultCount);
            // Count and items come from the same loop, so they agree.
            rr.setItems(itemBeans);
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error, including the object-not-found report, is passed with rr to
            // handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public ItemsResponseBean getAssociatedAclsOfDirectoryUserImpl(
            GetAssociatedAclsOfDirectoryUserRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Holds items and count on success.
        ItemsResponseBean rr = new ItemsResponseBean();

        try {
            // The cast requires the reference to resolve to a user.
            DirectoryUserObjectClientBean directoryUserObject = (DirectoryUserObjectClientBean) lookupObject(
                    sc, rb.getDirectoryUser());

            // Missing user: key UserNotFound, code 201.
            if (directoryUserObject == null)
                ExceptionUtils.handleException("Given user was not found: "
                        + rb.getDirectoryUser(),
                        "valdator.roi.remote.exception.UserNotFound",
                        201);

            //fill the outgoing ValueObjects with data
            ItemBean[] itemBeans;
            // itemList and resultCount grow together.
            Vector itemList = new Vector();
            int resultCount = 0;

            // The session controller supplies the ACLs; no transaction is opened for this read.
            AccessControlListObjectClientBean[] allObjects = sc
                    .getAssociatedAclsOfDirectoryUser(directoryUserObject);

            ItemBean itemBean = null;
            // Conversion errors go to ExceptionUtils.handleException(e), and anything it throws
            // reaches the outer catch.
            try {
                // A null result array yields an empty item list and a count of 0.
                if (allObjects != null) {
                    int len = allObjects.length;
                    // Each ACL becomes an item with the requested attributes; the third argument
                    // is null as in getGroupMembersImpl.
                    for (int i = 0; i < len; i++) {
                        //fill the ValueObject with data
                        itemBean = fillItemBean(allObjects[i], rb
                                .getRequestAttributes(), null);

                        itemList.addElement(itemBean); //add the item to the
                                                       // vector
                        resultCount++; //count the resulting objects
                    }
                }
            } catch (Exception e) {
                // Handles a conversion failure for any ACL.
                ExceptionUtils.handleException(e); //in case of a unexpected
                                                   // error
            }
            // Keeps the order the session controller returned.
            itemBeans = getItemBeans(itemList); //convert the vector of items to
                                                // an array of ItemBeans

            // return the result to the client
            rr.setResultCount(resultCount);
            // Count and items come from the same loop.
            rr.setItems(itemBeans);
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error is passed with rr to handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public ItemsResponseBean getAssociatedAclsOfDirectoryGroupImpl(
            GetAssociatedAclsOfDirectoryGroupRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Holds items and count on success.
        ItemsResponseBean rr = new ItemsResponseBean();

        try {
            // The cast requires the reference to resolve to a group.
            DirectoryGroupObjectClientBean directoryGroupObject = (DirectoryGroupObjectClientBean) lookupObject(
                    sc, rb.getDirectoryGroup());

            // Missing group: key GroupNotFound, code 301.
            if (directoryGroupObject == null)
                ExceptionUtils.handleException("Given group was not found: "
                        + rb.getDirectoryGroup(),
                        "valdator.roi.remote.exception.GroupNotFound",
                        301);

            //fill the outgoing ValueObjects with data
            ItemBean[] itemBeans;
            // itemList and resultCount grow together.
            Vector itemList = new Vector();
            int resultCount = 0;

            // The request's directOnly flag is passed unchanged to the session controller.
            AccessControlListObjectClientBean[] allObjects = sc
                    .getAssociatedAclsOfDirectoryGroup(directoryGroupObject, rb
                            .getDirectOnly());

            ItemBean itemBean = null;
            // Conversion errors go to ExceptionUtils.handleException(e), and anything it throws
            // reaches the outer catch.
            try {
                // A null result array yields an empty item list and a count of 0.
                if (allObjects != null) {
                    int len = allObjects.length;
                    // Each ACL becomes an item with the requested attributes.
                    for (int i = 0; i < len; i++) {
                        //fill the ValueObject with data
                        itemBean = fillItemBean(allObjects[i], rb
                                .getRequestAttributes(), null);

                        itemList.addElement(itemBean); //add the item to the
                                                       // vector
                        resultCount++; //count the resulting objects
                    }
                }
            } catch (Exception e) {
                // Handles a conversion failure for any ACL.
                ExceptionUtils.handleException(e); //in case of a unexpected
                                                   // error
            }
            // Keeps the order the session controller returned.
            itemBeans = getItemBeans(itemList); //convert the vector of items to
                                                // an array of ItemBeans

            // return the result to the client
            rr.setResultCount(resultCount);
            // Count and items come from the same loop.
            rr.setItems(itemBeans);
        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error is passed with rr to handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public UserDataResponseBean getActualUserDataImpl(DynaGenericRequestBean rb,
            WebServiceSessionBean sb, SessionController sc)
            throws DynaWebservicesException {

        // Holds name, id and aliases on success.
        UserDataResponseBean rr = new UserDataResponseBean();

        try {
            //get the actual user data
            DirectoryUserObjectClientBean actualUser = sc.getLoginUser();
            // The user comes from the session's login, so no request field is read and no lookup
            // is made.
            rr.setUserName(actualUser.getName());
            rr.setUserId(actualUser.getId());

            //get users aliases
            UserManager userManager = new UserManager(sc);
            // Aliases are found by user name, not by id.
            String[] aliases = userManager.getAliases(actualUser.getName());
            rr.setAliases(aliases);

        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error is passed with rr to handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public UserDataResponseBean getAliasesForUserImpl(
            GetAliasesForUserRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Holds name, id and aliases on success.
        UserDataResponseBean rr = new UserDataResponseBean();

        try {
            //look for the user object
            DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) lookupObject(
                    sc, rb.getUser());

            // When lookupObject returns null, this call throws NullPointerException, which the
            // catch passes to handleException.
            rr.setUserName(userObject.getName());
            rr.setUserId(userObject.getId());

            //get users aliases
            UserManager userManager = new UserManager(sc);
            // Aliases are found by the looked-up user's name.
            rr.setAliases(userManager.getAliases(userObject.getName()));

        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error, including a failed lookup or cast, is passed with rr to handleException.
            handleException(e, rr);
        }

        return rr;
    }

    public UserDataResponseBean getUserByAliasNameImpl(
            GetUserByAliasNameRequestBean rb, WebServiceSessionBean sb,
            SessionController sc) throws DynaWebservicesException {

        // Holds name, id and aliases on success.
        UserDataResponseBean rr = new UserDataResponseBean();

        try {
            // The alias is resolved to a user name first; the name is stored before the user
            // object is fetched.
            String userName = sc.getUserNameByAliasName(rb.getAliasName());
            rr.setUserName(userName);

            // The user object is fetched by that name only to read its id.
            DirectoryUserObjectClientBean userObject = sc.getUserByName(userName);
            rr.setUserId(userObject.getId());

            //get users aliases
            UserManager userManager = new UserManager(sc);
            // Returns every alias registered for the resolved user name, which can include the one
            // asked for.
            rr.setAliases(userManager.getAliases(userName));

        } catch (Exception e) // in case of an error, set an appropriate error
                              // code inside the response bean
        {
            // Any error is passed with rr to handleException; fields already set stay on rr.
            handleException(e, rr);
        }

        return rr;
    }
}
