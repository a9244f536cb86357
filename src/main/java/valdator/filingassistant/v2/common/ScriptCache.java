/*
 * Runs scripts in a fresh EngineContext with session controllers, folder, data and optionally
 * objects bound as variables, and turns script results into PropertyArray entries. Each eval
 * overload creates a context, binds its variables, evaluates, and releases the context in a
 * finally block so it is freed on success and on failure. Any exception is turned into an
 * ApiInternalServerErrorException by handle. Two overloads return a Pair of the script's return
 * value and whatever the data variable holds afterwards, which lets a script pass modified data
 * back to its caller.
 */
package valdator.filingassistant.v2.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.commons.tuple.Pair;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ScriptCache{

   /**
    * The tempered dot stops at the first closing marker, and DOTALL lets a block comment span
    * lines.
    */
   private static final Pattern blockComment = Pattern.compile("/\\*((?!\\*/).)*\\*/",Pattern.DOTALL);
   private static final Pattern lineComment  = Pattern.compile("//.*");
   private static final Pattern whitespace   = Pattern.compile("[\n\r\t ]+");

   /**
    * Returns null without creating a context when the script is empty after comment stripping, so
    * callers must check for null before using the Pair.
    */
   public static Pair<Object,Object> eval(final SessionController sessionController,
                                          final SessionController sessionControllerAdmin,
                                          final FolderObject folder,
                                          final Map<String,Object> data,
                                          final String script) throws ApiException{

      if(isEmpty(script)){ return null; }
      final EngineContext engineContext = new EngineContext(false, sessionController);
      try{
         // Both session controllers are bound under a long and a short name, so scripts may use
         // either.
         engineContext.put("sessionController", sessionController);
         engineContext.put("sc" , sessionController);
         engineContext.put("sessionControllerAdmin", sessionControllerAdmin);
         engineContext.put("sca", sessionControllerAdmin);
         engineContext.put("folder", folder);
         engineContext.put("data" , Property.unwrap(data));
         // The second element is read back after evaluation, so reassigning data inside the script
         // is visible to the caller.
         return new Pair<>(engineContext.eval(script), engineContext.get("data"));
      }
      catch(final Exception e){
         throw handle(e);
      }
      finally{
         engineContext.release();
      }
   }

   /**
    * Same bindings as the map overload plus objects, but only the script's return value is
    * returned, not the data binding.
    */
   public static Object eval(final SessionController sessionController,
                             final SessionController sessionControllerAdmin,
                             final FolderObject folder,
                             final Object data,
                             final List<? extends BaseObject> objects,
                             final String script) throws ApiException{

      if(isEmpty(script)){ return null; }
      final EngineContext engineContext = new EngineContext(false, sessionController);
      try{
         engineContext.put("sessionController", sessionController);
         engineContext.put("sc" , sessionController);
         engineContext.put("sessionControllerAdmin", sessionControllerAdmin);
         engineContext.put("sca", sessionControllerAdmin);
         engineContext.put("folder", folder);
         engineContext.put("data" , Property.unwrap(data));
         engineContext.put("objects" , objects);
         return engineContext.eval(script);
      }
      catch(final Exception e){
         throw handle(e);
      }
      finally{
         engineContext.release();
      }
   }

   /**
    * Unlike the other overloads, this one has no empty-script check, binds no folder, and binds
    * data as given without Property.unwrap.
    */
   public static Pair<Object,Object> eval(final SessionController sessionController,
                                          final SessionController sessionControllerAdmin,
                                          final Object data,
                                          final String script) throws ApiException{

      final EngineContext engineContext = new EngineContext(false, sessionController);
      try{
         engineContext.put("sessionController", sessionController);
         engineContext.put("sc" , sessionController);
         engineContext.put("sessionControllerAdmin", sessionControllerAdmin);
         engineContext.put("sca", sessionControllerAdmin);
         engineContext.put("data" , data);
         return new Pair<>(engineContext.eval(script), engineContext.get("data"));
      }
      catch(final Exception e){
         throw handle(e);
      }
      finally{
         engineContext.release();
      }
   }

   public static PropertyArray wrapArray(final Object result){

      // A null Property yields an empty array, so append adds nothing for such a result.
      final Property property = Property.valueOf(result);
      if(property == null){
         return new PropertyArray();
      }
      return property.getArray();
   }

   public static void append(final PropertyArray results, final Object result){

      results.addAll(wrapArray(result).getProperties());
   }

   /*
    * Checks if a script only consists of comments or whitespace.
    */
   public static boolean isEmpty(String script){

      if(script == null){ return true; }
      script = blockComment.matcher(script).replaceAll("");
      script = lineComment.matcher(script).replaceAll("");
      script = whitespace.matcher(script).replaceAll("");
      return script.isEmpty();
   }

   /**
    * A non-empty message is kept and paired with the exception's cause rather than the exception
    * itself; otherwise a generic message wraps the whole exception.
    */
   private static ApiException handle(final Exception e){

      final Throwable cause = e.getCause();
      final String message = e.getMessage();
      if(message != null && !message.isEmpty()){
         if(cause != null){
            return new ApiInternalServerErrorException(message, cause);
         }
         return new ApiInternalServerErrorException(message);
      }
      return new ApiInternalServerErrorException("Error running script", e);
   }
}
