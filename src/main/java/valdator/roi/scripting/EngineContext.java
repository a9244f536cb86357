/*
 * Runs scripts stored as repository content in a lazily built engine, finding them relative to the
 * running script, by absolute path, or under the library folder. Compiled scripts sit in a static
 * cache keyed by content id and shared by all contexts; a stack of running scripts supplies the
 * base folder for relative paths and the name chain for getScriptName. The builtins resolve and
 * load let scripts turn a path into an id and then run that id in their own scope, with resolved
 * ids remembered per context. pre and post are hooks around every run.
 */
package valdator.roi.scripting;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

public class EngineContext {
	protected final boolean sandboxed;
	protected final SessionController sessionController;
	private Engine engine;
	/**
	 * Maps ids returned by resolve to their content so load can skip a lookup; entries are never
	 * removed while the context lives.
	 */
	private final Map<String, ContentInterface> resolved = new HashMap<String, ContentInterface>();
	/**
	 * Static, so compiled scripts are shared by every context; nothing here calls preparePurge or
	 * purge on it, so entries stay until replaced for the same id.
	 */
	private static final Cache<Script> scriptCache = new Cache<Script>();
	/**
	 * Used as a stack with push and pop at the head, so the first element is the innermost running
	 * script.
	 */
	private final Deque<ScriptStackElement> scriptStack = new LinkedList<ScriptStackElement>();

	public EngineContext(boolean sandboxed, SessionController sessionController) {
		this.sandboxed = sandboxed;
		this.sessionController = sessionController;
	}

	/**
	 * Only the engine reference is dropped; the next getEngine builds a new engine and reruns the
	 * library setup.
	 */
	public void release() {
		if (engine != null) {
			engine.shutdown();
			engine = null;
		}
	}

	public Object eval(String source) {
		return eval(source, null);
	}

	public Object eval(String source, String name) {
		// The engine is obtained before pre, so building it happens outside the hooks.
		Engine engine = getEngine();

		pre();
		try {
			return engine.eval(source, name);
		} finally {
			post();
		}
	}

	public Object eval(Reader reader) throws IOException {
		return eval(reader, null);
	}

	public Object eval(Reader reader, String name) throws IOException {
		Engine engine = getEngine();

		pre();
		try {
			return engine.eval(reader, name);
		} finally {
			post();
		}
	}

	private class ScriptStackElement {
		public String name;
		public FolderObjectClientBean parent;

		public ScriptStackElement(ContentInterface ci) throws Exception {
			this.name = ci.getName();
			// The content's first parent is the base folder for ./ and ../ paths inside this
			// script; content with no parent, or that is not a global object, gets null, and
			// relative paths from it then throw.
			this.parent = getParent(ci);
		}
	}

	private FolderObjectClientBean getParent(ContentInterface ci) throws Exception {
		if (ci instanceof GlobalObjectClientBean) {
			GlobalObjectClientBean globalObject = (GlobalObjectClientBean) ci;
			FolderObjectClientBean[] parents = globalObject.getParents();
			if (parents.length > 0) {
				return parents[0];
			}
		}
		return null;
	}

	public Object exec(String path) throws Exception {
		return exec(path, null, null);
	}

	public Object exec(String path, FolderObjectClientBean baseFolder) throws Exception {
		return exec(path, baseFolder, null);
	}

	private Object exec(String path, FolderObjectClientBean baseFolder, Scriptable scope) throws Exception {
		ContentInterface ci = findScript(path, baseFolder);
		if (ci != null)
			return exec(ci, scope);
		else
			throw new Exception("Could not find script: " + path);
	}

	public Object exec(ContentInterface ci) throws Exception {
		return exec(ci, null);
	}

	private Object exec(ContentInterface ci, Scriptable scope) throws Exception {
		Script script = scriptCache.get(ci);
		if (script == null) {
			// On a cache miss the content stream is read as UTF-8 and compiled under the content
			// name; the result replaces any stale entry for the same id.
			script = getEngine().compile(new InputStreamReader(ci.getContentStream(), "UTF-8"), ci.getName());
			scriptCache.put(ci, script);
		}

		// Pushed after compiling, so a compile error leaves the stack untouched; popped in finally
		// so failures in nested scripts unwind it.
		scriptStack.push(new ScriptStackElement(ci));

		Engine engine = getEngine();

		pre();
		try {
			// A non-null scope comes only from load, which runs the script in the calling script's
			// scope.
			if (scope != null)
				return engine.exec(script, scope);
			else {
				return engine.exec(script);
			}
		} finally {
			post();

			scriptStack.pop();
		}
	}

	public String getScriptName() {
		StringBuilder result = new StringBuilder();

		Iterator<ScriptStackElement> iter = scriptStack.iterator();
		// Innermost first: with script a at top level loading b, the result is b:a.
		if (iter.hasNext()) {
			result.append(iter.next().name);
			while (iter.hasNext()) {
				result.append(":").append(iter.next().name);
			}
		}
		return result.toString();
	}

	public Object toJs(Object obj) {
		return getEngine().toJs(obj);
	}

	public Object toJava(Object obj) {
		return getEngine().toJava(obj);
	}

	/**
	 * Returns the value a script threw; any other exception, including a wrapped Java one, gives
	 * null.
	 */
	public static Object getValue(Exception e) {
		if (e instanceof JavaScriptException) {
			return ((JavaScriptException) e).getValue();
		} else {
			return null;
		}
	}

	protected Engine getEngine() {
		if (engine == null) {
			initializeEngine();
		}

		return engine;
	}

	protected void initializeEngine() {
		Map<String, Scriptable> builtins = new HashMap<String, Scriptable>();

		// resolve(path) resolves from the running script's folder or as absolute or library path;
		// resolve(path, parentId) resolves relative to the first parent of an id previously
		// returned by resolve.
		builtins.put("resolve", new BaseFunction() {
			private static final long serialVersionUID = 1L;

			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException {
				if (args.length == 1)
					return resolve(args[0].toString(), null);
				else if (args.length == 2)
					return resolve(args[0].toString(), args[1].toString());
				else
					throw new EvaluatorException("resolve expects one or two arguments");
			}

			// Reports arity 1 although two arguments are accepted; call checks the count itself.
			public int getArity() {
				return 1;
			}
		});

		builtins.put("load", new BaseFunction() {
			private static final long serialVersionUID = 1L;

			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException {
				// Runs the script in the calling script's scope, so its top-level definitions
				// become visible there.
				load(args[0].toString(), scope);
				return null;
			}

			public int getArity() {
				return 1;
			}
		});

		// The engine is stored only after EngineFactory has entered a context, installed the
		// builtins under __ac_builtin and run the library scripts.
		engine = EngineFactory.getEngine(sandboxed, builtins);
	}

	private String resolve(String path, String parentId) throws EvaluatorException {
		ContentInterface ci;
		try {
			// An unknown parentId gives getParent(null), which is null, so the lookup falls back
			// to findScript's default base.
			ci = findScript(path, getParent(resolved.get(parentId)));
		} catch (Exception e) {
			throw new WrappedException(e);
		}
		if (ci == null) {
			throw new EvaluatorException("Could not resolve " + path + " below " + parentId);
		}

		try {
			String id = ci.getId().toString();
			// The id goes back to the script as a string so it can be passed to load.
			resolved.put(id, ci);
			return id;
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	private void load(String id, Scriptable scope) throws EvaluatorException {
		ContentInterface ci = resolved.get(id);
		if (ci == null) {
			try {
				// Ids that were never resolved are fetched by numeric id; a non-numeric id throws
				// NumberFormatException, wrapped like any other lookup failure.
				ci = (ContentInterface) sessionController.getGlobalObjectById(Long.valueOf(id));
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		}

		try {
			exec(ci, scope);
		} catch (EvaluatorException e) {
			throw e;
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	private ContentInterface findScript(String path, FolderObjectClientBean baseFolder) throws Exception {
		// Only the caller's part is lowercased; the library prefix is added afterwards with its
		// own case, so "Util" becomes LIBRARY_PATH + "util".
		path = path.toLowerCase();
		if (path.startsWith("./") || path.startsWith("../")) {
			if (baseFolder == null) {
				// Without an explicit base folder the innermost running script's folder is used;
				// at top level there is none and the call throws.
				ScriptStackElement me = scriptStack.peekFirst();
				if (me == null || me.parent == null) {
					throw new IllegalArgumentException("No base folder found");
				}
				baseFolder = me.parent;
			}
			return findScriptInternal(path, baseFolder);
		} else if (path.startsWith("/")) {
			return findScriptInternal(path, null);
		} else {
			// Example: "util" tries /valdator/roi/Scripting/Libraries/util.js, then
			// .../util/index.js.
			return findScriptInternal(EngineFactory.LIBRARY_PATH + path, null);
		}
	}

	private ContentInterface findScriptInternal(String path, FolderObjectClientBean baseFolder) throws Exception {

		// A path ending in .js is tried as given; otherwise name.js is tried before name/index.js,
		// and null means neither exists.
		if (path.endsWith(".js")) {
			return tryFind(path, baseFolder);
		} else {
			ContentInterface script = tryFind(path + ".js", baseFolder);
			if (script == null) {
				script = tryFind(path + "/index.js", baseFolder);
			}
			return script;
		}
	}

	private ContentInterface tryFind(String path, FolderObjectClientBean baseFolder) throws Exception {
		if (baseFolder == null) {
			return (ContentInterface) sessionController.findGlobalObjectByPath(path);
		} else {
			// With a base folder, the path, including any leading ./ or ../, is resolved by the
			// session relative to that folder.
			return (ContentInterface) sessionController.findGlobalObjectByPath(baseFolder, path);
		}
	}

	public Object get(String key) {
		return getEngine().get(key);
	}

	public Object remove(String key) {
		return getEngine().remove(key);
	}

	public Object put(String key, Object value) {
		return getEngine().put(key, value);
	}

	public void putAll(Map<? extends String, ? extends Object> m) {
		getEngine().putAll(m);
	}

	protected void pre() {
		// NOP
	}

	protected void post() {
		// NOP
	}
}
