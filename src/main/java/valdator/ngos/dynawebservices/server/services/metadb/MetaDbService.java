/*
 * Exposes metadata-database operations as web service calls over bundles, entries and groups. Each
 * public method hands its request to the inherited invoke, and each matching *Impl method does the
 * work against a SessionController. Create, update, read, list and cache-clear implementations run
 * inside an RoiTransactionHandler that is ended on success and aborted in a finally block
 * otherwise. Objects are resolved either by a slash-separated property key through
 * MetaDbUtils.findByPath or by the inherited lookupObject. createEADesignerDefImpl has no
 * transaction; it walks a folder tree recursively and builds an indented text listing of names,
 * values and kind markers.
 */
package valdator.ngos.dynawebservices.server.services.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.metadb.ClearCacheRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyBundleRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyBundleResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyEntryRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyEntryResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.CreatePropertyGroupResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetEADesignerDefRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetEADesignerDefResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetPropertyValueRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.GetPropertyValueResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.ListPropertyBundleRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.ListPropertyBundleResponseBean;
import valdator.ngos.dynawebservices.client.beans.metadb.MetaDbObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyBundleRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyEntryRequestBean;
import valdator.ngos.dynawebservices.client.beans.metadb.UpdatePropertyGroupRequestBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.sessionfacade.beans.MetaDbPropertyBundleObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyGroupObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Inherits invoke, handleException and the default lookupObject from BaseItemService. It declares
 * no fields of its own, so every method works only on its arguments and the SessionController
 * passed in, and calls on one instance share no state.
 */
public class MetaDbService extends BaseItemService {
    /**
     * Each wrapper passes the request to the inherited invoke together with a fresh
     * DynaGenericResponseBean. Where a narrower response type is declared, the result is cast to
     * it, so invoke must return an instance of that type for this request or the cast throws.
     */
    public CreatePropertyBundleResponseBean createPropertyBundle(CreatePropertyBundleRequestBean requestBean)
        throws DynaWebservicesException {
        return (CreatePropertyBundleResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
    }

    /**
     * No cast is needed here, because the declared return type is the same DynaGenericResponseBean
     * that invoke returns.
     */
    public DynaGenericResponseBean updatePropertyBundle(UpdatePropertyBundleRequestBean requestBean)
        throws DynaWebservicesException {
        return super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public CreatePropertyEntryResponseBean createPropertyEntry(CreatePropertyEntryRequestBean requestBean)
        throws DynaWebservicesException {
        return (CreatePropertyEntryResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public DynaGenericResponseBean updatePropertyEntry(UpdatePropertyEntryRequestBean requestBean)
        throws DynaWebservicesException {
        return super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public CreatePropertyGroupResponseBean createPropertyGroup(CreatePropertyGroupRequestBean requestBean)
        throws DynaWebservicesException {
        return (CreatePropertyGroupResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public DynaGenericResponseBean updatePropertyGroup(UpdatePropertyGroupRequestBean requestBean)
        throws DynaWebservicesException {
        return super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public GetPropertyValueResponseBean getPropertyValue(GetPropertyValueRequestBean requestBean)
        throws DynaWebservicesException {
        return (GetPropertyValueResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public ListPropertyBundleResponseBean listPropertyBundle(ListPropertyBundleRequestBean requestBean)
        throws DynaWebservicesException {
        return (ListPropertyBundleResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
    }

    /**
     * The request bean is passed through to invoke unchanged; clearCacheImpl below reads none of
     * its fields.
     */
    public DynaGenericResponseBean clearCache(ClearCacheRequestBean requestBean) throws DynaWebservicesException {
        return super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public GetEADesignerDefResponseBean createEADesignerDef(GetEADesignerDefRequestBean requestBean)
        throws DynaWebservicesException {
        return (GetEADesignerDefResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
    }

    /* Implementations */

    public CreatePropertyBundleResponseBean createPropertyBundleImpl(CreatePropertyBundleRequestBean requestBean,
                                                                     WebServiceSessionBean wsSessionBean,
                                                                     SessionController sessionController)
        throws DynaWebservicesException {
        // The response bean is created before the try block so that the same object can be handed
        // to handleException and still be returned after a failure.
        CreatePropertyBundleResponseBean responseBean = new CreatePropertyBundleResponseBean();
        // rth is set back to null only after end() succeeds. The finally block treats a non-null
        // rth as a transaction that was begun but not completed, and aborts it.
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            MetaDbPropertyBundleObjectSessionFacade bundleSessionFacade = new MetaDbPropertyBundleObjectSessionFacade(
                sessionController);

            // Resolved through the overridden lookupObject, so a MetaDbObjectLookupBean with a
            // non-empty property key is found by path. The result is cast to
            // FolderObjectClientBean, so the destination must resolve to a folder object.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) lookupObject(sessionController,
                requestBean.getDestinationFolder());
            bundleSessionFacade.setWithTransaction(true);
            bundleSessionFacade.setDestinationFolder(destinationFolder);
            bundleSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
            bundleSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                requestBean.getDescription());
            // create() returns the new object. Its id and name are copied into a
            // MetaDbObjectLookupBean so the caller can address the new bundle in later requests by
            // id.
            GlobalObjectClientBean entryObject = bundleSessionFacade.create();

            MetaDbObjectLookupBean entryLookupBean = new MetaDbObjectLookupBean();
            entryLookupBean.setObjectId(entryObject.getId());
            entryLookupBean.setName(entryObject.getName());
            responseBean.setMetaDbObject(entryLookupBean);

            // end() comes before rth is cleared. If end() throws, rth is still non-null and the
            // finally block attempts an abort.
            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            // This block runs after an exception or an early return from the try block. Any
            // exception from abort() is swallowed, so the response filled by handleException or by
            // the not-found branch is what the caller receives.
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public DynaGenericResponseBean updatePropertyBundleImpl(UpdatePropertyBundleRequestBean requestBean,
                                                            WebServiceSessionBean wsSessionBean,
                                                            SessionController sessionController)
        throws DynaWebservicesException {
        DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            MetaDbPropertyBundleObjectSessionFacade bundleSessionFacade = new MetaDbPropertyBundleObjectSessionFacade(
                sessionController);

            // The bundle may be addressed by property key or by the inherited lookup. A null
            // result is reported as an error in the response rather than thrown.
            GlobalObjectClientBean bundle = lookupObject(sessionController, requestBean.getMetaDbBundleObject());
            // Example: an unknown key yields error key ObjectNotFound, code 100, and a log text
            // built from the lookup bean's string form. Because the return happens inside try with
            // rth still set, the finally block aborts the open transaction.
            if (bundle == null) {
                responseBean.setErrorKey("valdator.roi.remote.exception.ObjectNotFound");
                responseBean.setErrorCode(100);
                responseBean.setLogError("Given metaDb bundle was not found: " + requestBean.getMetaDbBundleObject());
                return responseBean;
            }

            // The facade is bound to the existing object before attributes are set, and update()
            // then writes them. Name and description are taken from the request as they are, so a
            // null value is passed to the facade unchanged.
            bundleSessionFacade.setGlobalObject(bundle);
            bundleSessionFacade.setWithTransaction(true);
            bundleSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
            bundleSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                requestBean.getDescription());

            bundleSessionFacade.update();

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public CreatePropertyEntryResponseBean createPropertyEntryImpl(CreatePropertyEntryRequestBean requestBean,
                                                                   WebServiceSessionBean wsSessionBean,
                                                                   SessionController sessionController)
        throws DynaWebservicesException {
        CreatePropertyEntryResponseBean responseBean = new CreatePropertyEntryResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            MetaDbPropertyEntryObjectSessionFacade entrySessionFacade = new MetaDbPropertyEntryObjectSessionFacade(
                sessionController);

            // The destination is resolved the same way as for bundles: a property key first,
            // otherwise the inherited lookup, and the result is cast to a folder.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) lookupObject(sessionController,
                requestBean.getDestinationFolder());
            entrySessionFacade.setWithTransaction(true);
            entrySessionFacade.setDestinationFolder(destinationFolder);
            entrySessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
            entrySessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                requestBean.getDescription());

            // A typed value is applied only when the type is non-zero and the array has a non-null
            // first element; otherwise the entry is created with name and description alone.
            // Example: type 64 with {"a","b"} stores the whole array, while type 1 with the same
            // array stores only "a".
            String[] value = requestBean.getEntryValue();
            long type = requestBean.getEntryDataType();
            if (type != 0 && value != null && value.length > 0 && value[0] != null) {
                // For type 1, only value[0] is stored under STRINGVALUE, and any further elements
                // are ignored.
                if (type == 1L) {
                    entrySessionFacade.setAttribute("STRINGVALUE", value[0]);
                    entrySessionFacade.setAttribute("ENTRYDATATYPE", new Long(1L));
                } else if (type == 64L) {
                    // For type 64, the whole array is stored. Only the first element was checked
                    // for null, so later elements reach the facade as given.
                    entrySessionFacade.setAttribute("STRINGARRAYVALUE", value);
                    entrySessionFacade.setAttribute("ENTRYDATATYPE", new Long(64L));
                } else if (type == 4096L) {
                    // For type 4096, the first element is converted to a stream by
                    // StringConverterUtils.toStream and stored as the entry's content rather than
                    // as an attribute.
                    entrySessionFacade.setContentStream(StringConverterUtils.toStream(value[0]));
                    entrySessionFacade.setAttribute("ENTRYDATATYPE", new Long(4096L));
                } else if (type == 8192L) {
                    // For type 8192, value[0] goes to setEncryptedValue, and this branch sets no
                    // ENTRYDATATYPE attribute itself. A non-zero type other than these four passes
                    // the guard but sets no value at all.
                    entrySessionFacade.setEncryptedValue(value[0]);
                }
            }

            // create() is called whether or not a value was set, so an entry can be created
            // without any value.
            GlobalObjectClientBean entryObject = entrySessionFacade.create();

            MetaDbObjectLookupBean entryLookupBean = new MetaDbObjectLookupBean();
            entryLookupBean.setObjectId(entryObject.getId());
            entryLookupBean.setName(entryObject.getName());
            responseBean.setMetaDbObject(entryLookupBean);

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public DynaGenericResponseBean updatePropertyEntryImpl(UpdatePropertyEntryRequestBean requestBean,
                                                           WebServiceSessionBean wsSessionBean,
                                                           SessionController sessionController)
        throws DynaWebservicesException {
        DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            MetaDbPropertyEntryObjectSessionFacade entrySessionFacade = new MetaDbPropertyEntryObjectSessionFacade(
                sessionController);

            // A missing entry is reported in the response with error code 100. The early return
            // leaves rth non-null, so the finally block aborts the transaction.
            GlobalObjectClientBean entry = lookupObject(sessionController, requestBean.getMetaDbEntryObject());
            if (entry == null) {
                responseBean.setErrorKey("valdator.roi.remote.exception.ObjectNotFound");
                responseBean.setErrorCode(100);
                responseBean.setLogError("Given metaDb entry was not found: " + requestBean.getMetaDbEntryObject());
                return responseBean;
            }

            // The facade is bound to the existing entry before attributes are set. update() then
            // applies name, description and any typed value set below.
            entrySessionFacade.setGlobalObject(entry);
            entrySessionFacade.setWithTransaction(true);
            entrySessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
            entrySessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                requestBean.getDescription());

            // This uses the same type-to-attribute mapping as createPropertyEntryImpl. When the
            // guard fails, no value attribute is set here, so update() receives only the name and
            // description changes.
            String[] value = requestBean.getEntryValue();
            long type = requestBean.getEntryDataType();
            if (type != 0 && value != null && value.length > 0 && value[0] != null) {
                if (type == 1L) {
                    entrySessionFacade.setAttribute("STRINGVALUE", value[0]);
                    entrySessionFacade.setAttribute("ENTRYDATATYPE", new Long(1L));
                } else if (type == 64L) {
                    entrySessionFacade.setAttribute("STRINGARRAYVALUE", value);
                    entrySessionFacade.setAttribute("ENTRYDATATYPE", new Long(64L));
                } else if (type == 4096L) {
                    entrySessionFacade.setContentStream(StringConverterUtils.toStream(value[0]));
                    entrySessionFacade.setAttribute("ENTRYDATATYPE", new Long(4096L));
                } else if (type == 8192L) {
                    entrySessionFacade.setEncryptedValue(value[0]);
                }
            }

            // update() runs after all attributes are set. Setting attributes after this call would
            // not be covered by it.
            entrySessionFacade.update();

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public CreatePropertyGroupResponseBean createPropertyGroupImpl(CreatePropertyGroupRequestBean requestBean,
                                                                   WebServiceSessionBean wsSessionBean,
                                                                   SessionController sessionController)
        throws DynaWebservicesException {
        CreatePropertyGroupResponseBean responseBean = new CreatePropertyGroupResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            MetaDbPropertyGroupObjectSessionFacade groupSessionFacade = new MetaDbPropertyGroupObjectSessionFacade(
                sessionController);

            // The destination folder is resolved by property key or by the inherited lookup, and
            // the result is cast to FolderObjectClientBean, as for bundles and entries.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) lookupObject(sessionController,
                requestBean.getDestinationFolder());
            groupSessionFacade.setWithTransaction(true);
            groupSessionFacade.setDestinationFolder(destinationFolder);
            groupSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
            groupSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                requestBean.getDescription());
            // The created group's id and name are returned in a MetaDbObjectLookupBean, in the
            // same shape as the bundle and entry create responses.
            GlobalObjectClientBean entryObject = groupSessionFacade.create();

            MetaDbObjectLookupBean entryLookupBean = new MetaDbObjectLookupBean();
            entryLookupBean.setObjectId(entryObject.getId());
            entryLookupBean.setName(entryObject.getName());
            responseBean.setMetaDbObject(entryLookupBean);

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public DynaGenericResponseBean updatePropertyGroupImpl(UpdatePropertyGroupRequestBean requestBean,
                                                           WebServiceSessionBean wsSessionBean,
                                                           SessionController sessionController)
        throws DynaWebservicesException {
        DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            MetaDbPropertyGroupObjectSessionFacade groupSessionFacade = new MetaDbPropertyGroupObjectSessionFacade(
                sessionController);

            // Groups use the same not-found contract as bundles and entries: error key
            // ObjectNotFound, code 100, a log text, and an abort through the finally block.
            GlobalObjectClientBean group = lookupObject(sessionController, requestBean.getMetaDbGroupObject());
            if (group == null) {
                responseBean.setErrorKey("valdator.roi.remote.exception.ObjectNotFound");
                responseBean.setErrorCode(100);
                responseBean.setLogError("Given metaDb group was not found: " + requestBean.getMetaDbGroupObject());
                return responseBean;
            }

            groupSessionFacade.setGlobalObject(group);
            groupSessionFacade.setWithTransaction(true);
            groupSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
            groupSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                requestBean.getDescription());

            groupSessionFacade.update();

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public GetPropertyValueResponseBean getPropertyValueImpl(GetPropertyValueRequestBean requestBean,
                                                             WebServiceSessionBean wsSessionBean,
                                                             SessionController sessionController)
        throws DynaWebservicesException {
        GetPropertyValueResponseBean responseBean = new GetPropertyValueResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            // The request's notCached flag is passed along. With a property key it reaches
            // findByPath; without one, lookupMetaDbObject builds a plain MetaDbPropertyBean from
            // the inherited lookup and the flag is not used.
            MetaDbPropertyBean item = lookupMetaDbObject(sessionController, requestBean.getMetaDbObject(),
                requestBean.getNotCached());
            if (item != null) {
                // The value fields are filled only when the found bean is a
                // MetaDbPropertyEntryBean. Other results return name and id but leave the entry
                // value and data type unset.
                if (item instanceof MetaDbPropertyEntryBean) {
                    MetaDbPropertyEntryBean mdbObject = (MetaDbPropertyEntryBean) item;
                    MetaDbUtils mdbu = new MetaDbUtils(sessionController);
                    // The value returned is what MetaDbUtils.replaceStringValue produces for the
                    // entry and its data type, not the raw stored field.
                    responseBean.setEntryValue(mdbu.replaceStringValue(mdbObject, mdbObject.getEntryDataType()));
                    responseBean.setEntryDataType(mdbObject.getEntryDataType());
                }

                // The response echoes the property key from the request, not one derived from the
                // found item. When item is null, the response is returned with no metaDbObject and
                // with no error set here.
                MetaDbObjectLookupBean metaDbObject = new MetaDbObjectLookupBean();
                metaDbObject.setName(item.getName());
                metaDbObject.setPropertyKey(requestBean.getMetaDbObject().getPropertyKey());
                metaDbObject.setObjectId(item.getId());
                responseBean.setMetaDbObject(metaDbObject);
            }

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public ListPropertyBundleResponseBean listPropertyBundleImpl(ListPropertyBundleRequestBean requestBean,
                                                                 WebServiceSessionBean wsSessionBean,
                                                                 SessionController sessionController)
        throws DynaWebservicesException {
        ListPropertyBundleResponseBean responseBean = new ListPropertyBundleResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            // The request's property key is the prefix for every child key built below, so
            // children are reported relative to the key the caller used.
            String propertyKey = requestBean.getMetaDbObject().getPropertyKey();
            boolean notCached = requestBean.getNotCached();
            MetaDbObjectLookupBean[] metaDbObjects = null;
            MetaDbPropertyBean path = lookupMetaDbObject(sessionController, requestBean.getMetaDbObject(), notCached);
            // Only a MetaDbPropertyBundleBean is listed. Any other result, or null, leaves
            // metaDbObjects null in the response.
            if (path != null && path instanceof MetaDbPropertyBundleBean) {
                MetaDbUtils mdbu = new MetaDbUtils(sessionController);
                // getItems receives the key, the bundle and the notCached flag, so the cache
                // choice made by the caller also applies to the children.
                MetaDbPropertyBean[] items = mdbu.getItems(propertyKey, (MetaDbPropertyBundleBean) path, notCached);
                if (items != null) {
                    int len = items.length;
                    ArrayList metaDbObjectsTemp = new ArrayList();
                    for (int i = 0; i < len; i++) {
                        int filterForType = requestBean.getFilterForType();
                        // filterForType 0 keeps all items, 1 keeps only bundles and 2 keeps only
                        // entries; any other value keeps nothing. Example: children [bundle A,
                        // entry B] with filter 2 gives one result for B.
                        if (filterForType == 0
                            || filterForType == 1 && items[i] instanceof MetaDbPropertyBundleBean
                            || filterForType == 2 && items[i] instanceof MetaDbPropertyEntryBean) {
                            MetaDbObjectLookupBean mdbObject = new MetaDbObjectLookupBean();
                            mdbObject.setName(items[i].getName());
                            // Child key = parent key + "/" + name. Example: key "cfg/mail" and
                            // child "host" give "cfg/mail/host", which a caller can send back as a
                            // property key.
                            mdbObject.setPropertyKey(propertyKey + "/" + items[i].getName());
                            mdbObject.setObjectId(items[i].getId());
                            metaDbObjectsTemp.add(mdbObject);
                        }
                    }
                    // The matches are copied into a typed array. When nothing matched,
                    // metaDbObjects stays null rather than becoming a zero-length array.
                    int retLen = metaDbObjectsTemp.size();
                    if (retLen > 0) {
                        metaDbObjects = new MetaDbObjectLookupBean[retLen];
                        for (int i = 0; i < retLen; i++) {
                            metaDbObjects[i] = (MetaDbObjectLookupBean) metaDbObjectsTemp.get(i);
                        }
                    }
                }
            }
            responseBean.setMetaDbObjects(metaDbObjects);

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public DynaGenericResponseBean clearCacheImpl(ClearCacheRequestBean requestBean,
                                                  WebServiceSessionBean wsSessionBean, SessionController sessionController)
        throws DynaWebservicesException {
        DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            // Rebuilds the shared MetaDbCache singleton, which affects every later cached lookup
            // and not just this session. No field of the request is read.
            MetaDbCache.getInstance().rebuild();

            rth.end();
            rth = null;
        } catch (Exception e) {
            handleException(e, responseBean);
        } finally {
            if (rth != null) {
                try {
                    rth.abort();
                    rth = null;
                } catch (Exception e) {
                }
            }
        }
        return responseBean;
    }

    public GetEADesignerDefResponseBean createEADesignerDefImpl(GetEADesignerDefRequestBean requestBean,
                                                                WebServiceSessionBean wsSessionBean,
                                                                SessionController sessionController)
        throws DynaWebservicesException {
        GetEADesignerDefResponseBean responseBean = new GetEADesignerDefResponseBean();

        // metaDbPath must be non-null: StringTokenizer throws on a null string, and that happens
        // before the try block, so it does not pass through handleException.
        String metaDbPath = requestBean.getMetaDBPath();
        String sign = "B";
        String depth = "";
        StringBuffer sBuffer = new StringBuffer();
        // Each path segment becomes a header line tagged (B), indented by one "|" per earlier
        // segment. Example: "a/b" gives "a (B)" and "|b (B)" and leaves depth at "||". Empty
        // segments such as in "a//b" are skipped by StringTokenizer.
        StringTokenizer st = new StringTokenizer(metaDbPath, "/");
        while (st.hasMoreElements()) {
            String next = (String) st.nextElement();
            sBuffer.append(depth + next + " (" + sign + ")\n");
            depth = depth + "|";
        }
        // This separator line divides the path header from the tree listing that metaDbWalker
        // appends below it.
        sBuffer.append("--------------------\n");

        // Failures here are reported in the response through handleException. The caller gets
        // whatever the buffer holds so far, possibly only the header. This method opens no
        // RoiTransactionHandler.
        try {
            // The request path is taken relative to "/valdator/ngos/MetaDb/". Example: "a/b" looks
            // up "/valdator/ngos/MetaDb/a/b". The result is cast to FolderObjectClientBean, so the
            // path must name a folder object.
            FolderObjectClientBean mdbFolder = ((FolderObjectClientBean) sessionController
                .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + metaDbPath));

            // The walk continues with the depth left by the header loop, so the children of the
            // last path segment are indented one "|" deeper than it.
            metaDbWalker(sessionController,
                mdbFolder,
                metaDbPath,
                depth,
                sBuffer);
        } catch (Exception ex) {
            handleException(ex, responseBean);
        }
        responseBean.setDefString(sBuffer.toString());
        return responseBean;
    }

    /**
     * A MetaDbObjectLookupBean with a non-empty property key is resolved by path, and that takes
     * precedence over any other identifier in the bean. All other lookup beans go to the inherited
     * lookupObject.
     */
    @Override
    protected GlobalObjectClientBean lookupObject(SessionController sessionController, ObjectLookupBean olBean)
        throws Exception {
        if (olBean instanceof MetaDbObjectLookupBean) {
            MetaDbObjectLookupBean mdlBean = (MetaDbObjectLookupBean) olBean;
            if (mdlBean.getPropertyKey() != null && mdlBean.getPropertyKey().length() > 0) {
                MetaDbUtils mdbu = new MetaDbUtils(sessionController);
                // false is passed as findByPath's second argument, where lookupMetaDbObject passes
                // the request's notCached flag. The id of the found bean is then used to fetch the
                // full GlobalObjectClientBean.
                MetaDbPropertyBean propBean = mdbu.findByPath(mdlBean.getPropertyKey(), false);
                return sessionController.getGlobalObjectById(propBean.getId());
            }
        }
        return super.lookupObject(sessionController, olBean);
    }

    /**
     * Returns the MetaDbUtils bean for a property key. Without a key, the result is a new
     * MetaDbPropertyBean carrying only the id, name and folder flag of the object found by
     * lookupObject.
     */
    private MetaDbPropertyBean lookupMetaDbObject(SessionController sessionController, MetaDbObjectLookupBean mdlBean,
                                                  boolean notCached) throws Exception {
        if (mdlBean.getPropertyKey() != null && mdlBean.getPropertyKey().length() > 0) {
            MetaDbUtils mdbu = new MetaDbUtils(sessionController);
            return mdbu.findByPath(mdlBean.getPropertyKey(), notCached);
        } else {
            // The key is empty on this branch, so the overridden lookupObject falls through to the
            // inherited lookup.
            GlobalObjectClientBean globalObject = lookupObject(sessionController, mdlBean);
            MetaDbPropertyBean metaDbProperty = new MetaDbPropertyBean();
            metaDbProperty.setId(globalObject.getId());
            metaDbProperty.setName(globalObject.getName());
            metaDbProperty.setIsFolder(globalObject.getIsFolder());
            return metaDbProperty;
        }
    }

    /**
     * Appends one line per child in the form depth + name + optional "=value" + " (sign)", then
     * recurses into every child that is a FolderObjectClientBean. This gives a depth-first listing
     * in the order getItems returns the children.
     */
    private void metaDbWalker(SessionController sessionController, FolderObjectClientBean mdbFolder,
                              String metaDbPath, String depth, StringBuffer sBuffer) throws Exception {
        GlobalObjectClientBean[] subItems = mdbFolder.getItems();
        if (subItems != null) {
            int len = subItems.length;
            for (int i = 0; i < len; i++) {
                String name = subItems[i].getName();
                String sign = "";
                String value = null;
                // Entries of type 1 and 64 get sign E, and entries of type 4096 get sign C.
                // Entries of other types get an empty sign and no value, so they print as "name
                // ()".
                if (subItems[i] instanceof MetaDbPropertyEntryObjectClientBean) {
                    MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) subItems[i];
                    if (entry.getEntryDataType() == 1L) {
                        sign = "E";
                        value = entry.getStringValue();
                        // A Delimiter entry whose value is exactly "||" is written with a
                        // backslash before each bar. The same two bars are the separator used
                        // below to join type 64 array values.
                        if (name.equalsIgnoreCase("Delimiter") && value.equals("||")) {
                            value = "\\|\\|";
                        }
                    } else if (entry.getEntryDataType() == 64L) {
                        sign = "E";
                        value = "";
                        String sep = "";
                        String[] sArr = entry.getStringArrayValue();
                        int len1 = sArr.length;
                        // Array values are joined with "||" and no leading separator. Example:
                        // {"a","b","c"} gives "a||b||c", and an empty array gives an empty value.
                        for (int j = 0; j < len1; j++) {
                            value = value + sep + sArr[j];
                            sep = "||";
                        }
                    } else if (entry.getEntryDataType() == 4096L) {
                        sign = "C";
                        StringUtils stringUtils = new StringUtils();
                        value = entry.getContentString();
                        // CRLF is normalised to LF first, so each line break receives exactly one
                        // backslash in the next step. Example: "x\r\ny" becomes x, a backslash, a
                        // newline, then y.
                        value = stringUtils.strReplace(value, "\r\n", "\n");
                        value = stringUtils.strReplace(value, "\n", "\\\n");
                    }
                } else if (subItems[i] instanceof MetaDbPropertyBundleObjectClientBean) {
                    MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) subItems[i];
                    sign = "B";
                } else if (subItems[i] instanceof MetaDbPropertyGroupObjectClientBean) {
                    MetaDbPropertyGroupObjectClientBean group = (MetaDbPropertyGroupObjectClientBean) subItems[i];
                    sign = "G";
                }
                sBuffer.append(depth + name);
                // E and C lines always carry "=", with an empty value when the stored value was
                // null. Example: entry "host" holding "srv1" at depth "||" gives "||host=srv1
                // (E)".
                if (sign.equals("E") || sign.equals("C")) {
                    if (value == null) {
                        value = "";
                    }
                    sBuffer.append("=" + value);
                } else if (value != null) {
                    sBuffer.append("=" + value);
                }
                sBuffer.append(" (" + sign + ")\n");

                // The child path and one extra "|" of depth are passed down, so nested children
                // print one level further indented under their parent line.
                if (subItems[i] instanceof FolderObjectClientBean) {
                    FolderObjectClientBean folder = (FolderObjectClientBean) subItems[i];
                    metaDbWalker(sessionController, folder, metaDbPath + "/" + name, depth + "|", sBuffer);
                }
            }
        }
    }
}
