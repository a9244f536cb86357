/*
 * Looks up a registered port for the form's user name and a fixed address string, stores the port
 * on the form, and forwards to "next" when a port was found or to "error" when the helper returns
 * -1. Exceptions are printed and produce a null forward.
 */
package valdator.roiwebui.actions;

import valdator.roiwebui.actionforms.ClientExecutePortActionForm;
import valdator.roiwebui.common.RegisterPortHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClientExecutePortAction extends Action
{
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException     	     
	{
        try
		{        
            ClientExecutePortActionForm actionForm = ( ClientExecutePortActionForm)form;
            System.out.println( "ClientExecutePortAction: start");
            
            // fixed placeholder address used for the port lookup
            String ip = "FAKE";
            System.out.println( "ClientExecutePortAction: ip="+ ip);
            
            System.out.println( "ClientExecutePortAction: ip="+ actionForm.getUserName() );
            
            // -1 is the only value treated as not found, so any other value, 0 included, leads to
            // "next".
            int port = RegisterPortHelper.getPort( actionForm.getUserName(), ip);
            actionForm.setPort( port);
            
            ActionForward actionForward = null;
            if(port != -1){
            	actionForward = mapping.findForward( "next");	
            }else{
            	actionForward = mapping.findForward( "error");
            }
            
            return actionForward;
		}
		catch( Exception e)
		{
			e.printStackTrace( System.err);
			return null;
		}		
	}
}
