package valdator.roi.searchengine;

import valdator.roi.ejb.common.SessionController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Functions a search query can call as ${NAME} or ${NAME:params}; the index search replaces the
 * placeholder with the text the function registered under NAME returns.
 */
public class Functions {

    public interface Function {
        public String apply(SessionController sessionController, String params) throws Exception;
    }

    private static final Map<String, Function> functions = new ConcurrentHashMap<String, Function>();

    public static void register(String name, Function function) {
        functions.put(name, function);
    }

    /**
     * @return the function registered under the name, null if there is none
     */
    public static Function get(String name) {
        return functions.get(name);
    }
}
