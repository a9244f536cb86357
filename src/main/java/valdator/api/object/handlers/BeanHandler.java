/*
 * Wraps an arbitrary bean and evaluates property expressions against it, both for reading and for
 * writing: dotted paths, numeric indexes, class filters and function calls. The tokenizer is
 * walked token by token. An identifier reads a property of the wrapped object through Beans, and a
 * dot hands the remaining tokens to a new handler for the value read so far, so a long path
 * becomes a chain of handlers. Handler classes come from a static registry keyed by bean class,
 * with a superclass fallback. Named functions live in a second static map. Read results are
 * memoized per handler in two caches: one keyed by the whole expression and one by single
 * identifier.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.Beans;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.Objects;
import valdator.api.common.utils.PropertyToken;
import valdator.api.common.utils.PropertyTokenizer;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.SessionController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ApiCore: BeanHandler
 *
 */
@SuppressWarnings({"WeakerAccess", "SuspiciousMethodCalls"})
public class BeanHandler extends SortableHandler
{
    /**
     * The session controller.
     */
    protected SessionController sessionController;

    /**
     * The bean.
     */
    protected Object object;

    /**
     * The api session
     */
    private ApiSession session;

    /**
     * A property cache.
     * key: complete property expression string (e.g. <code>"path.to.some.object.property"</code>)
     */
    private final Map<String, Object> propertyCache = new HashMap<>();

    /**
     * Mapping of bean classes to handler classes, filled by
     * {@link #registerHandler(Class, Class)}.
     */
    private static Map<Class<?>, Class<? extends BeanHandler>> beanHandlers;

    /**
     * A mapping of function names to function handlers
     */
    private static Map<String, Function> functions;

    // Per-identifier cache used by getDirectCached, separate from propertyCache, which holds whole
    // expressions. Lookups test the stored value for null, so a property whose value is null is
    // read again on every access.
    Map<String, Object> propertyPartCache = new HashMap<>();


    /**
     * Registers the built-in functions: translation ("_" and its long version
     * "translate"), "pluck" and "find".
     */
    static
    {
        // Plain map: registerFunction synchronizes its writes on it, while callFunction reads it
        // without locking.
        BeanHandler.functions = new HashMap<>();
        // Synchronized because getHandler also writes into it at lookup time, storing superclass
        // resolutions under the concrete class, and not only at registration.
        BeanHandler.beanHandlers = Collections.synchronizedMap(new HashMap<>());

        // Shared by the names "_" and "translate". Strings go through the session's translate;
        // anything else, including null, comes back unchanged.
        BeanHandler.Function translateFunction = new BeanFunction()
        {
            @Override
            public Object apply(BeanHandler caller, Object bean)
            {
                if (bean instanceof String)
                {
                    return caller.getApiSession().translate((String) bean);
                }

                return bean;
            }
        };

        BeanHandler.registerFunction("_", translateFunction);
        BeanHandler.registerFunction("translate", translateFunction);

        // Literal function: the text inside the parentheses is evaluated as a property expression
        // on each element of the caller's wrapped object, not on a value read earlier in the
        // expression. For "items.pluck(name)", the dot passes control to a handler wrapping items,
        // so caller.getObject() is that collection and the result is a list of each element's
        // name.
        BeanHandler.registerFunction("pluck", new BeanHandler.LiteralFunction()
        {
            @Override
            public Object apply(BeanHandler caller, String literal)
            {
                SessionController sessionController = caller.getSessionController();

                Object value = caller.getObject();

                List<Object> result;

                // One tokenizer is reused for every element, so it is rewound to its start before
                // each evaluation.
                PropertyTokenizer pt = new PropertyTokenizer(literal);

                if (value instanceof Object[])
                {
                    result = new ArrayList<>(((Object[]) value).length);

                    for (Object item : (Object[]) value)
                    {
                        pt.rewind(0);
                        // A null element stays a null entry, so the result keeps the input's
                        // length and order. Each non-null element gets its own handler resolved
                        // from the registry.
                        result.add(item == null ? null : BeanHandler.getHandler(sessionController, item, null).get(pt));
                    }
                }
                else if (value instanceof Iterable)
                {
                    result = new ArrayList<>();

                    for (Object item : (Iterable<?>) value)
                    {
                        pt.rewind(0);
                        result.add(item == null ? null : BeanHandler.getHandler(sessionController, item, null).get(pt));
                    }
                }
                else
                {
                    // A value that is neither an object array nor an Iterable yields null, not an
                    // empty list.
                    result = null;
                }

                return result;
            }
        });

        // Converts the evaluated argument to a string and resolves it with Objects.tryFind against
        // the caller's session controller. A null argument returns null without a lookup.
        BeanHandler.registerFunction("find", new BeanFunction()
        {
            @Override
            public Object apply(BeanHandler caller, Object bean)
            {
                if (bean == null)
                {
                    return null;
                }

                return Objects.tryFind(caller.getSessionController(),
                        (String) DataTypes.convert(DataTypes.Type.STRING, bean));
            }
        });
    }

    // Leaves the session controller, object and provider context unset.
    public BeanHandler()
    {
    }

    /**
     * Constructs a handler object.
     *
     * @param sessionController The session controller for which this handler applies.
     * @param object            The bean this handler wraps.
     * @param providerContext   The provider context which was used to create this handler.
     */
    public BeanHandler(SessionController sessionController, Object object, ProviderContext providerContext)
    {
        super();

        this.sessionController = sessionController;
        // Goes through setObject, so a subclass that overrides it sees the bean from construction
        // onward.
        setObject(object);
        setProviderContext(providerContext);
    }

    @Override
    public String getId()
    {
        // Reads through get, so "id" is evaluated as an expression and memoized in propertyCache;
        // a non-string value is turned into text with toString.
        Object idObj = get("id");

        return (null == idObj) ? null : idObj.toString();
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    @Override
    public Object getObject()
    {
        return this.object;
    }

    // Resolves the handler class from the bean's runtime class: an exact registry hit first,
    // otherwise the nearest registered superclass (interfaces are not searched). The bean must be
    // non-null because its class is read first; callers in this class check for null before
    // calling. With no registered class, or on any reflection failure, a plain BeanHandler is
    // returned.
    public static BeanHandler getHandler(
            SessionController sessionController,
            Object bean,
            ProviderContext providerContext)
    {
        Class<?> c = bean.getClass();
        Class<? extends BeanHandler> handlerClass = BeanHandler.beanHandlers.get(c);

        // if we don't have the class, scan the super-classes
        if (null == handlerClass)
        {
            for (Class<?> superClass = c.getSuperclass(); superClass != null; superClass = superClass.getSuperclass())
            {
                handlerClass = BeanHandler.beanHandlers.get(superClass);

                if (null != handlerClass)
                {
                    // if we have one, register it for the next time
                    BeanHandler.beanHandlers.put(c, handlerClass);
                    break;
                }
            }
        }

        if (null != handlerClass)
        {
            try
            {
                // Each registered handler class needs a public constructor taking
                // (SessionController, Object, ProviderContext). Without one, getConstructor throws
                // and the generic handler below is used instead.
                Constructor<? extends BeanHandler> constructor = handlerClass.getConstructor(SessionController.class, Object.class, ProviderContext.class);

                if (null != constructor)
                {
                    return constructor.newInstance(sessionController, bean, providerContext);
                }
            }
            // needs to be before Exception because of inheritance
            catch (InvocationTargetException e)
            {
                // An exception thrown inside the handler's constructor is printed and swallowed
                // like any other reflection failure, so the caller gets the generic handler.
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return new BeanHandler(sessionController, bean, providerContext);
    }

    /**
     * Register a data type handler for a specific bean class.
     *
     * @param beanClass
     * @param handlerClass
     */
    protected static void registerHandler(Class<?> beanClass, Class<? extends BeanHandler> handlerClass)
    {
        // A later registration for the same bean class replaces the earlier one. Subclass entries
        // already cached by getHandler keep the handler that was resolved at that time.
        BeanHandler.beanHandlers.put(beanClass, handlerClass);
    }

    @Override
    public ObjectHandler getHandler(SessionController sessionController, String id)
    {
        // Generic beans cannot be looked up by id.
        throw new ApiNotImplementedException();
    }

    @Override
    public PropertyMap create(PropertyMap data, Collection<String> properties)
    {
        throw new ApiNotImplementedException();
    }

    @Override
    public PropertyMap get(Collection<String> properties)
    {
        PropertyMap result = new PropertyMap();

        // Each requested key is evaluated as a full expression. A key that throws is printed and
        // left out, so the other keys still appear in the result.
        for (String key : properties)
        {
            try
            {
                result.putObject(key, get(key));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public Object get(String property)
    {
        // Whole-expression cache: "a.b[0]" is stored under that exact string. Null stands for a
        // miss here, so a null result is never served from the cache and is recomputed on the next
        // call.
        Object value = this.propertyCache.get(property);

        if (null == value)
        {
            value = get(new PropertyTokenizer(property));

            this.propertyCache.put(property, value);
        }

        return value;
    }

    /**
     * Gets a value by using the tokenizer.
     *
     * @param tokenizer
     * @return
     */
    public Object get(PropertyTokenizer tokenizer)
    {
        // Evaluates tokens left to right, with bean holding the value so far. For "items[1]",
        // items is read via getDirectCached, then the bracket branch replaces bean with element 1.
        // For "a.b", a is read, then at the dot a handler for that value continues with b, and its
        // result is returned as is. Evaluation ends at the end of input or at a closing
        // parenthesis. That second exit lets callFunction evaluate a BeanFunction argument and
        // leave the tokenizer just past the parenthesis.
        Object bean = null;

        while (tokenizer.hasNext())
        {
            PropertyToken token = tokenizer.next();
            switch (token.type)
            {
                // Ends a function argument; the loop of the calling get resumes with the tokens
                // after it.
                case PARENTHESIS_CLOSE:
                    return bean;

                case IDENTIFIER:
                    // An identifier followed by "(" is a function call; otherwise it names a
                    // property of this handler's wrapped object. It never reads from bean, so two
                    // identifiers without a dot between them simply replace bean.
                    if (tokenizer.hasNext() && tokenizer.peek().type.equals(PropertyToken.Type.PARENTHESIS_OPEN))
                    {
                        // swallow opening parenthesis
                        tokenizer.skip();

                        bean = this.callFunction(token.value, tokenizer);
                    }
                    else
                        bean = this.getDirectCached(token.value);
                    break;
                case DOT:
                    if (bean == null)
                    {
                        return null;
                    }
                    // The rest of the expression, including further dots, is evaluated by the
                    // handler registered for the current value, so subclass overrides of getDirect
                    // apply along the path.
                    return BeanHandler.getHandler(this.sessionController, bean, this.providerContext).get(tokenizer);

                case BRACKET_OPEN:
                    // Reads the index token before the null check, so the bracket's contents are
                    // consumed in either case.
                    token = tokenizer.next();

                    if (bean == null)
                    {
                        // need to swallow the rest until the closing bracket
                        token = tokenizer.next();
                        return null;
                    }

                    if (token.type != PropertyToken.Type.NUMBER)
                    {
                        throw new ApiInvalidParameterException("Expected array index, got " + token.value);
                    }

                    if (bean instanceof Object[])
                    {
                        Object[] beanArray = (Object[]) bean;

                        // An index at or past the end yields null instead of throwing; for
                        // example, "list[3]" on a three-element array returns null because 3 >= 3.
                        int index = Integer.parseInt(token.value);

                        if (index >= beanArray.length)
                        {
                            return null;
                        }

                        bean = beanArray[index];

                        // Consumes the token after the index, which must be the closing bracket
                        // checked below.
                        token = tokenizer.next();
                    }
                    else if (bean instanceof List)
                    {
                        List<?> beanList = (List<?>) bean;

                        int index = Integer.parseInt(token.value);

                        if (index >= beanList.size())
                        {
                            return null;
                        }

                        bean = beanList.get(index);

                        token = tokenizer.next();
                    }
                    else if (bean instanceof PropertyArray)
                    {
                        PropertyArray beanPropertyArray = (PropertyArray) bean;

                        int index = Integer.parseInt(token.value);

                        if (index >= beanPropertyArray.size())
                        {
                            return null;
                        }

                        bean = beanPropertyArray.get(index);

                        token = tokenizer.next();
                    }
                    else
                    {
                        // Any other value, a Map included, cannot be indexed.
                        throw new ApiInvalidParameterException("Array operator used on non-array value");
                    }

                    if (token.type != PropertyToken.Type.BRACKET_CLOSE)
                    {
                        throw new ApiInvalidParameterException("Expected closing bracket, got " + token.value);
                    }

                    break;

                // A class filter such as "<name>" compares the name with this handler's wrapped
                // object, not with bean. When they differ, the whole expression evaluates to null.
                case ANGLE_OPEN:
                    token = tokenizer.next();

                    if (token.type != PropertyToken.Type.IDENTIFIER)
                    {
                        throw new ApiInvalidParameterException("Missing class name filter identifier");
                    }
                    else if (!this.classMatches(token.value))
                    {
                        return null;
                    }

                    token = tokenizer.next();

                    if (token.type != PropertyToken.Type.ANGLE_CLOSE)
                    {
                        throw new ApiInvalidParameterException("Missing closing angle bracket");
                    }
                    break;

                default:
                    // Any other token type in this position, such as a bare number or a closing
                    // bracket outside an index, is rejected.
                    throw new ApiInvalidParameterException("Unexpected token " + token.value);
            }
        }

        return bean;
    }

    /**
     * Sets a value.
     *
     * @param property The property to set (may be an expression).
     * @param value    The value to set.
     */
    public void set(String property, Object value)
    {
        // Scalar Property wrappers are unwrapped to their raw object. Other values, PropertyMap
        // and PropertyArray included, reach the bean unchanged.
        if ((value instanceof PropertyBoolean)
                || (value instanceof PropertyDouble)
                || (value instanceof PropertyLong)
                || (value instanceof PropertyString))
        {
            value = ((Property) value).getObject();
        }

        this.set(new PropertyTokenizer(property), value);
    }

    /**
     * Sets a value by using the tokenizer.
     *
     * @param tokenizer An iterator which was created from the property expression.
     * @param value     The value to set.
     */
    public void set(PropertyTokenizer tokenizer, Object value)
    {
        // Mirrors get(PropertyTokenizer), except that the last identifier is written with
        // setDirect instead of being read, and intermediate identifiers use the uncached
        // getDirect. For "a.b", a is read, the dot passes the rest to a handler for that value,
        // and that handler sets b. A null or out-of-range step ends the call without writing. An
        // expression that ends in an index or a class filter writes nothing.
        Object bean = null;

        while (tokenizer.hasNext())
        {
            PropertyToken token = tokenizer.next();
            switch (token.type)
            {
                case IDENTIFIER:
                    // Only an identifier with no following token is assigned; any other identifier
                    // is read or called to find the target.
                    if (tokenizer.hasNext())
                    {
                        if (tokenizer.peek().type.equals(PropertyToken.Type.PARENTHESIS_OPEN))
                        {
                            // swallow opening parenthesis
                            tokenizer.skip();

                            bean = this.callFunction(token.value, tokenizer);
                        }
                        else
                            bean = this.getDirect(token.value);
                    }
                    else
                    {
                        this.setDirect(token.value, value);
                    }
                    break;
                case DOT:

                    if (bean == null)
                    {
                        return;
                    }
                    // Writing is delegated to the handler for the intermediate value, and no
                    // tokens are evaluated here after it returns.
                    BeanHandler.getHandler(this.sessionController, bean, this.providerContext).set(tokenizer, value);
                    return;

                case BRACKET_OPEN:
                    token = tokenizer.next();

                    if (bean == null)
                    {
                        return;
                    }

                    if (token.type != PropertyToken.Type.NUMBER)
                    {
                        throw new ApiInvalidParameterException("Expected array index, got " + token.value);
                    }

                    if (bean instanceof Object[])
                    {
                        Object[] beanArray = (Object[]) bean;

                        int index = Integer.parseInt(token.value);

                        if (index >= beanArray.length)
                        {
                            return;
                        }

                        bean = beanArray[index];

                        token = tokenizer.next();
                    }
                    else if (bean instanceof List)
                    {
                        List<?> beanList = (List<?>) bean;

                        int index = Integer.parseInt(token.value);

                        if (index >= beanList.size())
                        {
                            return;
                        }

                        bean = beanList.get(index);

                        token = tokenizer.next();
                    }
                    else if (bean instanceof PropertyArray)
                    {
                        PropertyArray beanPropertyArray = (PropertyArray) bean;

                        int index = Integer.parseInt(token.value);

                        if (index >= beanPropertyArray.size())
                        {
                            return;
                        }

                        bean = beanPropertyArray.get(index);

                        token = tokenizer.next();
                    }
                    else
                    {
                        throw new ApiInvalidParameterException("Array operator used on non-array value");
                    }

                    if (token.type != PropertyToken.Type.BRACKET_CLOSE)
                    {
                        throw new ApiInvalidParameterException("Expected closing bracket, got: " + token.value);
                    }

                    break;

                case ANGLE_OPEN:
                    token = tokenizer.next();

                    if (token.type != PropertyToken.Type.IDENTIFIER)
                    {
                        throw new ApiInvalidParameterException("Missing class name filter identifier");
                    }
                    else if (!this.classMatches(token.value))
                    {
                        // A class mismatch ends the write without an error, matching the null
                        // result of get.
                        return;
                    }

                    token = tokenizer.next();

                    if (token.type != PropertyToken.Type.ANGLE_CLOSE)
                    {
                        throw new ApiInvalidParameterException("Missing closing angle bracket");
                    }
                    break;

                default:
                    throw new ApiInvalidParameterException("Unexpected token: " + token.value);
            }
        }
    }

    /**
     * Compares the given name filter with the (complete) name of this handler's bean
     *
     * @param classNameFilter
     * @return true if equal
     */
    public boolean classMatches(String classNameFilter)
    {
        // Compares with the fully qualified runtime class name, ignoring case. The wrapped object
        // must not be null.
        return classNameFilter.equalsIgnoreCase(this.object.getClass().getName());
    }

    public SessionController getSessionController()
    {
        return sessionController;
    }

    public ApiSession getApiSession()
    {
        // Created on first use from the session controller and reused for the rest of the
        // handler's life; the translate function reaches it through the caller.
        if (null == this.session)
        {
            this.session = ApiSessionFactory.getApiSession(this.sessionController);
        }

        return this.session;
    }

    /**
     * Gets and caches simple values.
     *
     * @param property The property name.
     * @return The value (if any) of the given property name in the wrapped bean.
     */
    public Object getDirectCached(String property)
    {
        Object value = this.propertyPartCache.get(property);

        if (null != value)
        {
            return value;
        }

        // A null result is stored too, but because of the null test above it does not stop a later
        // lookup.
        value = getDirect(property);
        this.propertyPartCache.put(property, value);
        return value;
    }

    /**
     * Gets simple values.
     *
     * @param property The property name.
     * @return The value (if any) of the given property name in the wrapped bean.
     */
    public Object getDirect(String property)
    {
        try
        {
            // Any failure while reading is printed and reported as null, so callers of get cannot
            // tell a failed read from a null value.
            return Beans.getValue(this.object, property);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Sets simple values.
     *
     * @param property The property name.
     * @param value    The value to set.
     */
    public void setDirect(String property, Object value)
    {
        // Failures become API errors: a NullPointerException is reported as a missing parameter,
        // an IllegalArgumentException as an invalid value, and anything else is wrapped by
        // ApiException.get.
        try
        {
            Beans.setValue(this.sessionController, this.object, property, value);
        }
        catch (NullPointerException e)
        {
            throw new ApiMissingParameterException("null not allowed for property " + property);
        }
        catch (IllegalArgumentException e)
        {
            throw new ApiInvalidParameterException("value not allowed for property " + property + ": " + value);
        }
        catch (Exception e)
        {
            throw ApiException.get(e);
        }
    }

    // Returns the requested properties and adds "id" as a string when they lack it, so the result
    // of update always carries an id whenever the bean has one.
    protected PropertyMap getWithId(Collection<String> properties)
    {
        PropertyMap result = get(properties);
        if (null == result.get("id"))
        {
            Object id = get("id");
            if (null != id)
            {
                result.put("id", id.toString());
            }
        }
        return result;
    }


    @Override
    public PropertyMap update(PropertyMap data, Collection<String> properties)
    {
        // Writes first, then reads, so the returned map is built after all values in data have
        // been set.
        update(data);

        return getWithId(properties);
    }

    protected void update(PropertyMap data)
    {
        // Each key is treated as an expression, so a key such as "a.b" writes into a nested bean.
        // Entries are applied in the iteration order of the data map.
        for (Map.Entry<String, Property> entry : data.getProperties().entrySet())
        {
            set(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Registers a function handler with the given function name.
     *
     * @param name     The name of the function.
     * @param function The function to register.
     */
    public static void registerFunction(String name, Function function)
    {
        // Registering an existing name replaces its function.
        synchronized (BeanHandler.functions)
        {
            BeanHandler.functions.put(name, function);
        }
    }

    /**
     * Invokes a function if possible.
     *
     * @param functionName The name of the function to invoke.
     * @param tokenizer    A tokenizer created from the property expression (this
     *                     tokenizer is expected to point to the next token after the
     *                     opening bracket).
     * @return The return value of the corresponding function handler.
     */
    public Object callFunction(String functionName, PropertyTokenizer tokenizer)
    {
        // The function's type decides how its argument is read. A LiteralFunction gets the raw
        // token text up to ")", and a BeanFunction gets the evaluated value of the enclosed
        // expression.
        Function function = BeanHandler.functions.get(functionName);

        if (null == function)
        {
            throw new ApiInvalidParameterException("Unknown function name: " + functionName);
        }

        if (function instanceof LiteralFunction)
        {
            StringBuilder parameter = null;

            while (tokenizer.hasNext())
            {
                PropertyToken token = tokenizer.next();

                if (token.type.equals(PropertyToken.Type.PARENTHESIS_CLOSE))
                {
                    // Empty parentheses pass null, not an empty string.
                    return ((LiteralFunction) function).apply(this, parameter == null ? null : parameter.toString());
                }

                if (null == parameter)
                {
                    parameter = new StringBuilder();
                }

                // Token values are joined with no separator, so the literal is rebuilt from tokens
                // rather than copied from the source text.
                parameter.append(token.value);
            }

            // Input ran out before ")", so the call is rejected with the text collected so far.
            throw new ApiInvalidParameterException(
                    "Expected closing bracket, got: " + (parameter == null ? null : parameter.toString()));

        }
        else if (function instanceof BeanFunction)
        {

            // get consumes the argument up to and including ")" and evaluates it against this
            // handler's object, so "_(title)" translates this bean's title.
            return ((BeanFunction) function).apply(this, get(tokenizer));

        }
        else
        {
            throw new ApiInternalServerErrorException("Unknown function type: " + functionName);
        }
    }


    // Marker type: callFunction dispatches on whether an instance is a BeanFunction or a
    // LiteralFunction and rejects anything else.
    public interface Function
    {
    }


    public interface BeanFunction extends Function
    {
        /**
         * Called with a reference to the calling handler and the result of the property expression
         * inside the parentheses.
         *
         * @param caller The calling bean handler.
         * @param bean   The bean in question.
         * @return The result of the function call.
         */
        Object apply(BeanHandler caller, Object bean);
    }


    public interface LiteralFunction extends Function
    {
        /**
         * Called with a reference to the calling handler and a literal parameter.
         *
         * @param caller  The calling bean handler.
         * @param literal The text between the parentheses, or null if there is none.
         * @return The result of the function call.
         */
        Object apply(BeanHandler caller, String literal);
    }
}
