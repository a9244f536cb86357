/*
 * Saves an address object together with its container object inside one transaction. create() and
 * update() follow the same path: begin the transaction, create or update the container through the
 * optional container facade, then save the address through the superclass. After that they point
 * the container back at the saved address, call the relation hook and complete the transaction.
 * The container is stored on the address under the attribute "D4WADDRESSCONTAINER" before the
 * address itself is saved.
 */
package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Session Facade für d4wAdressobjects.
 * <p/>
 * Der zugehörige Container ('D4WADDRESSCONTAINER') wird zusammen mit dem
 * Adressobjekt angelegt bzw. aktualisiert.
 */
public class D4wAddressSessionFacade extends FolderObjectSessionFacade {

    /**
     * Optional. While it is null, createOrUpdateSubObjects does nothing and returns null, so only
     * the address object is saved.
     */
    private D4wAddressContainerSessionFacade d4wAddressContainerSessionFacade = null;

    public D4wAddressSessionFacade(SessionController pSessionController) throws Exception {
        super(pSessionController);
        // Gives the inherited facade machinery the address bean definition, so super.create() and
        // super.update() work on the address class.
        gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressClientBeanDefinition(pSessionController));
    }

    /**
     * Legt das Adressobjekt samt Container an.
     *
     * @return Das Rückgabeobjekt
     * @throws Exception
     */
    @Override
    public GlobalObjectClientBean create() throws Exception {
        GlobalObjectClientBean gocb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // The container is saved first so its attribute is already set when super.create()
            // persists the address.
            D4wAddressContainerClientBean container = createOrUpdateSubObjects();
            gocb = super.create();
            if (container != null) {
                // The cast goes through Object and throws ClassCastException at runtime if the
                // saved bean is not a D4wAddressClientBean.
                container.setD4wAddress((D4wAddressClientBean) (Object) gocb);
            }
            createOrUpdateSubObjectsRelations(gocb);
            // rth takes the value returned by completeTransaction, and the finally block hands
            // that value to abortTransaction.
            rth = completeTransaction(rth);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            // Runs on success and on failure alike, after the catch block.
            rth = abortTransaction(rth);
        }
        return gocb;
    }

    /**
     * Aktualisiert ein Objekt.
     *
     * @return das geänderte Objekt
     * @throws Exception -
     */
    @Override
    public GlobalObjectClientBean update() throws Exception {
        GlobalObjectClientBean poRet = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            // Same order as in create(): the container is updated or created before super.update()
            // saves the address.
            D4wAddressContainerClientBean container = createOrUpdateSubObjects();
            poRet = super.update();
            if (container != null) {
                container.setD4wAddress((D4wAddressClientBean) (Object) poRet);
            }
            createOrUpdateSubObjectsRelations(poRet);
            rth = completeTransaction(rth);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return poRet;
    }

    /**
     * Empty hook, called with the saved address after the container link is set.
     */
    private void createOrUpdateSubObjectsRelations(GlobalObjectClientBean clientBean) throws Exception {
    }

    /**
     * Updates the container if the container facade already holds a global object, and creates it
     * otherwise. Either way the result becomes the "D4WADDRESSCONTAINER" attribute.
     */
    private D4wAddressContainerClientBean createOrUpdateSubObjects() throws Exception {
        D4wAddressContainerClientBean container = null;
        if (d4wAddressContainerSessionFacade != null) {
            if (d4wAddressContainerSessionFacade.getGlobalObject() != null) {
                container = (D4wAddressContainerClientBean) d4wAddressContainerSessionFacade.update();
                setAttributeInternal("D4WADDRESSCONTAINER", container);
            } else {
                container = (D4wAddressContainerClientBean) d4wAddressContainerSessionFacade.create();
                setAttributeInternal("D4WADDRESSCONTAINER", container);
            }
        }
        return container;
    }

    /**
     * Must be called before create() or update() for the container to be handled at all.
     */
    public void setD4wAddressContainerSessionFacade(D4wAddressContainerSessionFacade d4wAddressContainerSessionFacade) {
        this.d4wAddressContainerSessionFacade = d4wAddressContainerSessionFacade;
    }
}
