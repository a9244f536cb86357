package valdator.roiwebui.viewmasks.extendedattributes.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabGateway;
import valdator.roiwebui.ejb.designedattributestab.ExtendedAttributesTabInterface;
import valdator.roiwebui.list.loadhelper.ObjectInfoPathListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean;
import valdator.roiwebui.viewmasks.objectinfo.common.ObjectInfoPathItemContainer;
import valdator.webcomponents.common.WebContext;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ViewMaskLoadAction to get all set extended attributes of provided object.
 */
public class ExtendedAttributesTabLoadAction implements ViewMaskLoadActionInterface {

    /**
     * declared parameter for the EA Prefix.
     */
    public static String EXT_ATTR_KEY_PREFIX = "extendedAttributeTextPrefix";

    @Override
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
                    HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
                    throws Exception {
        ActionForward actionForward = null;

        if (actionForm.getObjectIds() != null) {
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            String objectId = st.nextElement().toString();

            GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));

            String keyPrefix = (String) viewMaskContext.getAttribute("extendedAttributeTextPrefix");

            // load facade and call getExtendedAttributesGroupList(...)
            ExtendedAttributesTabInterface eaTabLoader = DesignedAttributesTabGateway.getExtendedAttributesTabInstance();
            ArrayList eaGroups =
                            eaTabLoader.getExtendedAttributesGroupList(globalObject, keyPrefix, sessionController,
                                            request);

            actionForm.setAttribute("extendedAttributes", eaGroups);
        }

        return actionForward;
    }


    /**
     * Returns attribute label from specified parameters.
     * 
     * @param webContext
     *            to get actual display locale
     * @param keyPrefix
     *            from categoryinfo of designed attribute
     * @param name
     *            of attribute
     * @return label name
     * 
     * @throws Exception
     */
    public static String getVariableName(WebContext webContext, String keyPrefix, String name) throws Exception {
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();

        String key = name;
        String displayName = null;

        if (key.indexOf(".") != -1) {
            displayName = wrp.getText(webContext.getLocale(), key);
        }

        if (displayName == null || key.equals(displayName)) {
            if (keyPrefix != null) {
                key = keyPrefix + "." + name;
            }
            
            displayName = wrp.getText(webContext.getLocale(), key);

            if (key.equals(displayName)) {
                displayName = name;
                if (!displayName.endsWith(":")) {
                    displayName = displayName + ":";
                }
            }
        }

        return displayName;
    }


    /**
     * Returns display value from specified parameters.
     * 
     * @param webContext
     *            to get actual display locale
     * @param keyPrefix
     *            from category information in ea definition
     * @param name
     *            of attribute
     * @param type
     *            of attribute
     * @param value
     *            of set attribute
     * @return formated value as string
     * 
     * @throws Exception
     */
    public static String getVariableValue(WebContext webContext, String keyPrefix, String name, String type, Object value)
                    throws Exception {
        return getVariableValue(webContext, keyPrefix, name, type, value, true);
    }


    /**
     * Returns display value from specified parameters. '\n' characters are replaced with &lt;br&gt;.
     * 
     * @param webContext
     *            to get actual display locale
     * @param keyPrefix
     *            from category information in ea definition
     * @param name
     *            of attribute
     * @param type
     *            of attribute
     * @param value
     *            of set attribute
     * @param doReplace
     *            currently not evaluated
     * @return formated value as string
     * 
     * @throws Exception
     */
    public static String getVariableValue(WebContext webContext, String keyPrefix, String name, String type,
                    Object value, boolean doReplace) throws Exception {
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();
        String valueStr = null;
        if (value != null) {
            if (value instanceof Date) {
                if (((Date) value).getTime() == 0) {
                    valueStr = "";
                } else {
                    String format = wrp.getText(webContext.getLocale(), "VALDATOR.ROIWEBUI.DateTimePattern");
                    if (type != null && type.equalsIgnoreCase("DATE")) {
                        format = wrp.getText(webContext.getLocale(), "VALDATOR.ROIWEBUI.DatePattern");
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    valueStr = sdf.format(((Date) value));
                }
            } else if (value instanceof Double) {
                String format = wrp.getText(webContext.getLocale(), "VALDATOR.ROIWEBUI.DoublePattern");
                DecimalFormat dcf = new DecimalFormat(format);
                valueStr = dcf.format((Double) value);
            } else if (value instanceof Boolean) {
                boolean bVal = ((Boolean) value).booleanValue();
                Locale locale = webContext.getLocale();
                if (bVal) {
                    valueStr = wrp.getText(locale, "valdator.roiwebui.eadesigner.True");
                } else {
                    valueStr = wrp.getText(locale, "valdator.roiwebui.eadesigner.False");
                }
            } else {
                valueStr = value.toString();
            }

            valueStr = valueStr.replaceAll("\n", "<br>");
        }

        // if a key prefix is set, it tries to translate the value with the current locale.
        String key = null;
        if (keyPrefix != null) {
            key = keyPrefix + "." + name.toLowerCase() + ".IsTranslated";
            String isTrans = wrp.getText(webContext.getLocale(), key);
            if (isTrans != null && new Boolean(isTrans) && value != null) {
                key = keyPrefix + "." + name.toLowerCase() + "." + value.toString();
                valueStr = wrp.getText(webContext.getLocale(), key);
            }
        }

        return valueStr;
    }


    /**
     * Handles data if object from attribute value. Fills bundle with object information like id,
     * web service session id and icon.
     * 
     * @param sessionController
     *            to get valdator classes
     * @param request
     *            to get context information
     * @param wrp
     *            to get display locale
     * @param attr
     *            to display in line column of the list component
     * @param value
     *            object value to load object information and put it to attribute
     * @throws Exception
     */
    public static void handleGlobalObject(SessionController sessionController, HttpServletRequest request,
                    WebResourcesProperties wrp, AttributeItemBean attr, Object value) throws Exception {

        GlobalObjectClientBean obj = null;
        try {
            obj = sessionController.getGlobalObjectById((Long) value);
        } catch (Exception e) {
        // do nothing
        }

        if (obj != null) {
            attr.setAttribute("isGlobalObject", "true");
            attr.setAttribute("id", obj.getId());
            attr.setAttribute("wsSessionId", sessionController.getWebServiceSessionId());
            attr.setAttribute("symbol", wrp.getSmallIcon(obj));

            PathHelper pathHelper = new PathHelper();
            PathInfoBean pathInfoBean = pathHelper.getPath(obj, request);
            attr.setValue(pathInfoBean.getPath());

            attr.setSecondValue("" + obj.getId()); // put object id in value as index 1 for hyperlink use
        }
    }


    /**
     * Returns a list with a PathInformationBean for provided GlobalObjectClientBean.
     * 
     * @param request
     * @param wrp
     * @param obj
     * @return list of PathInformationBean's for provided object.
     * @throws Exception
     */
    private static List getSingleEntryGlobalObjectList(HttpServletRequest request, WebResourcesProperties wrp,
                    GlobalObjectClientBean obj) throws Exception {
        ObjectInfoPathListLoadHelper loadHelperSingleObject =
                        new ObjectInfoPathListLoadHelper(WebContext.getInstance(request), request);

        RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
        ObjectInfoBean objectInfoBean = webUIHelper.getObjectInfo(obj, request);
        objectInfoBean.setIsInterlaced(false);
        objectInfoBean.setGlobalObject(obj);

        FolderObjectClientBean[] parents = obj.getParents();
        if (parents != null) {
            PathHelper pathHelper = new PathHelper();
            int len = parents.length;
            for (int i=0; i<len; i++) {
                PathInfoBean pathInfoBean = pathHelper.getPath(parents[i], request);
                if (pathInfoBean != null) {
                    pathInfoBean.setIcon(wrp.getSmallIcon(parents[i]));
                    pathInfoBean.setIsInterlaced(i%2 == 1);
                    objectInfoBean.getPathList().add(pathInfoBean);
                }
            }
        }

        ObjectInfoPathItemContainer[] itemContainer = new ObjectInfoPathItemContainer[]{
            new ObjectInfoPathItemContainer(objectInfoBean, obj, null)
        };

        return loadHelperSingleObject.getItemList(null, itemContainer, 0, 1);
    }

}
