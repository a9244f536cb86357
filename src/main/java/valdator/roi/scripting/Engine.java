/*
 * Wraps one Rhino context and one scope, converting values between Java and JavaScript at every
 * boundary through Converter. Each eval, exec and call enters the sandbox with the engine's flag
 * and leaves it in a finally block; the one-argument eval overloads enter once and again in the
 * overloads they delegate to, so each entry is matched by its own leave. The compile methods do
 * not enter the sandbox. shutdown exits the Rhino context, which is bound to the thread that
 * entered it.
 */
package valdator.roi.scripting;

import valdator.roi.scripting.sandbox.SandboxContext;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Engine {
  private final SandboxContext context;
  private final Scriptable scope;
  private final boolean sandboxed;

  public Engine(SandboxContext context, Scriptable scope, boolean sandboxed) {
    this.context = context;
    this.scope = scope;
    this.sandboxed = sandboxed;
  }

  public Object get(String key) {
    return toJava(ScriptableObject.getProperty(scope, key));
  }

  /**
   * Returns the previous value, already converted to Java, before overwriting; an absent key
   * yields Rhino's not-found marker from getProperty, passed through Converter like any other
   * value.
   */
  public Object put(String key, Object value) {
    Object result = get(key);

    ScriptableObject.putProperty(scope, key, toJs(value));

    return result;
  }

  public void putAll(Map<? extends String, ? extends Object> map) {
    for (Map.Entry<? extends String, ? extends Object> entry : map.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  public Object remove(String key) {
    Object result = get(key);

    ScriptableObject.deleteProperty(scope, key);

    return result;
  }

  public Object eval(String source) {
    try {
      context.enterSandbox(sandboxed);
      return eval(source, null);
    } finally {
      context.leaveSandbox();
    }
  }

  public Object eval(String source, String name) {
    try {
      context.enterSandbox(sandboxed);
      // Unnamed sources are reported as <cmd>, with lines counted from 1.
      return toJava(context.evaluateString(scope, source, name != null ? name : "<cmd>", 1, null));
    } finally {
      context.leaveSandbox();
    }
  }

  public Object eval(Reader reader) throws IOException {
    try {
      context.enterSandbox(sandboxed);
      return eval(reader, null);
    } finally {
      context.leaveSandbox();
    }
  }

  public Object eval(Reader reader, String name) throws IOException {
    try {
      context.enterSandbox(sandboxed);
      return toJava(context.evaluateReader(scope, reader, name != null ? name : "<cmd>", 1, null));
    } finally {
      context.leaveSandbox();
    }
  }

  public Object exec(Script script) {
    return exec(script, scope);
  }

  /**
   * Runs a script in a scope other than the engine's own, as load does for the calling script's
   * scope.
   */
  protected Object exec(Script script, Scriptable scope) {
    try {
      context.enterSandbox(sandboxed);

      return script.exec(context, scope);
    } finally {
      context.leaveSandbox();
    }
  }

  public Object call(Function function, Scriptable me, Object[] args) {
    // Null args stay null rather than becoming an empty array; the arguments are converted before
    // the sandbox is entered.
    Object[] wrappedArgs = null;
    if (args != null) {
      int len = args.length;
      wrappedArgs = new Object[len];
      for (int i = 0; i < len; i++) {
        wrappedArgs[i] = toJs(args[i]);
      }
    }

    try {
      context.enterSandbox(sandboxed);

      // The engine scope is the call scope, while me becomes the this object.
      return toJava(function.call(context, scope, me, wrappedArgs));
    } finally {
      context.leaveSandbox();
    }
  }

  public Script compile(String source, String name) {
    return context.compileString(source, name, 1, null);
  }

  public Script compile(Reader reader, String name) throws IOException {
    return context.compileReader(reader, name, 1, null);
  }

  public Function compileFunction(String source, String name) {
    return context.compileFunction(scope, source, name, 1, null);
  }

  protected Scriptable createObject() {
    return context.newObject(scope);
  }

  public void shutdown() {
	  // Context.exit acts on the calling thread's current context, so this must run on the thread
	  // that created the engine.
	  Context.exit();
  }

  public Object toJs(Object obj) {
    return Converter.toJs(context, scope, obj);
  }

  public Object toJava(Object obj) {
    return Converter.toJava(obj);
  }
}
