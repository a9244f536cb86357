package valdator.roiwebui.tree.treerenderer;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.AclWatchHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.tree.treenode.RoiTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.common.TreeUrl;
import valdator.webcomponents.tree.treenode.TreeNode;
import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is the base tree implementation for the roiWebUI.
 */
public class RoiTreeRenderer extends BaseTreeRenderer
{
    /*
     * Renderer constructor
     */
    public RoiTreeRenderer(WebContext webContext)
    {
        super(webContext);
    }

    /*
     * Subclasses may override this method to return the right url
     */
    public TreeUrl getUrl() throws Exception
    {
        TreeUrl tUrl = new TreeUrl();
        tUrl.setUrl("");
        tUrl.setTarget("");
        return tUrl;
    }

    /*
     * This is the default getIcon method. Subclasses may override this method to add for
     * example an other icon.
     */
    public TreeIcon getIcon()
    {
        return null;
    }

    /*
     * This is the default style method. Subclasses may override this method to add for
     * example an other stylesheet class.
     */
    public String getStyleSheet()
    {
        return "node";
    }

    /**
     * This method will render the single tree node image, link and text.
     *
     * @param isSelected
     * @param parentId
     * @param depth
     * @param offset
     * @param startFolderId
     * @param html
     * @param isOpen
     * @param treeSessionBean
     * @param request
     */
    public void renderTreeEntry(boolean isSelected, String parentId, int depth, int offset, String startFolderId, StringBuffer html,
            boolean isOpen, TreeSessionBean treeSessionBean, HttpServletRequest request)
    {

        try
        {
            //check if we have this object id in our ACL's
            RoiWebUILogin login = RoiWebUILogin.getInstance(this.webContext.getHttpSession(), null);
            SessionController sessionController = login.getSessionController();

            AclWatchHelper aclWatcherHelper = new AclWatchHelper(sessionController);
            String cssAclSuffix = aclWatcherHelper.getCssSuffix(new Long(this.treeNode.getId()));

            //select the different stylesheets for this entry
            String cssSuffix = isSelected ? "_selected" : "";
            if (cssAclSuffix.length() > 0)
            {
                cssSuffix += cssAclSuffix;
            }
            else if (!this.treeNode.hasSubItems())
            {
                cssSuffix += "_gray";
            }
            
            //open the line
            html.append("<nobr>");

            //insert offset
            html.append("<img align=\"top\" src=\"/roiwebui/imageservlet/empty.gif\" height=1 width=\""
                    + ((depth * 18) + offset) + "\">");

            //create the plus/minus node button images
            if (!this.treeNode.getId().equals(startFolderId))
            {
                generatePlusMinusButton(this.treeNode, html, isOpen);
            }
            else
            {
                html
                        .append("&nbsp;<img class=\"imgClass\" align=\"middle\" src=\"/roiwebui/imageservlet/empty.gif\" height=1 width=1>");
            }
            //get the target url
            String url = getUrl() == null ? null : getUrl().getUrl();
            String target = getUrl() == null ? null : getUrl().getTarget();
            //get the stylesheet from the renderer (depends on what has overwritten the method)
            String nodeStyle = this.getStyleSheet();
            //create the node image
            generateNodeImage(this.treeNode, html);

            //description info icon
            try
            {
                String icon = null;

                ParameterAccessIdentifierHelper helper = ParameterAccessIdentifierHelper.getInstance(request);

                if ((this.treeNode instanceof RoiTreeNode) && helper.getHasIdentifier("ShowTreeInfoIcon"))
                {
                    RoiTreeNode rtn = (RoiTreeNode) this.treeNode;
                    GlobalObjectClientBean obj = rtn.getObject();

                    if ((obj.getDescription() != null) && (obj.getDescription().trim().length() > 0))
                    {
                        icon = "tinfo.gif";
                        String imgUrl = "/roiwebui/imageservlet/" + icon;
                        html
                                .append("<a href=\"JavaScript:showDescriptionCL('"
                                        + obj.getId()
                                        + "')\"><img "
                                        + "border=\"0\" align=\"top\" class=\"imgClass\" width=18 "
                                        + "onmouseover=\"showDescriptionMO('" + obj.getId() + "')\" "
                                        + "onmouseout=\"showDescriptionMOut('" + obj.getId() + "')\" " + "height=18 src=\"" + imgUrl
                                        + "\"></a>");
                    }
                    else
                    {
                        icon = "tinfogray.gif";
                        String imgUrl = "/roiwebui/imageservlet/" + icon;
                        html.append("<a href=\"JavaScript:showDescriptionCL('" + obj.getId() + "')\"><img "
                                + "border=\"0\" align=\"top\" class=\"imgClass\" width=18 " + "height=18 src=\"" + imgUrl + "\"></a>");
                    }
                }
            }
            catch (Exception e)
            {
                //nothing to do here - only layout stuff
            }

            //and the link and css class stylesheet  
            String nid = this.treeNode.getId();

            //the link url
            html.append("<a name=\"" + escapeHtmlAttribute(this.treeNode.getChainId()) + "\"" + "href=\"JavaScript:treeClickFromTree('"
                    + escapeJsString(url) + "','" + escapeJsString(target) + "',escape('" + escapeJsString(nid) + "'),'"
                    + escapeJsString(startFolderId) + "','" + escapeJsString(this.treeNode.getChainId()) + "', false)\" " + "class=\""
                    + nodeStyle + cssSuffix + "\">");

            String nodeLabel = this.treeNode.getLabel(startFolderId, request);

            //add the label
            html.append(nodeLabel + "</a>" + "</nobr><br>" + "\n\n");

        }
        catch (Exception e)
        {
        }
    }

    /**
     * This method will render the plus/minus node button.
     * 
     * @param treeNode
     * @param html
     * @param isOpen
     * @throws Exception
     */
    private void generatePlusMinusButton(TreeNode treeNode, StringBuffer html, boolean isOpen) throws Exception
    {
        String btn = "/roiwebui/imageservlet/empty.gif";
        String lnkST = "";
        String lnkET = "";
        if (treeNode.hasSubFolders())
        {
            if (isOpen)
            {
                btn = "/roiwebui/imageservlet/btnMinus.gif";
            }
            else
            {
                btn = "/roiwebui/imageservlet/btnPlus.gif";
            }
            String nid = treeNode.getChainId();
            lnkST = "<a href=\"JavaScript:openCloseTree(escape('" + escapeJsString(nid) + "'));\">";
            lnkET = "</a>";
        }
        html.append(lnkST);
        html.append("<img align=\"top\" border=0 width=18 height=18 src=\"" + btn + "\">");
        html.append("<img align=\"bottom\" src=\"/roiwebui/imageservlet/empty.gif\" border=\"0\" width=\"1\" height=\"13\">");
        html.append(lnkET);
    }

    /**
     * This method will render the node image. The image is taken from getIcon; if no
     * icon is given the default folder image will be used.
     * 
     * @param treeNode
     * @param html
     * @throws Exception
     */
    private void generateNodeImage(TreeNode treeNode, StringBuffer html) throws Exception
    {
        String imgUrl;
        treeNode.getTreeRenderer();
        //did we overwrite the getIcon method in the renderer class
        if (getIcon() == null)
        {
            //no -> default folder icon
            imgUrl = "/roiwebui/imageservlet/folder.gif";
        }
        else
        {
            //yes -> node specific icon
            imgUrl = "/roiwebui/imageservlet/" + getIcon().getImageUrl();
        }
        html.append("<img align=\"top\" class=\"imgClass\" width=18 height=18 src=\"" + imgUrl + "\">");
    }

    /**
     * Encodes a value for use inside a single-quoted JavaScript string literal that is
     * embedded in an HTML attribute.
     * 
     * @param value
     * @return the encoded value
     */
    private static String escapeJsString(Object value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'
                    || c == '/')
            {
                sb.append(c);
            }
            else
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Encodes a value for use inside a double-quoted HTML attribute.
     * 
     * @param value
     * @return the encoded value
     */
    private static String escapeHtmlAttribute(Object value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
