/*
 * Builds engines on a shared Rhino context factory whose contexts are sandbox contexts tied to a
 * static system-user session. Each getEngine enters a context on the calling thread, refreshes a
 * static cache of compiled scripts from the auto library folder tree, creates the standard
 * objects, installs the caller's builtins under __ac_builtin, then runs every cached library
 * script in the new scope. The refresh marks what it sees and purges the rest, so libraries gone
 * from the folder drop out on the next build. The factory also calls start on the sandbox context
 * at each top-level call and passes instruction counts to its progress method.
 */
package valdator.roi.scripting;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.messages.Message;
import valdator.roi.messages.Messages;
import valdator.roi.scripting.sandbox.SandboxContext;

import java.io.InputStreamReader;
import java.util.Map;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class EngineFactory {
	private static Messages messages = new Messages("EngineFactory");
	/**
	 * Each entry holds the compiled script, or null when compilation failed, so a broken library
	 * is not recompiled until its content changes.
	 */
	private static Cache<Library> libraryCache = new Cache<Library>();
	private static SessionController sessionControllerAdmin = null;
	private static Object syncObject = new Object();
	public static final String LIBRARY_PATH = "/valdator/roi/Scripting/Libraries/";
	private static final String AUTO_LIBRARY_PATH = LIBRARY_PATH + "auto";

	private static class Library {
		public Long id;
		public Script script;

		public Library(Long id, Script script) {
			this.id = id;
			this.script = script;
		}
	}

	private EngineFactory() {
		// Utility class, no instantiation
	}

	private static void connectAdmin() throws Exception {
		RoiProperties rp = new RoiProperties();
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setModulInfo("EngineFactory"); //$NON-NLS-1$
		credential.setAuthInterface(new ServiceAuthInterface());
		sessionControllerAdmin = SessionController.connect(credential);
	}

	/**
	 * Runs on every call under the lock with no time-based throttling; if the fallback connect
	 * fails, the exception propagates.
	 */
	private static void isConnected() throws Exception {
		synchronized (syncObject) {
			if (sessionControllerAdmin == null) {
				connectAdmin();
			} else {
				try {
					sessionControllerAdmin.reconnectIfNeeded();
				} catch (Exception e) {
					connectAdmin();
				}
			}
		}
	}

	private static ContextFactory contextFactory = new ContextFactory() {
		// A failed connection is only logged, so the context may be created with a null or stale
		// session.
		protected Context makeContext() {
			try {
				isConnected();
			} catch (Exception e) {
				Log.error("Could not connect admin session controller", e);
			}
			return new SandboxContext(this, sessionControllerAdmin);
		}

		@Override
		protected Object doTopCall(Callable callable, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			// start is called on every top-level script call before Rhino runs it.
			if (cx instanceof SandboxContext)
				((SandboxContext) cx).start();

			return super.doTopCall(callable, cx, scope, thisObj, args);
		}

		// Rhino invokes this only for contexts with a positive instruction observer threshold,
		// passing the instructions run since the previous report.
		protected void observeInstructionCount(Context cx, int instructionCount) {
			if (cx instanceof SandboxContext)
				((SandboxContext) cx).progress(instructionCount);
		}
	};

	public static Engine getEngine(boolean sandboxed) {
		return getEngine(sandboxed, null);
	}

	public static Engine getEngine(boolean sandboxed, Map<String, Scriptable> builtins) {
		// enterContext binds the context to the calling thread; Engine.shutdown must later exit it
		// on that same thread.
		SandboxContext context = (SandboxContext) contextFactory.enterContext();

		try {
			// A failed refresh is logged and the engine is still built from what the cache holds;
			// after a partial walk, purge has already dropped the libraries not yet visited.
			updateLibraryCache(context);
		} catch (Exception e) {
			Log.error("Could not update library cache", e);
		}

		Scriptable scope = context.initStandardObjects();
		Engine engine = new Engine(context, scope, sandboxed);

		// The builtins object is created in the engine scope and exposed as __ac_builtin through
		// Engine.put, which passes it through toJs.
		Scriptable __ac_builtin = engine.createObject();

		if (builtins != null) {
			for (Map.Entry<String, Scriptable> entry : builtins.entrySet()) {
				ScriptableObject.putProperty(__ac_builtin, entry.getKey(), entry.getValue());
			}
		}

		engine.put("__ac_builtin", __ac_builtin);

		// Libraries run in the cache map's iteration order, which is not folder order; a library
		// whose compile failed is skipped, and one that fails while running is logged while the
		// rest still run.
		for (Library library : libraryCache) {
			if (library.script == null)
				continue;
			try {
				engine.exec(library.script);
			} catch (Exception e) {
				messages.log(Message.Level.ERROR, "Could not execute library script", library.id, e);
			}
		}

		return engine;
	}

	private static void updateLibraryCache(Context context) throws Exception {
		isConnected();

		FolderObjectClientBean libraryFolder = null;

		try {
			libraryFolder = (FolderObjectClientBean) sessionControllerAdmin.findGlobalObjectByPath(AUTO_LIBRARY_PATH);
		} catch (Exception e) {
			Log.warning(e);
		}

		// A folder that cannot be found or read is created with createFullpath, so the walk always
		// has a folder to read.
		if (libraryFolder == null) {
			RoiFileSystem rfs = new RoiFileSystem(sessionControllerAdmin);
			libraryFolder = rfs.createFullpath(AUTO_LIBRARY_PATH);
		}

		try {
			// preparePurge clears this thread's access marks; every library the walk reads or
			// stores is marked again, and purge in finally drops all the rest.
			libraryCache.preparePurge();
			updateLibraryCache(context, libraryFolder);
		} finally {
			libraryCache.purge();
		}
	}

	private static void updateLibraryCache(Context context, FolderObjectClientBean libraryFolder) throws Exception {
		GlobalObjectClientBean[] libraries = libraryFolder.getItemsNoFolder();
		if (libraries != null) {
			for (GlobalObjectClientBean libraryObject : libraries) {
				if (libraryObject instanceof ContentInterface) {
					ContentInterface ci = (ContentInterface) libraryObject;

					// A cached entry is reused only while it is newer than the content's last
					// modification; otherwise the library is recompiled.
					Library library = libraryCache.get(ci);
					if (library == null) {
						Script script = null;

						try {
							script = context.compileReader(new InputStreamReader(ci.getContentStream(), "UTF-8"), ci.getName(), 1, null);
						} catch (Exception e) {
							Log.error("Could not compile library script " + ci.getId(), e);
							messages.log(Message.Level.ERROR, "Could not compile library script", ci.getId(), e);
						}

						// Stored even when compilation failed, so the failure is logged once per
						// content version rather than on every engine build.
						libraryCache.put(ci, new Library(ci.getId(), script));
					}
				}
			}
		}

		GlobalObjectClientBean[] folders = libraryFolder.getItemsOnlyFolder();
		if (folders != null) {
			for (GlobalObjectClientBean folder : folders) {
				// Subfolders are walked depth-first after the folder's own items, so nested
				// libraries are cached too.
				updateLibraryCache(context, (FolderObjectClientBean) folder);
			}
		}
	}
}
