/*
 * Wraps one repository object on the client: it reads and writes core attributes such as name,
 * owner, ACL, dates, system flags and lock state, and it forwards relation, folder, ACL, delete
 * and check-in/out work to the GlobalObjectRemote returned by getRemoteReference, always passing
 * sessionController. Extended attributes live as XML in separate attribute-XML objects linked to
 * this one by attribute relations. They are parsed lazily into transient case-insensitive maps,
 * re-parsed whenever the object's update counter moves, and mirrored to the cached bean. Pending
 * edits sit in separate local maps until a save merges them with the stored values, serializes
 * everything back to XML and clears them. The same data, together with content hashes and folder
 * paths, is also turned into search-index attributes and index XML, and effective-access checks
 * reuse one cached access bitmask per directory object.
 */
package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.system.SystemProperties;
import valdator.commons.utils.CaseInsensitiveHashMap;
import valdator.commons.xml.XMLUtils;
import valdator.roi.behavior.Behavior;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueList;
import valdator.roi.ejb.common.AttributeValueMap;
import valdator.roi.ejb.common.AttributeValueNull;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.UnlockSessionLockByTimer;
import valdator.roi.ejb.interfaces.remote.GlobalObjectRemote;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.sessionfacade.beans.DocumentTextObjectSessionFacade;
import valdator.roi.util.annotations.ObjDocAttribute;
import valdator.roi.util.annotations.ObjDocExternal;
import valdator.webcomponents.common.WebResourcesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base Object for all objects which need extended attributes.
 */

@ObjDocExternal({ GlobalObjectClientBean.HISTORY, GlobalObjectClientBean.NOTE, GlobalObjectClientBean.METADATA })
public class GlobalObjectClientBean extends valdator.roi.ejb.client.beans.SuperObjectClientBean
        implements java.io.Serializable, valdator.roi.ejb.common.BaseObject {

    // HTML help text that the @ObjDocExternal annotation on the class publishes as user
    // documentation; nothing in this class parses it or enforces the tilde syntax it describes.
    public static final String METADATA = "<h3>Custom metadata</h3>You can add, retrieve, update or delete direct and inheritable custom metadata of an object. Direct     metadata is set for one object only. Its starts with an ~ (tilde). Inheritable metadata is set     for the object and recusively for its existing or later added sub objects. It starts with ~~ (two     tildes). To retrieve metadata, use the following syntax: &lt;~|~~&gt;[&lt;name&gt;]. If the name is omitted, all available metadata for this object is returned.<h4>       Datatypes     </h4>Primitive and complex datatypes can be declared.     <h5>       Primitive datatype:     </h5>     <p>       Syntax schema: \"&lt;~|~~&gt;&lt;name&gt;[:&lt;type&gt;]\": &lt;value&gt;     </p>     <ul>       <li>name: name of the metadatum (required).       </li>       <li>value: value of the metadatum (required). A metadatum will be deleted, when the value is 'null'.       </li>       <li>type: datatype of the persistent value (optional). When no type is defined, following       default datatypes will be used:         <ul>           <li>true/false as boolean, e.g. \"~attr\": true           </li>           <li>non floating numbers as long, e.g. \"~attr\": 123           </li>           <li>floating point numbers as double, e.g. \"~attr\": 123.45           </li>           <li>values in a double quote as a string, e.g. \"~attr\": \"abc\"           </li>         </ul><br />         Following datatypes can be set:         <ul>           <li>string, e.g. \"~attr:string\": \"abc\"           </li>           <li>boolean, e.g. \"~attr:boolean\": true           </li>           <li>int, e.g. \"~attr:int\": 123           </li>           <li>long, e.g. \"~attr:long\": 123           </li>           <li>float, e.g. \"~attr:float\": 123.45           </li>           <li>double, e.g. \"~attr:double\": 123.45           </li>           <li>date, e.g. \"~attr:date\": \"2014-01-29T15:00:00.0Z\"           </li>         </ul>       </li>     </ul>     <h5>       Complex datatype     </h5>Complex datatypes include multiple data. Values of a complex datatype can be declared with     inline elements (see Inline), otherwise they will be persisted as one of the default types as     in primitive datatypes introduced.     <p>       Syntax schema: \"&lt;~|~~&gt;&lt;name&gt;[:&lt;type&gt;]\": [ &lt;data1&gt;, ...,       &lt;dataN&gt;]     </p>Example:     <pre> \t<code class=\"json\"> \"~attr\":<br />   [<br />     {<br />       \"row\": 1,  // type format long<br />       \"title\": \"Row 1\", // type format String<br />       \"active\": true // type format boolean<br />     },<br />     {<br />       \"row\": 2, // type format long<br />       \"title\": \"Row 2\",  // type format String<br />       \"active\": false // type format boolean<br />     }<br />   ] </code>  </pre>     <h5>       Inline:     </h5>The datatype of values can be declared inline. There are different ways of declaring     inline elements.     <p>       Syntax schema: \"&lt;~|~~&gt;&lt;name&gt;:[inline]\" : {&lt;value&gt;, \"type\":       &lt;type&gt;}     </p>inline: paramter is optional<br />     <br />     <ul>       <li>         <p>           Declaring the type for one value         </p>Example:         <pre> \t\t<code class=\"json\"> \"~attr:inline\":<br />   {<br />     \"value\": \"2014-01-13T12:26:59.0Z\",<br />     \"type\": \"date\"<br />   } \t</code>   </pre>or         <pre> \t\t<code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\": \"2014-01-13T12:26:59.0Z\",<br />     \"type\": \"date\"<br />   } </code>   </pre>       </li>       <li>         <p>           Declaring the type for a value of several values         </p>Example:         <pre> \t\t<code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\":<br />       {<br />         \"a\": \"123\", //type format long<br />         \"b\": \"456\" // type format string<br />       },<br />     \"type\":<br />       {<br />         \"a\": \"long\"<br />       }<br />   } </code> </pre>       </li>       <li>         <p>           Declaring for a complex datatype         </p>         <blockquote>           <h4>             Caution!           </h4>When only one type is declared, all values of the array will be persisted in this           datatype format. When several datatypes are declared, only the value at the same position           as the datatype will be persisted in the datatype format. Are there more values than           types, values without a type at the same array position will be persisted in the last           datatype format.         </blockquote>Example:         <pre> <code class= \"json\"> \"~attr\":<br />   {<br />     \"value\": <br />     [<br />       1, // type format string<br />       2, // type format string<br />       3, // type format string<br />       4 // type format string<br />     ],<br />     \"type\": [\"string\"]<br />   } </code> </pre>         <pre> \t\t<code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\":<br />       [<br />         1, // type format int<br />         2, // type format string<br />         3, // type format string<br />         4 // type format string<br />       ],<br />     \"type\": [\"int\", \"string\"]<br />   } </code>  </pre>       </li>       <li>         <p>           Nested complex datatype         </p>         <p>           Example:         </p>         <pre>         <code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\":<br />       [<br />         {<br />           \"row\": 1,<br />           \"title\": \"Row 1\",<br />           \"active\": true,<br />           \"updated\": \"2014-01-01T12:00:00.0Z\"<br />         },<br />         {<br />           \"row\": 2,<br />           \"title\": \"Row 2\",<br />           \"active\": true,<br />           \"updated\": \"2014-01-02T12:00:00.0Z\"<br />         },<br />         {<br />           \"row\": 3,<br />           \"title\": \"Row 3\",<br />           \"active\": true,<br />           \"updated\": \"2014-01-03T12:00:00.0Z\"<br />         }<br />       ],<br />       \"type\": [{\"updated\": \"date\"}]<br />   }   </code> </pre>       </li>     </ul>";

    // HTML help text for restoring a former version, published through @ObjDocExternal; the
    // restore logic itself is restoreHistoryObject below.
    public static final String HISTORY = "<h3>Restore object</h3>" +
    		"Restore an object to a former version. The database primary key of the former " +
    		"object is needed. In the data properties of an object the history can be restored " +
    		"in this way: \"restorehistory\": 1123123";

    // HTML help text for the latest-note parameter, published through @ObjDocExternal; it has no
    // effect on the behaviour of this class.
    public static final String NOTE = "<h3>Latest Note</h3>" +
    		"To get the latest note of the object, \"latestnote\" must be set as attribute for " +
    		"an \"parameters\".";
    
    // Changing this value makes instances serialized under the old value fail to deserialize; the
    // transient extended-attribute maps and the behavior cache are not written and are rebuilt
    // lazily afterwards.
    public static final long serialVersionUID = 1L;

    // Attributnamen
    public static String CLASS_NAME = "GLOBALOBJECT";
    // Attribute keys passed to getAttribute, setAttribute and definition setAttribute throughout
    // the class. They are public and not final, so every accessor reads whatever value the key
    // holds at call time.
    public static String NAME_ATTRIBUTE = "NAME";
    public static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
    public static String LASTMODIFYDATE_ATTRIBUTE = "LASTMODIFYDATE";
    public static String CREATEDATE_ATTRIBUTE = "CREATEDATE";
    public static String CREATOR_ATTRIBUTE = "CREATOR";
    public static String UUID_ATTRIBUTE = "UUID";
    public static String OWNER_ATTRIBUTE = "OWNER";
    public static String LASTMODIFIER_ATTRIBUTE = "LASTMODIFIER";
    public static String ACL_ATTRIBUTE = "ACL";
    public static String MAINOBJECT_ATTRIBUTE = "MAINOBJECT";
    public static String ISFOLDER_ATTRIBUTE = "ISFOLDER";
    // Written by setExpirationDate, by setExpirationDateSilent, by deleteDeferred (set to now) and
    // by restoreObject (set to the epoch, new Date(0)).
    public static String EXPIRATIONDATE_ATTRIBUTE = "EXPIRATIONDATE";
    // Read by getLocalName; a value beginning with "TEXTKEY:" has that prefix stripped before it
    // is looked up as a localized text.
    public static String OBJECTTEXTKEY_ATTRIBUTE = "OBJECTTEXTKEY";
    public static String FLAGS_ATTRIBUTE = "FLAGS";
    public static String SYSTEMFLAGS_ATTRIBUTE = "SYSTEMFLAGS";
    // Holds one of the LOCKSTATE_ constants; it is written only through lock(int), which performs
    // a full update of the object.
    public static String LOCKSTATE_ATTRIBUTE = "LOCKSTATE";
    // Holds the id of the session that owns a session lock; isLockedForSession compares it with
    // the current session id.
    public static String LOCKEDFORSESSION_ATTRIBUTE = "LOCKEDFORSESSION";
    public static String DELETOR_ATTRIBUTE = "DELETOR";
    public static String UPDATEDATE_ATTRIBUTE = "UPDATEDATE";
    public static String TIMEPHASEDACTION_ATTRIBUTE = "TIMEPHASEDACTION";
    public static String TIMEPHASEDACTIONDATE_ATTRIBUTE = "TIMEPHASEDACTIONDATE";
    // Name of a behavior; setBehaviorName also clears the cached Behavior so that getBehavior
    // resolves it again through BehaviorManager.
    public static String BEHAVIOR_ATTRIBUTE = "BEHAVIOR";

    // Effective-access bitmask last fetched from the remote side, or -1 when nothing is cached; it
    // is valid only for the directory object whose id is stored in
    // lastCheckAccessLevelDirectoryObject.
    private long globalAccessLevel = -1;

    // FLAGS
    // Bit Flags
    public static int SYSTEMFLAGSMODE_ADD = 0;
    // setSystemFlag compares its mode against these two values only; any other mode leaves the
    // bits unchanged but still writes the flags back.
    public static int SYSTEMFLAGSMODE_REMOVE = 1;
    // Starting value that getDefinition ORs with the preserved SYSTEMFLAG_SPECIALBEHAVIOUR bit, so
    // a new definition keeps no other system flag.
    public static long SYSTEMFLAGS_NOFLAGS = 0; // kein Systemflag

    // Definitionen System-Flag
    public static long SYSTEMFLAG_NOTDELETE = 1;
    // Each system flag is a distinct power of two, so several can be combined in the single long
    // SYSTEMFLAGS attribute and tested with a bitwise AND, e.g. 1 | 2 = 3 marks both NOTDELETE and
    // NOTCHANGE.
    public static long SYSTEMFLAG_NOTCHANGE = 2;
    public static long SYSTEMFLAG_ADMINDELETEONLY = 4;
    public static long SYSTEMFLAG_ADMINCHANGEONLY = 8;
    public static long SYSTEMFLAG_ADMINREMOVEITEMONLY = 16;
    public static long SYSTEMFLAG_NOTCHANGENAME = 32;
    public static long SYSTEMFLAG_NOTREMOVEITEM = 64;
    // isHistoryObject tests this bit; getHistoryDefinition keeps the system flags, while
    // getDefinition drops this bit for new objects.
    public static long SYSTEMFLAG_HISTORYOBJECT = 128;
    public static long SYSTEMFLAG_HISTORYOBJECTRESTORE = 256;
    public static long SYSTEMFLAG_INHISTORYOBJECT = 512;
    public static long SYSTEMFLAG_EMPTYPASSWORDLOCK = 1024;
    public static long SYSTEMFLAG_NOTDELETELOCK = 2048;
    public static long SYSTEMFLAG_PROTOHISTORYOBJECT = 4096;
    // getDefinition keeps this bit when it resets the flags, and setExtendedAttributesXml sets it
    // on newly created inheritable attribute-XML objects.
    public static long SYSTEMFLAG_SPECIALBEHAVIOUR = 8192;
    // Set by deleteDeferred just before the delayed delete and tested by isTemporary.
    public static long SYSTEMFLAG_TEMPORARY = 16384;
    public static long SYSTEMFLAG_ONLYOWNERCHANGENAME = 32768;
    public static long SYSTEMFLAG_ADMINADDITEMONLY = 65536;

    // Definitionen Filesystem-Flags
    public static int FLAG_READONLY = 0x00000001;
    // Filesystem-style bit flags kept in the int FLAGS attribute; getFilteredFlags keeps only
    // READONLY, HIDDEN, SYSTEM and ARCHIVE out of them.
    public static int FLAG_HIDDEN = 0x00000002;
    public static int FLAG_SYSTEM = 0x00000004;
    public static int FLAG_DIRECTORY = 0x00000010;
    public static int FLAG_ARCHIVE = 0x00000020;
    public static int FLAG_DEVICE = 0x00000040;
    public static int FLAG_NORMAL = 0x00000080;
    public static int FLAG_TEMPORARY = 0x00000100;
    public static int FLAG_SPARSE_FILE = 0x00000200;
    public static int FLAG_REPARSE_POINT = 0x00000400;
    public static int FLAG_COMPRESSED = 0x00000800;
    public static int FLAG_OFFLINE = 0x00001000;
    public static int FLAG_NOT_CONTENT_INDEXED = 0x00002000;
    public static int FLAG_ENCRYPTED = 0x00004000;
    public static int FLAG_INTEGRITY_STREAM = 0x00008000;
    public static int FLAG_VIRTUAL = 0x00010000;
    public static int FLAG_NO_SCRUB_DATA = 0x00020000;

    // LockState
    public static final int LOCKSTATE_NOLOCK = 0;
    // isLocked treats every state above LOCKSTATE_NOLOCK as locked, so both the hard lock (1) and
    // the session lock (4) count.
    public static final int LOCKSTATE_HARDLOCK = 1;
    // With this state the LOCKEDFORSESSION attribute names the owning session; getLockedForSession
    // reports -1 for any other state.
    public static final int LOCKSTATE_LOCKEDFORSESSION = 4;

    // Extended Attributes Abhandlung
    protected long updateCounterExtendedAttributes;
    // Values parsed from this object's own non-inheritable attribute XML, keyed by tag name and
    // holding AttributeValue; null until the first parse, and replaced whenever the update counter
    // differs from updateCounterExtendedAttributes.
    private transient CaseInsensitiveHashMap<Object> extendedAttributes;
    // Pending edits that have not been saved yet. Lookups check this map before
    // extendedAttributes, so unsaved values win; saveExtendedAttributes sets it back to null after
    // writing.
    private transient CaseInsensitiveHashMap<Object> localExtendedAttributes;
    // Update counter seen when extendedAttributesAll was last built; a different counter triggers
    // a full rebuild.
    protected long updateCounterExtendedAttributesAll;
    // Every value of every attribute XML on this object and, when it differs, on its main object;
    // each key maps to an AttributeValue[] that holds one entry per occurrence, with inheritance
    // details filled in.
    private transient CaseInsensitiveHashMap<Object> extendedAttributesAll;
    // Values parsed from this object's directly attached inheritable attribute-XML objects; it
    // uses the same lazy-refresh rule as extendedAttributes.
    private transient CaseInsensitiveHashMap<Object> extendedAttributesInheritable;
    // Pending inheritable edits; they shadow extendedAttributesInheritable until
    // saveExtendedAttributesInheritable writes them and resets this map to null.
    private transient CaseInsensitiveHashMap<Object> localExtendedAttributesInheritable;
    protected long updateCounterExtendedAttributesInheritable;

    // Id of the directory object the cached globalAccessLevel belongs to; -1 means no check has
    // run yet, and any other directory object forces a new remote check.
    private transient long lastCheckAccessLevelDirectoryObject = -1;

    // Lazily resolved behavior; cleared by setBehaviorName and invalidateAllAttributes so that a
    // stale instance is not reused.
    private transient Behavior behavior;

    // System option key that deleteDeferred sets to "true" on its update definition.
    public static String SYSTEMOPTION_NOEVENT = "SENDNOEVENT";

    // Like the other simple getters here, reads through the inherited getAttribute and converts
    // the value with the typed accessor of AttributeValue.
    @ObjDocAttribute(value = "the name of the Object")
    public String getName()
            throws Exception {
        return getAttribute(NAME_ATTRIBUTE).getString();
    }

    // Pluggable source of display names: returning null passes the decision on to the next handler
    // and, in the end, to the localized name.
    public interface DisplayHandler {
        String get(GlobalObjectClientBean object)
                throws Exception;
    }

    // Shared by all instances of this class; handlers are asked in registration order and are
    // never removed.
    private static final List<DisplayHandler> displayHandlers = new ArrayList<>();

    // Appends without checking for duplicates, so a handler registered twice is asked twice.
    public static void registerDisplayHandler(DisplayHandler handler) {
        displayHandlers.add(handler);
    }

    // Returns the first non-null name any registered handler produces, or null when the list is
    // empty or every handler declines; exceptions thrown by a handler propagate to the caller.
    protected String getCustomName()
            throws Exception {
        for (DisplayHandler handler : displayHandlers) {
            String name = handler.get(this);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    // Builds the label from the custom or localized name plus an optional version suffix taken
    // from extended attributes named in MetaDb. Example: name "Report.pdf" and configured
    // attributes "ver","state" holding 2 and "draft" give "Report.pdf (2, draft)". Any exception
    // falls back to the plain localized name with no suffix.
    @ObjDocAttribute(value = "the name of the object")
    public String getDisplayName()
            throws Exception {
        try {
            String name = getCustomName();
            if (name == null) {
                name = getLocalName();
            }

            // MetaDb supplies both the on/off switch and the list of attribute names that make up
            // the version number.
            MetaDb metaDb = getSessionController().getMetaDbInstance();

            // The extension stays empty when the global switch is on, so the attribute list is
            // then read from the global key.
            String extension = "";
            boolean hasVersionNumberAttribute = metaDb.getBoolean(
                    "MAIN_MODULE_MANAGEMENT/roi"
                            + "/control/changeHistory/VersionNumberAttributeEnabled", false);
            // When the global switch is off, a per-extension switch is looked up instead. For
            // "a.pdf" the key becomes
            // MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/pdf/VersionNumberAttributeEnabled,
            // and the same prefix is later used for the attribute list.
            if (!hasVersionNumberAttribute) {
                extension = this.getNameExtension() + "/";
                hasVersionNumberAttribute = metaDb
                        .getBoolean(
                                "MAIN_MODULE_MANAGEMENT/roi"
                                        + "/control/changeHistory/" + extension
                                        + "VersionNumberAttributeEnabled",
                                false);
            }

            if (hasVersionNumberAttribute) {
                // The property can hold several attribute names; their values are joined in the
                // order MetaDb returns them.
                String[] versionNumberAttributes = metaDb
                        .getSimplePropertyValue(
                                "MAIN_MODULE_MANAGEMENT/roi"
                                        + "/control/changeHistory/" + extension
                                        + "VersionNumberAttribute");
                // Stays null until the first non-null value arrives, so the ", " separator is only
                // written between values and never before the first.
                StringBuilder versionNumber = null;
                for (String versionNumberAttribute : versionNumberAttributes) {

                    AttributeValue av = this.getExtendedAttribute(versionNumberAttribute);
                    // Missing attributes and attributes whose value is null are skipped instead of
                    // producing empty entries.
                    if (av != null && av.getObject() != null) {
                        if (versionNumber == null) {
                            versionNumber = new StringBuilder();
                        }
                        else {
                            versionNumber.append(", ");
                        }
                        versionNumber.append(av.getObject().toString());
                    }

                }

                // The suffix is added only when at least one configured attribute had a value;
                // otherwise the name is returned unchanged.
                if (versionNumber != null) {
                    name += " (" + versionNumber.toString() + ")";
                }
            }

            return name;
        }
        catch (Exception e) {
            // Failures such as a missing MetaDb entry are logged at debug level only, and the
            // display falls back to the localized name.
            Log.debug(e);
            return getLocalName();
        }
    }

    // Resolves the object text key to localized text for the session locale, and falls back to the
    // stored name when there is no key or the key is empty.
    private String getLocalName()
            throws Exception {
        String textKey = getObjectTextKey();
        if (textKey == null || textKey.isEmpty()) {
            return getName();
        }
        // The prefix is exactly eight characters long, so "TEXTKEY:folder.home" is looked up as
        // "folder.home"; a key without the prefix is used as is.
        if (textKey.startsWith("TEXTKEY:")) {
            textKey = textKey.substring(8);
        }
        return WebResourcesHelper.getInstance().getText(sessionController.getLocale(),
                textKey);
    }

    @ObjDocAttribute(value = "the Textkey of the Object")
    public String getObjectTextKey()
            throws Exception {
        return getAttribute(OBJECTTEXTKEY_ATTRIBUTE).getString();
    }

    @ObjDocAttribute(value = "the ACL of this Object")
    public AccessControlListObjectClientBean getAcl()
            throws Exception {
        // The ACL attribute is resolved into a client bean through the session and cast; a
        // referenced object of another type would cause a ClassCastException.
        return (AccessControlListObjectClientBean) getAttribute(ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    public void setName(String name)
            throws Exception {
        setAttribute(NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    }

    public void setObjectTextKey(String name)
            throws Exception {
        setAttribute(OBJECTTEXTKEY_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    }

    public void setMainObject(GlobalObjectClientBean value)
            throws Exception {
        setAttribute(MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    // When the main object id equals this object's id, this instance itself is returned instead of
    // loading a second copy through the session controller.
    @ObjDocAttribute(value = "the MainObject of the Object")
    public GlobalObjectClientBean getMainObject()
            throws Exception {
        Long moId = getMainObjectId();
        if (!moId.equals(getId())) {
            return sessionController.getGlobalObjectById(moId);
        }
        else {
            return this;
        }
    }

    // Returns the raw id stored in the MAINOBJECT attribute; isMainObject and getMainObject
    // compare it with getId.
    @ObjDocAttribute(value = "the MainObject ID of the Object")
    public Long getMainObjectId()
            throws Exception {
        return getAttribute(MAINOBJECT_ATTRIBUTE).getLong();
    }

    // Alias of getMainObject; setExtendedAttributesXml uses it to find the object whose modify
    // data is updated.
    @ObjDocAttribute(value = "the MainObject ID of the Object")
    public GlobalObjectClientBean getMainObj()
            throws Exception {
        return getMainObject();
    }

    // Defaults to the main object; subclasses that need another object displayed override it.
    @ObjDocAttribute(value = "the Object that should be dispalyed (e.g. in the EventAssistant)")
    public GlobalObjectClientBean getDisplayableObject()
            throws Exception {
        return getMainObject(); // bisher keine Sonderbehandlung noetig. spaeter ueberschreiben
    }

    // The base class has no separate list object and returns null; subclasses may override.
    @ObjDocAttribute(
            value = "the Object that should be dispalyed as the \"main\" object (e.g. in the"
                    + "Event" + "Assistant)")
    public GlobalObjectClientBean getMainObjectForList()
            throws Exception {
        return null; // bisher keine Sonderbehandlung noetig. spaeter ueberschreiben
    }

    @ObjDocAttribute(value = "the description of the Object")
    public String getDescription()
            throws Exception {
        return getAttribute(DESCRIPTION_ATTRIBUTE).getString();
    }

    @ObjDocAttribute(value = "the lastmodifydate of the Object")
    public java.util.Date getLastModifyDate()
            throws Exception {
        return getAttribute(LASTMODIFYDATE_ATTRIBUTE).getDate();
    }

    public void setLastModifyDate(java.util.Date d)
            throws Exception {
        setAttribute(LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
    }

    @ObjDocAttribute(value = "the updatedate of the Object")
    public java.util.Date getUpdateDate()
            throws Exception {
        return getAttribute(UPDATEDATE_ATTRIBUTE).getDate();
    }

    public void setUpdateDate(java.util.Date date)
            throws Exception {
        setAttribute(UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    @ObjDocAttribute(value = "the timephasedaction of the Object")
    public String getTimePhasedAction()
            throws Exception {
        return getAttribute(TIMEPHASEDACTION_ATTRIBUTE).getString();
    }

    public void setTimePhasedAction(String value)
            throws Exception {
        setAttribute(TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute(value = "the updatedate of the Object")
    public java.util.Date getTimePhasedActionDate()
            throws Exception {
        return getAttribute(TIMEPHASEDACTIONDATE_ATTRIBUTE).getDate();
    }

    public void setTimePhasedActionDate(java.util.Date date)
            throws Exception {
        setAttribute(TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    // The cached Behavior is dropped before the new name is written, so the next getBehavior
    // resolves it again.
    public void setBehaviorName(String value)
            throws Exception {
        behavior = null;
        setAttribute(BEHAVIOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public String getBehaviorName()
            throws Exception {
        return getAttribute(BEHAVIOR_ATTRIBUTE).getString();
    }

    // Resolves the Behavior once through BehaviorManager and reuses it until setBehaviorName or
    // invalidateAllAttributes clears it; the name read on the first line is discarded.
    public Behavior getBehavior()
            throws Exception {
        getBehaviorName();
        if (behavior == null) {
            behavior = BehaviorManager.getBehavior(this);
        }
        return behavior;
    }

    @ObjDocAttribute(value = "the createdate of the Object")
    public java.util.Date getCreateDate()
            throws Exception {
        return getAttribute(CREATEDATE_ATTRIBUTE).getDate();
    }

    public void setCreateDate(java.util.Date date)
            throws Exception {
        setAttribute(CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
    }

    public void setDescription(String description)
            throws Exception {
        setAttribute(DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(description));
    }

    public void setOwner(DirectoryUserObjectClientBean user)
            throws Exception {
        setAttribute(OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
    }

    // The user name is resolved through the session controller first; the resulting bean is then
    // stored as the owner reference.
    public void setOwnerByName(String userName)
            throws Exception {
        setAttribute(OWNER_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(sessionController.getUserByName(
                        userName)));
    }

    // Resolves the owner reference into a directory-object bean through the session and casts it
    // to a user bean.
    @ObjDocAttribute(value = "the Owner of the Object")
    public DirectoryUserObjectClientBean getOwner()
            throws Exception {
        return (DirectoryUserObjectClientBean) getAttribute(OWNER_ATTRIBUTE).getDirectoryObjectClientBean(
                sessionController);
    }

    // Returns the raw owner id without loading the user; ownedBy compares it with a directory
    // object's id.
    @ObjDocAttribute(value = "the Owner id of the Object")
    public Long getOwnerId()
            throws Exception {
        return getAttribute(OWNER_ATTRIBUTE).getLong();
    }

    public void setAcl(AccessControlListObjectClientBean acl)
            throws Exception {
        setAttribute(ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    }

    // Resolves the ACL by name through the session controller and stores the resulting bean as the
    // ACL reference.
    public void setAclByName(String aclName)
            throws Exception {
        AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
        setAttribute(ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    }

    public void setCreator(DirectoryUserObjectClientBean user)
            throws Exception {
        setAttribute(CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
    }

    public void setCreatorByName(String userName)
            throws Exception {
        setAttribute(CREATOR_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(sessionController.getUserByName(
                        userName)));
    }

    public void setUUID(String uuid)
            throws Exception {
        setAttribute(UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(uuid));
    }

    @ObjDocAttribute(value = "the uuid of the Object")
    public String getUUID()
            throws Exception {
        return getAttribute(UUID_ATTRIBUTE).getString();
    }

    @ObjDocAttribute(value = "the Creator of the Object")
    public DirectoryUserObjectClientBean getCreator()
            throws Exception {
        return (DirectoryUserObjectClientBean) getAttribute(CREATOR_ATTRIBUTE).getDirectoryObjectClientBean(
                sessionController);
    }

    public void setLastModifier(DirectoryUserObjectClientBean user)
            throws Exception {
        setAttribute(LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
    }

    public void setLastModifierByName(String userName)
            throws Exception {
        setAttribute(LASTMODIFIER_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(sessionController.getUserByName(
                        userName)));
    }

    @ObjDocAttribute(value = "the Last Modifier of the Object")
    public DirectoryUserObjectClientBean getLastModifier()
            throws Exception {
        return (DirectoryUserObjectClientBean) getAttribute(LASTMODIFIER_ATTRIBUTE).getDirectoryObjectClientBean(
                sessionController);
    }

    // A single zero-length array shared by every parents() call; with no elements, nothing stored
    // in it can leak between callers.
    private static final FolderObjectClientBean[] emptyParents = new FolderObjectClientBean[0];

    // Same as getParents, but it returns an empty array instead of null so that callers can
    // iterate without a null check.
    public FolderObjectClientBean[] parents()
            throws Exception {
        FolderObjectClientBean[] parents = this.getParents();
        if (parents != null) {
            return parents;
        }
        else {
            return emptyParents;
        }
    }

    // Asks the remote side for the folders that contain this object; the result may be null, which
    // parents() covers.
    public FolderObjectClientBean[] getParents()
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        FolderObjectClientBean[] fob = remObj.getParents(sessionController, this);
        return fob;
    }

    public SuperObjectClientBean[] getSpecificParents(String className)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getSpecificParents(sessionController, this, className);
    }

    // Returns the first folder the remote side lists; any failure, including an empty or null
    // array, yields null.
    @ObjDocAttribute(value = "the first parent of the Object")
    public FolderObjectClientBean getFirstParent()
            throws Exception {
        try {
            GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
            FolderObjectClientBean fob = remObj.getParents(sessionController, this)[0];
            return fob;
        }
        catch (Exception e) {
            return null;
        }
    }

    public FolderObjectClientBean getParent(String name)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        FolderObjectClientBean fob = remObj.getParent(sessionController, this, name);
        return fob;
    }

    // Builds the path relative to the session's root folder.
    @ObjDocAttribute(value = "One of the object's folder paths")
    public String getAnyFolderPath()
            throws Exception {
        return getAnyFolderPath(sessionController.getRootFolder().getId());
    }

    // The remote side chooses which of several possible paths is returned when the object lies in
    // more than one folder.
    public String getAnyFolderPath(Long rootFolderId)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getAnyFolderPath(sessionController, this, rootFolderId);
    }

    // Returns every folder path of this object, relative to the session's root folder.
    @ObjDocAttribute(value = "All of the object's folder paths")
    public String[] getAllFolderPath()
            throws Exception {
        return getAllFolderPath(sessionController.getRootFolder().getId());
    }

    public String[] getAllFolderPath(Long rootFolderId)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getAllFolderPath(sessionController, this, rootFolderId);
    }

    // Uses the root folder both as the start of the walk and as the reference root.
    @ObjDocAttribute(value = "All of the objects on this object's folder paths")
    public Hashtable getAllFolderPathObjects()
            throws Exception {
        FolderObjectClientBean rootFolder = sessionController.getRootFolder();
        return getAllFolderPathObjects(rootFolder.getId(), rootFolder.getId());
    }

    // Takes the given start folder and uses the session's root folder as the reference root.
    public Hashtable getAllFolderPathObjects(Long startFolderId)
            throws Exception {
        return getAllFolderPathObjects(startFolderId, sessionController.getRootFolder().getId());
    }

    public Hashtable getAllFolderPathObjects(Long startFolderId, Long rootFolderId)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getAllFolderPathObjects(sessionController, this, startFolderId, rootFolderId);
    }

    // Uses the generic relation class name, which the remote side treats as the relation type to
    // search.
    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getRightwardRelations()
            throws Exception {
        return getRightwardRelations(RelationObjectClientBean.CLASS_NAME);
    }

    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getRightwardRelations(
            String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getRightwardRelations(sessionController, this, relationName);

    }

    // Only ids are fetched, and the call passes this object's id rather than the session and bean
    // as the other relation methods do.
    public Long[] getRightwardIdsFromRelations(String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getRightwardIdsFromRelations(getId(), relationName);
    }

    // Variant that the hasRightWardRelationsByClassIdWithAccess check uses; the relation is
    // selected by class id on the remote side.
    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getRightwardRelationsByClassId(
            String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getRightwardRelationsByClassId(sessionController, this, relationName);

    }

    // Default leftward relations with the generic relation class name; remove() deletes all of
    // them.
    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getLeftwardRelations()
            throws Exception {
        return getLeftwardRelations(RelationObjectClientBean.CLASS_NAME);
    }

    // Returns the right-hand objects of this object's relations rather than the relation beans.
    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getRightwardRelationObjects()
            throws Exception {
        return getRightwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
    }

    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getRightwardRelationObjects(
            String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getRightwardRelationObjects(sessionController, this, relationName);
    }

    // Counts leftward relations on the remote side without loading them; hasParents uses it for
    // folder relations.
    public int getLeftwardRelationCount(String relationName)
            throws Exception {
        return ((GlobalObjectRemote) (getRemoteReference())).getLeftwardRelationCount(sessionController, this, relationName);
    }

    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getLeftwardRelations(
            String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getLeftwardRelations(sessionController, this, relationName);

    }

    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getLeftwardRelationsByClassId(
            String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getLeftwardRelationsByClassId(sessionController, this, relationName);

    }

    // Finds relations of the given class where attributeNameThis refers to this object and
    // attributeNameObject equals valueObject; removeAttachments uses it to locate one attachment
    // relation.
    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getRelations(
            String relationName, String attributeNameThis, String attributeNameObject,
            Object valueObject)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getRelations(sessionController, relationName, attributeNameThis, this,
                attributeNameObject, valueObject);

    }

    // Same search with an extra class name to narrow down the related object.
    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getRelations(
            String relationName, String attributeNameThis, String classNameObject,
            String attributeNameObject, Object valueObject)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getRelations(sessionController, relationName, attributeNameThis, this,
                classNameObject, attributeNameObject, valueObject);

    }

    // Produces the same result as getLeftwardRelationObjects with no arguments.
    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getLefttwardRelationObjects()
            throws Exception {
        return getLeftwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
    }

    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getLeftwardRelationObjects()
            throws Exception {
        return getLeftwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
    }

    // Returns the left-hand objects of relations whose right side is this object, e.g. the folders
    // that hold it.
    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getLeftwardRelationObjects(
            String relationName)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getLeftwardRelationObjects(sessionController, this, relationName);
    }

    // Generic relations are selected by a type string; getBelongingObject uses
    // "PrivateWorkingCopy" with this method.
    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getLeftwardGenericRelationObjects(
            String relationType)
            throws Exception {
        return ((GlobalObjectRemote) getRemoteReference()).getLeftwardGenericRelationObjects(
                sessionController, this, relationType);
    }

    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getRightwardGenericRelationObjects(
            String relationType)
            throws Exception {
        return ((GlobalObjectRemote) getRemoteReference()).getRightwardGenericRelationObjects(
                sessionController, this, relationType);
    }

    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getLeftwardGenericRelations(
            String relationType)
            throws Exception {
        return ((GlobalObjectRemote) getRemoteReference()).getLeftwardGenericRelations(
                sessionController, this, relationType);
    }

    public valdator.roi.ejb.client.beans.RelationObjectClientBean[] getRightwardGenericRelations(
            String relationType)
            throws Exception {
        return ((GlobalObjectRemote) getRemoteReference()).getRightwardGenericRelations(
                sessionController, this, relationType);
    }

    // Returns an empty definition of the matching type; subclasses override it, and callers here
    // cast the result to GlobalObjectClientBeanDefinition.
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new GlobalObjectClientBeanDefinition(sessionController);
    }

    // Starts from the superclass definition of this object and clears the fields that must not be
    // carried over to a new object: UUID, owner, creator, creation date and both lock fields.
    // System flags are reset while SPECIALBEHAVIOUR is kept. Example: flags 128 | 8192 = 8320
    // become 0 | 8192 = 8192.
    public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController)
            throws Exception {

        SuperObjectClientBeanDefinition superObjectClientBeanDefinition =
                super.getDefinition(sessionController);
        superObjectClientBeanDefinition.setAttribute(UUID_ATTRIBUTE, null);
        long specialBehaviour =
                getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR;
        AttributeValue flags = AttributeValue.newAttributeValueObject(
                GlobalObjectClientBean.SYSTEMFLAGS_NOFLAGS | specialBehaviour);
        superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
                flags);

        superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE,
                null);
        superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE,
                null);
        superObjectClientBeanDefinition.setAttribute(
                GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, null);
        superObjectClientBeanDefinition.setAttribute(
                GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, null);
        superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE,
                null);

        return superObjectClientBeanDefinition;
    }

    // Unlike getDefinition, it keeps owner, creator, creation date and system flags, and drops
    // only the lock fields and the UUID.
    public SuperObjectClientBeanDefinition getHistoryDefinition(
            SessionController sessionController)
            throws Exception {
        SuperObjectClientBeanDefinition superObjectClientBeanDefinition =
                super.getDefinition(sessionController);
        superObjectClientBeanDefinition.setAttribute(
                GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, null);
        superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE,
                null);

        // do not copy global uuid in history obejct
        superObjectClientBeanDefinition.setAttribute(UUID_ATTRIBUTE, null);
        return superObjectClientBeanDefinition;
    }

    /**
     * copy an object to another session controller
     */
    public valdator.roi.ejb.client.beans.SuperObjectClientBean copy(
            SessionController altSessionController,
            valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition superObjectClientBeanDefinition)
            throws Exception {
        // Copies this object into another session: the source is reloaded by id through
        // altSessionController, the copy is owned by this session's login user, and the result is
        // read back through this session.
        valdator.roi.ejb.client.beans.GlobalObjectClientBean result = null;
        RoiTransactionHandler rth = null;
        try {
            // Everything below runs in one transaction, so a failure at any step aborts the copy
            // as a whole.
            rth = new RoiTransactionHandler();
            rth.begin();
            DirectoryUserObjectClientBean loginUser = sessionController.getLoginUser();
            GlobalObjectClientBean gocb = altSessionController.getGlobalObjectById(this
                    .getId());
            // Owner is forced to this session's login user on the definition passed in, overriding
            // whatever the caller put there.
            superObjectClientBeanDefinition.setAttribute(
                    OWNER_ATTRIBUTE,
                    new AttributeValueDirectoryObjectClientBean(loginUser));
            GlobalObjectClientBean gocbCopy = (GlobalObjectClientBean) gocb
                    .copy(superObjectClientBeanDefinition);
            SuperObjectClientBeanDefinition newDef = gocbCopy
                    .getNewDefinition(altSessionController);
            // The follow-up update sets owner and last modifier again on the copy with the
            // makeNoHistory option, so the correction itself is not recorded as a new version.
            newDef.setSystemOption("makeNoHistory", "");
            newDef.setAttribute(
                    OWNER_ATTRIBUTE,
                    new AttributeValueDirectoryObjectClientBean(loginUser));
            newDef.setAttribute(
                    LASTMODIFIER_ATTRIBUTE,
                    new AttributeValueDirectoryObjectClientBean(loginUser));
            gocbCopy.update(newDef);
            // Reloaded through this session so that the caller receives a bean bound to its own
            // session controller.
            result = sessionController.getGlobalObjectById(gocbCopy.getId());
            rth.end();
            // Nulling the handler after end marks success; the finally block then skips the abort.
            rth = null; // nur commit bei Erfolg!
        }
        finally {
            // Abort failures are swallowed so that the exception that caused the abort is the one
            // the caller sees.
            try {
                if (rth != null) {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e) {
            }
        }

        return result;
    }

    public valdator.roi.ejb.client.beans.SuperObjectClientBean copy(
            valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition superObjectClientBeanDefinition)
            throws Exception {
        // Copies inside a transaction and then carries the source's creator, creation date and
        // last modify date over to the copy.
        valdator.roi.ejb.client.beans.SuperObjectClientBean sRet = null;
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();
            sRet = super.copy(superObjectClientBeanDefinition);
            // When super.copy returns this object itself, nothing needs rewriting, so the
            // follow-up update is skipped.
            if (!equals(sRet)) {
                SuperObjectClientBeanDefinition newDef = sRet.getNewDefinition(sessionController);
                // makeNoHistory keeps this metadata correction from being recorded as a new
                // version of the copy.
                newDef.setSystemOption("makeNoHistory", "");
                newDef.setAttribute(CREATOR_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(this.getCreator()));
                newDef.setAttribute(CREATEDATE_ATTRIBUTE, new AttributeValueDate(this.getCreateDate()));
                newDef.setAttribute(LASTMODIFYDATE_ATTRIBUTE, new AttributeValueDate(this.getLastModifyDate()));
                sRet.update(newDef);
            }
            // Commit happens only if the copy and the metadata update both succeeded; otherwise
            // the finally block aborts.
            rth.end();
            rth = null; // nur commit bei Erfolg!
        }
        finally {
            try {
                if (rth != null) {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e) {
            }
        }
        return sRet;
    }

    // Relationsabhandlung
    public RelationObjectClientBean addRelationship(GlobalObjectClientBean rightObject,
            RelationObjectClientBeanDefinition relDef)
            throws Exception {
        // This object becomes the left side and rightObject the right side of the new relation,
        // whose class comes from relDef.
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();

        RelationObjectClientBean rocb = remObj.addRelationship(sessionController, this,
                rightObject, relDef);
        return rocb;
    }

    /**
     * Removes the first relation to the given object
     *
     * @param rightObj the object where to remove the relation
     * @param className The class of the relation
     */
    public void removeRelationship(
            GlobalObjectClientBean rightObj, String className)
            throws Exception {
        // Only the first relation whose right object id matches is removed, even when several
        // exist.
        RelationObjectClientBean[] relations = getRightwardRelations(className);
        if (relations != null) {
            for (int i = 0; i < relations.length; i++) {
                if (relations[i].getRightObject().getId().equals(rightObj.getId())) {
                    // Removal is invoked on the right object, not on this one, with the relation
                    // to delete.
                    rightObj.removeRelationship(relations[i]);
                    return;
                }
            }
        }
    }

    public void removeAllRelationships(
            String className)
            throws Exception {
        // Every relation of the class is removed, each through its own right object.
        RelationObjectClientBean[] relations = getRightwardRelations(className);
        if (relations != null) {
            for (int i = 0; i < relations.length; i++) {
                relations[i].getRightObject().removeRelationship(relations[i]);
            }
        }
    }

    public RelationObjectClientBean[] addRelationship(GlobalObjectClientBean[] rightObjects,
            RelationObjectClientBeanDefinition relDef)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();

        // Null entries in rightObjects leave null slots, so result indices match input indices:
        // [a, null, b] gives [rel(a), null, rel(b)].
        int len = rightObjects.length;
        RelationObjectClientBean[] relArr = new RelationObjectClientBean[len];
        for (int i = 0; i < len; i++) {
            if (rightObjects[i] != null) {
                relArr[i] = remObj.addRelationship(sessionController, this,
                        rightObjects[i], relDef);
            }
        }

        return relArr;
    }

    // Forwards the deletion of one relation to the remote side in the context of this object.
    public void removeRelationship(RelationObjectClientBean rocb)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();

        remObj.removeRelationship(sessionController, this, rocb);
    }

    public void removeRelationship(RelationObjectClientBean[] rocb)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();

        remObj.removeRelationship(sessionController, this, rocb);
    }

    // Folder Abhandlung

    public void setIsFolder(boolean value)
            throws Exception {
        setAttribute(ISFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute(value = "return if Object is a folder Object")
    public boolean getIsFolder()
            throws Exception {
        return getAttribute(ISFOLDER_ATTRIBUTE).getBoolean();
    }

    public boolean isOrdinaryFolder()
            throws Exception {
        // True only when the ISFOLDER flag is set and the concrete class implements FolderObject.
        return getIsFolder() && this instanceof FolderObject;

    }

    public void setExpirationDate(java.util.Date value)
            throws Exception {
        setAttribute(EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute(value = "the ExpirationDate of the Object")
    public java.util.Date getExpirationDate()
            throws Exception {
        return getAttribute(EXPIRATIONDATE_ATTRIBUTE).getDate();
    }

    /**
     * Sets a new expiration date with a silent update.
     */
    public void setExpirationDateSilent(Date value)
            throws Exception {
        // Uses a fresh definition that holds only the expiration date and the silentUpdate option,
        // so no other attribute is written.
        SuperObjectClientBeanDefinition def = this.getNewDefinition(sessionController);
        def.setAttribute(EXPIRATIONDATE_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(value));
        def.setSystemOption("silentUpdate", "");
        this.update(def);
    }

    // Attachments Abhandlung
    /**
     * schreibt Attachments zum GlobalObject
     */
    public void setAttachments(GlobalObjectClientBean[] attachments)
            throws Exception {
        // Creates one attachment relation per non-null element, with this object on the left.
        addRelationship(attachments, new AttachmentsRelationObjectClientBeanDefinition(
                sessionController));
    }

    /**
     * Löscht Attachments zum GlobalObject
     */
    public void removeAttachments(GlobalObjectClientBean[] attachments)
            throws Exception {
        // For each attachment, finds the attachment relations between this object (left) and it
        // (right) and removes all of them in one remote call; a null array does nothing.
        if (attachments != null) {
            int len = attachments.length;
            for (int i = 0; i < len; i++) {
                removeRelationship(getRelations(AttachmentsRelationObjectClientBean.CLASS_NAME,
                        RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                        RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
                        attachments[i]));
            }
        }
    }

    // Shared zero-length result for attachments() and attachedTo(), so those methods never return
    // null.
    private static final GlobalObjectClientBean[] noObjects = new GlobalObjectClientBean[0];

    // Same as getAllAttachments, but an empty array replaces null.
    public GlobalObjectClientBean[] attachments()
            throws Exception {
        GlobalObjectClientBean[] attachments = getAllAttachments();
        if (attachments != null) {
            return attachments;
        }
        else {
            return noObjects;
        }
    }

    // Same as getAllAttachedTo, but an empty array replaces null.
    public GlobalObjectClientBean[] attachedTo()
            throws Exception {
        GlobalObjectClientBean[] attachments = getAllAttachedTo();
        if (attachments != null) {
            return attachments;
        }
        else {
            return noObjects;
        }
    }

    /**
     * liest alle Objekte aus, die an dieses GlobalObject angehängt sind
     */
    @ObjDocAttribute(value = "get a list of all attached objects")
    public GlobalObjectClientBean[] getAllAttachments()
            throws Exception {
        // Right-hand objects of this object's attachment relations; null when none can be loaded.
        return getAllocationFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
    }

    // True as soon as one attachment relation, looked up by class id, has a right object that can
    // be loaded.
    public boolean hasAttachments()
            throws Exception {
        String[] relNames = { AttachmentsRelationObjectClientBean.CLASS_NAME };
        return hasRightWardRelationsByClassIdWithAccess(relNames);
    }

    // True as soon as one attachment relation that points at this object has a left object that
    // can be loaded.
    public boolean isAttached()
            throws Exception {
        String[] relNames = { AttachmentsRelationObjectClientBean.CLASS_NAME };
        return hasLeftWardRelationsByClassIdWithAccess(relNames);
    }

    @ObjDocAttribute(value = "check if there are attachments (API usage)")
    public boolean getHasAttachments()
            throws Exception {
        return this.hasAttachments();
    }

    // The base class reports false; subclasses override it.
    public boolean hasOwnAttachments()
            throws Exception {
        return false;
    }

    public GlobalObjectClientBean[] getAllAttachedTo()
            throws Exception {
        // Left-hand objects of attachment relations that point at this object.
        return getAllocatedToFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
    }

    // Allocations Abhandlung
    /**
     * liest alle Objekte aus, die über AnyObject-Relationen mit diesem GlobalObject verknüpft sind
     */
    public GlobalObjectClientBean[] getAnyObjectObjects()
            throws Exception {
        return getAllocationFromType(AnyObjectRelationObjectClientBean.CLASS_NAME);
    }

    /**
     * liest alle rechts verknüpften Objekte aus, deren Relation vom uebergebenen Typ ist
     */
    public GlobalObjectClientBean[] getAllocationFromType(
            String allocationtype)
            throws Exception {
        // Collects the right object of every rightward relation of the given type. Relations whose
        // right object throws on loading or is null are skipped, e.g. three relations with one
        // failing give an array of two. Returns null, not an empty array, when nothing remains.
        GlobalObjectClientBean[] goRet = null;
        RelationObjectClientBean[] relArr = getRightwardRelations(allocationtype);
        if (relArr != null) {
            int len = relArr.length;
            Vector objects = new Vector();

            for (int i = 0; i < len; i++) {
                GlobalObjectClientBean gocb = null;
                try {
                    // Exceptions while loading one object are ignored so that the remaining
                    // relations are still collected.
                    gocb = relArr[i].getRightObject();
                }
                catch (Exception e) {
                }
                if (gocb != null) {
                    objects.addElement(gocb);
                }
            }

            // Null instead of a zero-length array, which is why attachments() exists.
            len = objects.size();
            if (len > 0) {
                goRet = new GlobalObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    goRet[i] = (GlobalObjectClientBean) objects.elementAt(i);
                }
            }
        }

        return goRet;
    }

    /**
     * liest alle links verknüpften Objekte aus, deren Relation vom uebergebenen Typ ist
     */
    public GlobalObjectClientBean[] getAllocatedToFromType(
            String allocationtype)
            throws Exception {
        // Mirror of getAllocationFromType for leftward relations, collecting left objects; it also
        // returns null when nothing can be loaded.
        GlobalObjectClientBean[] goRet = null;
        RelationObjectClientBean[] relArr = getLeftwardRelations(allocationtype);
        if (relArr != null) {
            int len = relArr.length;
            Vector objects = new Vector();

            for (int i = 0; i < len; i++) {
                GlobalObjectClientBean gocb = null;
                try {
                    gocb = relArr[i].getLeftObject();
                }
                catch (Exception e) {
                }
                if (gocb != null) {
                    objects.addElement(gocb);
                }
            }

            len = objects.size();
            if (len > 0) {
                goRet = new GlobalObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    goRet[i] = (GlobalObjectClientBean) objects.elementAt(i);
                }
            }
        }

        return goRet;
    }

    // Notes Abhandlung
    public NoteObjectClientBean[] getNotes()
            throws Exception {
        // Converts the generic result array into a NoteObjectClientBean[]; failures go to
        // ExceptionUtils.handleException, and null is returned if that call comes back normally.
        try {
            JavaUtil ju = new JavaUtil();
            return (NoteObjectClientBean[]) ju.convertArray(
                    getRightwardRelationObjects(NoteRelationObjectClientBean.CLASS_NAME),
                    NoteObjectClientBean.class.getName());
        }
        catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return null;
    }

    public RelationObjectClientBean[] getNotesRelation()
            throws Exception {
        // Uses NoteRelationObjectClientBean as the target type of the array conversion; errors are
        // handled as in getNotes.
        try {
            JavaUtil ju = new JavaUtil();
            return (RelationObjectClientBean[]) ju.convertArray(
                    getRightwardRelations(NoteRelationObjectClientBean.CLASS_NAME),
                    NoteRelationObjectClientBean.class.getName());
        }
        catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return null;
    }

    @ObjDocAttribute(value = "check if there are notes")
    public boolean getHasNotes()
            throws Exception {
        // True when at least one note relation exists; any lookup error is ignored and reported as
        // false.
        try {
            RelationObjectClientBean[] noteRels =
                    getRightwardRelations(NoteRelationObjectClientBean.CLASS_NAME);
            return noteRels != null && noteRels.length > 0;
        }
        catch (Exception e) {
        }

        return false;
    }

    public void setNote(NoteObjectClientBean nocb)
            throws Exception {
        // Links the note as the right side of a new note relation.
        addRelationship(nocb, new NoteRelationObjectClientBeanDefinition(sessionController));
    }

    // ExtendedAttributes Abhandlung

    /**
     * copies the extended attributes of the given object to this object
     */
    public void copyExtendedAttributes(GlobalObjectClientBean src)
            throws Exception {
        // Copies the source's direct, non-inheritable XML verbatim; with inUpdate set, the main
        // object's modify date and modifier are updated as well.
        setExtendedAttributesXml(src.getExtendedAttributesXml(), null, false, null, true);
    }

    /**
     * stores the given extended attributes XML at this object
     *
     * @throws Exception
     */
    public void setExtendedAttributesXml(String attributeXml, SuperObjectClientBeanDefinition def,
            boolean inherit, valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition updateDef,
            boolean inUpdate)
            throws Exception {
        // Without a definition, a fresh one is created and a system option is carried over from
        // updateDef when updateDef has it set.
        if (def == null) {
            def = this.getNewDefinition(sessionController);
            if (updateDef != null) {
                Object silentOption = updateDef.getSystemOption("");
                if (silentOption != null) {
                    def.setSystemOption("", "");
                }
            }
        }
        // The new XML is parsed before anything is created or written; a SAXParseException goes to
        // ExceptionUtils.handleException with code 113.
        CaseInsensitiveHashMap<Object> newAttributes = new CaseInsensitiveHashMap<Object>();
        if (attributeXml != null) {
            try {
                GlobalObjectClientBean
                        .parseExtendedAttributesXml(attributeXml, sessionController, false,
                                newAttributes, null, null);
            }
            catch (org.xml.sax.SAXParseException e) {
                ExceptionUtils.handleException(
                        "The ExtendedAttributesXml is invalid: " + e.getMessage() +
                                ", XML: "
                                + attributeXml,
                        "valdator.roi.remote.exception.InvalideExtendedAttributesXML", 113);
            }
        }
        // Chooses the attribute-XML object to write: the inheritable one or the direct
        // non-inheritable one, both looked up only on this object.
        AttributeXMLObjectClientBean axmlocb = null;
        if (inherit) {
            axmlocb = getAttributeXmlObjectInheritable();
        }
        else {
            axmlocb = getAttributeXmlObject();
        }
        // If no attribute-XML object exists yet and there is nothing to store, returning early
        // avoids creating an empty one.
        if (axmlocb == null) {
            if (attributeXml == null || attributeXml.trim().length() == 0) {
                return;
            }
            valdator.roi.sessionfacade.beans.AttributeXMLObjectSessionFacade facade =
                    new valdator.roi.sessionfacade.beans.AttributeXMLObjectSessionFacade(
                            sessionController);
            // The new attribute-XML object is created in its own transaction, takes this object as
            // its main object and copies this object's owner and ACL.
            facade.setWithTransaction(true);
            facade.setNameWithId(true);
            facade.setSystemOption("setExplicitMainObject", this);
            facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, this.getOwner());
            facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, this.getAcl());
            // Content size is counted in bytes of the configured charset, not in characters; under
            // UTF-8, "é" counts as 2.
            long contentSize = attributeXml.getBytes(SystemProperties.getCharset()).length;
            facade.setAttribute(valdator.roi.ejb.client.beans.FileObjectClientBean.CONTENTSIZE_ATTRIBUTE,
                    contentSize);
            // Scope ACLs of this object are applied to the new attribute-XML object as well, when
            // any exist.
            String[] scopeAclNames = this.getScopeAclNames();
            if (scopeAclNames != null) {
                facade.setSystemOption("setScopeAcls", scopeAclNames);
                facade.setSystemOption("leaveAclToAllObjects", "true");
            }
            facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                    AttributeXMLObjectClientBean.CLASS_NAME + "_"
                            + "");
            // Inheritable attribute XML is marked with SYSTEMFLAG_SPECIALBEHAVIOUR.
            if (inherit) {
                facade.setAttribute(SYSTEMFLAGS_ATTRIBUTE, new Long(SYSTEMFLAG_SPECIALBEHAVIOUR));
            }
            AttributeRelationObjectClientBeanDefinition attrDef =
                    new AttributeRelationObjectClientBeanDefinition(sessionController);
            if (def.getSystemOption("") != null) {
                facade.setSystemOption("", "");
                attrDef.setSystemOption("", "");
            }
            axmlocb =
                    (AttributeXMLObjectClientBean) facade.create();
            // The attribute relation, with this object on the left, is what the
            // getAllAttributeXmlObjects lookups follow later.
            this.addRelationship(axmlocb, attrDef);
        }

        // setSystemOption überträgt diese auf das Update, um sie nicht immer neu
        // setzen zu müssen
        Hashtable hash = new Hashtable();
        if (def.getSystemOption("") != null) {
            hash.put("", "");
        }
        if (updateDef != null && updateDef.getSystemOption(
                "FolderTasksRun") != null) {
            hash.put("FolderTasksRun", "");
        }
        if (!hash.isEmpty()) {
            axmlocb.setSystemOptions(hash);
        }
        // A null attributeXml also reaches this point when an attribute-XML object already exists,
        // and is written as the content.
        axmlocb.setContentString(attributeXml);
        // Only when called without an updateDef, inside an update and outside synchronization, the
        // main object takes over the attribute object's modify date and modifier, so attribute
        // edits show up as a change of the main object.
        if (updateDef == null && inUpdate && !sessionController.isInSychronization()) {
            GlobalObjectClientBean mo = getMainObj();

            GlobalObjectClientBeanDefinition gdef = (GlobalObjectClientBeanDefinition) mo
                    .getNewDefinition(sessionController);
            if (def.getSystemOption("") != null) {
                gdef.setSystemOption("", "");
            }
            gdef.setLastModifyDate(axmlocb.getLastModifyDate());
            gdef.setLastModifier(axmlocb.getLastModifier());
            mo.update(gdef);

        }
        // The parsed values are merged into the in-memory map, and a clone plus the current
        // counter are pushed to the cached bean so that later loads start from the new values.
        SuperObjectClientCachedBean cachedBean = getCachedBean();
        if (inherit) {
            if (extendedAttributesInheritable == null) {
                extendedAttributesInheritable = newAttributes;
            }
            else {
                extendedAttributesInheritable.putAll(newAttributes);
            }

            if (cachedBean != null) {
                cachedBean
                        .setExtendedAttributesInheritable(extendedAttributesInheritable.clone());
                cachedBean.setUpdateCounterExtendedAttributesInheritable(
                        updateCounterExtendedAttributesInheritable);
            }
        }
        else {
            if (extendedAttributes == null) {
                extendedAttributes = newAttributes;
            }
            else {
                extendedAttributes.putAll(newAttributes);
            }
            if (cachedBean != null) {
                cachedBean.setExtendedAttributes(extendedAttributes.clone());
                cachedBean.setUpdateCounterExtendedAttributes(updateCounterExtendedAttributes);
            }
        }

        // Send an update event to the client
        valdator.roi.ejb.messaging.common.MessageUtils mu =
                new valdator.roi.ejb.messaging.common.MessageUtils();
        // An update event is sent for this object with the definition used above.
        mu.sendUpdateEvent(this, def);
    }

    private AttributeXMLObjectClientBean getAttributeXmlObject()
            throws Exception {
        // Direct non-inheritable attribute XML of this object only.
        return getAttributeXmlObject(true);
    }

    // Passes onlyDirectAttached as true and lets the inheritable flag choose between
    // inheritable-only and non-inheritable-only; the first match or null is returned.
    private AttributeXMLObjectClientBean getAttributeXmlObject(
            boolean sameObjectOnly,
            boolean inheritable)
            throws Exception {
        AttributeXMLObjectClientBean axmlocb = null;
        try {
            // Any exception, including indexing into a null result, is swallowed and yields null.
            axmlocb = getAllAttributeXmlObjects(sameObjectOnly, true, inheritable, !inheritable)[0];
        }
        catch (Exception e) {
        }
        return axmlocb;

    }

    // First direct, non-inheritable attribute-XML object; sameObjectOnly decides whether the main
    // object is searched too.
    private AttributeXMLObjectClientBean getAttributeXmlObject(boolean sameObjectOnly)
            throws Exception {
        AttributeXMLObjectClientBean axmlocb = null;
        try {
            axmlocb = getAllAttributeXmlObjects(sameObjectOnly, true, false, true)[0];
        }
        catch (Exception e) {
        }
        return axmlocb;
    }

    // First direct inheritable attribute-XML object of this object, or null.
    private AttributeXMLObjectClientBean getAttributeXmlObjectInheritable()
            throws Exception {
        AttributeXMLObjectClientBean axmlocb = null;
        try {
            axmlocb = getAllAttributeXmlObjects(true, true, true, false)[0];
        }
        catch (Exception e) {
        }
        return axmlocb;
    }

    // Searches this object only; the flags filter the candidates the same way as in the
    // four-argument version.
    public AttributeXMLObjectClientBean[] getAllAttributeXmlObjects(
            boolean onlyDirectAttached,
            boolean onlyInheritable, boolean onlyNonInheritable)
            throws Exception {
        return getAllAttributeXmlObjects(true, onlyDirectAttached, onlyInheritable,
                onlyNonInheritable);
    }

    public AttributeXMLObjectClientBean[] getAllAttributeXmlObjects(
            boolean sameObjectOnly,
            boolean onlyDirectAttached, boolean onlyInheritable, boolean onlyNonInheritable)
            throws Exception {
        // xmlIds removes duplicates by id, so an attribute-XML object reachable from both this
        // object and its main object appears once.
        Set xmlIds = new HashSet();
        List al = new ArrayList();
        getAllAttributeXmlObjects(this, onlyDirectAttached, onlyInheritable, onlyNonInheritable, xmlIds, al);
        // The main object is searched too unless sameObjectOnly is set or the main object is this
        // object.
        if (!sameObjectOnly) {
            GlobalObjectClientBean mo = getMainObject();
            if (!mo.getId().equals(getId())) {
                getAllAttributeXmlObjects(mo, onlyDirectAttached, onlyInheritable, onlyNonInheritable, xmlIds, al);
            }
        }
        // Null instead of an empty array when nothing matches; callers test for null.
        if (al.size() > 0) {
            AttributeXMLObjectClientBean[] attXml = new AttributeXMLObjectClientBean[al.size()];
            for (int i = 0; i < al.size(); i++) {
                attXml[i] = (AttributeXMLObjectClientBean) al.get(i);
            }
            return attXml;
        }
        else {
            return null;
        }

    }

    /**
     * holt alle direkt verknüpften AttributeXMLObjects des übergebenen Objekts und schreibt
     * diese in die übergebene Liste.
     */
    private void getAllAttributeXmlObjects(
            GlobalObjectClientBean gocb,
            boolean onlyDirectAttached,
            boolean onlyInheritable, boolean onlyNonInheritable,
            Set xmlIds, List result)
            throws Exception {
        // Follows the attribute relations of gocb, but the direct-attachment filter always checks
        // against this object, so XML found on the main object counts as direct only if it is
        // directly attached to this object.
        try {
            JavaUtil ju = new JavaUtil();
            AttributeXMLObjectClientBean[] attXml =
                    (AttributeXMLObjectClientBean[]) ju.convertArray(
                            gocb.getRightwardRelationObjects(
                                    valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean.CLASS_NAME),
                            valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean.class
                                    .getName());
            if (attXml != null) {
                for (int i = 0; i < attXml.length; i++) {
                    boolean valid = true;
                    // The filters are checked in order and the first failing one rejects the
                    // object; passing both onlyInheritable and onlyNonInheritable rejects
                    // everything.
                    if (onlyDirectAttached && !attXml[i].isDirectAttached(this)) {
                        valid = false;
                    }
                    else if (onlyInheritable && !attXml[i].isInheritable()) {
                        valid = false;
                    }
                    else if (onlyNonInheritable && attXml[i].isInheritable()) {
                        valid = false;
                    }

                    // The id set is shared across calls, so the first object to include an XML
                    // object claims it.
                    if (valid && !xmlIds.contains(attXml[i].getId())) {
                        result.add(attXml[i]);
                        xmlIds.add(attXml[i].getId());
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    // Unwraps the AttributeValue to its raw object and returns null when the key is missing in the
    // chosen set.
    public Object getExtendedAttribute(String key, boolean inheritable)
            throws Exception {
        AttributeValue av;
        if (inheritable)
        {
            av = getExtendedAttributeInheritable(key);
        }
        else
        {
            av = getExtendedAttribute(key);
        }
        if (av != null)
        {
            return av.getObject();
        }
        else
        {
            return null;
        }
    }

    // Stages the value locally only; nothing is stored until a save method runs.
    public void setExtendedAttribute(String key, Object value, boolean inheritable)
            throws Exception {
        if (inheritable)
        {
            setInheritableExtendedAttribute(key, value);
        }
        else
        {
            setExtendedAttribute(key, value);
        }
    }

    /**
     * reads an extendedAttribute
     *
     * @param attributeName the Attribute name
     * @return AttributeValue. Die PWC und die History Objekte werden hierbei nicht mit
     *         gesammelt.
     * @throws Exception
     */
    public AttributeValue getExtendedAttribute(String attributeName)
            throws Exception {
        // Keys are case-insensitive; a pending local value shadows the parsed stored one.
        AttributeValue avRet = null;

        // May re-parse if the object's update counter changed since the last parse.
        parseExtendedAttributes(); // Parser (nur wenn darf)

        if (localExtendedAttributes != null && attributeName != null) {
            avRet = (AttributeValue) localExtendedAttributes.get(attributeName);
        }
        if (avRet == null && extendedAttributes != null && attributeName != null) {
            avRet = (AttributeValue) extendedAttributes.get(attributeName);
        }

        return avRet;
    }

    /**
     * reads an inheritable extendedAttribute
     *
     * @param attributeName the Attribute name
     * @return AttributeValue. Die PWC und die History Objekte werden hierbei nicht mit
     *         gesammelt.
     * @throws Exception
     */
    public AttributeValue getExtendedAttributeInheritable(String attributeName)
            throws Exception {
        // Inheritable counterpart: parse if needed, then check pending local values before stored
        // ones.
        parseExtendedAttributesInheritable(); // Parser (nur wenn darf)

        AttributeValue avRet = null;
        if (localExtendedAttributesInheritable != null && attributeName != null) {
            avRet = (AttributeValue) localExtendedAttributesInheritable.get(attributeName);
        }
        if (avRet == null && extendedAttributesInheritable != null && attributeName != null) {
            avRet = (AttributeValue) extendedAttributesInheritable.get(attributeName);
        }
        return avRet;
    }

    /**
     * reads all extendedAttributes with the key
     *
     * @param attributeName the Attribute name
     * @return AttributeValue[]: Array mit den einzelnen AttributeValue.
     * @throws Exception
     */
    public AttributeValue[] getExtendedAttributeAll(String attributeName)
            throws Exception {
        // Returns every occurrence of the name as an array; null when the name is unknown or is
        // null.
        parseExtendedAttributesAll(); // Parser (nur wenn darf)

        if (extendedAttributesAll != null && attributeName != null) {
            return (AttributeValue[]) extendedAttributesAll.get(attributeName);
        }
        else {
            return null;
        }
    }


    // Drops list and map values, keeping only flat ones. For the AttributeValue[] entries of the
    // All maps, only the first element decides, e.g. [listValue, x] is removed while [x,
    // listValue] is kept.
    private CaseInsensitiveHashMap<Object> filterStructuredAttributes(CaseInsensitiveHashMap<Object> extendedAttributes) {

        CaseInsensitiveHashMap<Object> result = new CaseInsensitiveHashMap<>();

        Iterator<?> iter = extendedAttributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
            Object value = entry.getValue();
            if (value instanceof Object[] && ((Object[]) value).length > 0) {
                value = ((Object[]) value)[0];
            }
            if (!(value instanceof AttributeValueList) && !(value instanceof AttributeValueMap)) {
                // The original entry value is copied, not the first element that was inspected.
                result.put(entry.getKey(), entry.getValue());
            }
        }

        return result;

    }


    public java.util.Hashtable getAllExtendedAttributes()
            throws Exception {
        // Flat view: list and map valued attributes are filtered out.
        return getAllExtendedAttributes(false);
    }

    public java.util.Map<String, AttributeValue> getStructuredExtendedAttributes()
            throws Exception {
        // Structured view that keeps list and map values.
        return (Map<String, AttributeValue>)getAllExtendedAttributes(true);
    }

    public java.util.Hashtable getAllExtendedAttributes(boolean structured)
            throws Exception {

        parseExtendedAttributes(); // Parser (nur wenn darf)

        // Pending local values override stored ones in the merged result before it is converted.
        CaseInsensitiveHashMap<Object> attributes = this.getAllExtendedAttributesCI(structured);
        return convertExtendedAttributesCI(attributes);

    }

    private CaseInsensitiveHashMap<Object> getAllExtendedAttributesCI(boolean structured)
            throws Exception {
        // Parsed here as well, since this private helper can be reached without going through the
        // public callers.
        parseExtendedAttributes(); // Parser (nur wenn darf)

        if (structured) {
            return mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes);
        }

        return filterStructuredAttributes(mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes));

    }

    // Copies into a Hashtable, which loses case-insensitive lookup and needs non-null keys and
    // values; setExtendedAttribute replaces null values with AttributeValueNull, which keeps that
    // holding.
    private Hashtable<String, ?> convertExtendedAttributesCI(CaseInsensitiveHashMap<Object> attributes) {
        Map<String, Object> result = new Hashtable<>();
        if (attributes != null) {
            result.putAll(attributes);
        }
        return (Hashtable<String, ?>)result;
    }

    // Local values win on key clashes: stored {a:1, b:2} with local {b:3} gives {a:1, b:3}. When
    // either side is null, the other map itself is returned, not a copy.
    private CaseInsensitiveHashMap<Object> mergeWithLocalExtendedAttributes(CaseInsensitiveHashMap<Object> extAttributes, CaseInsensitiveHashMap<Object> localExtAttributes) {
        if (extAttributes == null) {
            return localExtAttributes;
        }
        if (localExtAttributes == null) {
            return extAttributes;
        }

        CaseInsensitiveHashMap<Object> result = new CaseInsensitiveHashMap<Object>();
        result.putAll(extAttributes);
        result.putAll(localExtAttributes);
        return result;
    }

    /**
     * get all attributes
     *
     * @return Hashtable of AttributeValue[]
     * @throws Exception
     */
    public java.util.Hashtable getAllExtendedAttributesAll()
            throws Exception {
        // Flat view of every occurrence, returned as a Hashtable of AttributeValue[].
        return convertExtendedAttributesCI(getAllExtendedAttributesAll(false));
    }

    public java.util.Map<String, AttributeValue[]> getStructuredExtendedAttributesAll()
            throws Exception {
        // Structured view of every occurrence, returned as a Hashtable of AttributeValue[].
        return (Map<String, AttributeValue[]>)convertExtendedAttributesCI(getAllExtendedAttributesAll(true));
    }

    /**
     * get all attributes
     *
     * @return map of AttributeValue[]
     * @throws Exception
     */
    public CaseInsensitiveHashMap<Object> getAllExtendedAttributesAll(boolean structured)
            throws Exception {
        // After this call extendedAttributesAll is non-null, which the clone and filter below
        // depend on.
        parseExtendedAttributesAll(); // Parser (nur wenn darf)

        if (structured)
        {
            // A clone, so that callers cannot change the parsed map.
            return extendedAttributesAll.clone();
        }

        return filterStructuredAttributes(extendedAttributesAll);


    }

    /**
     * sets an extendedAttribute locally without storing it; it can be saved later with
     * saveExtendedAttributes.
     *
     * @param key   the Attribute name
     * @param value the attribute value
     * @throws Exception
     */
    public void setExtendedAttribute(String key, Object value)
            throws Exception {
        // Stages locally; the value is wrapped with AttributeValue.newAttributeValueObject, so the
        // stored type follows the Java type of value.
        setExtendedAttribute(key, AttributeValue.newAttributeValueObject(value), true);
    }

    /**
     * sets an extendedAttribute
     *
     * @param key   the Attribute name
     * @param value the attribute value
     * @throws Exception
     */
    public void setExtendedAttributeAndSave(String key, Object value)
            throws Exception {
        // Stages and then saves at once, which rewrites the whole direct attribute XML.
        setExtendedAttribute(key, AttributeValue.newAttributeValueObject(value), false);
    }

    /**
     * sets an inheritable extendedAttribute
     *
     * @param key   the Attribute name
     * @param value the attribute value
     * @throws Exception
     */
    public void setInheritableExtendedAttribute(String key, Object value)
            throws Exception {
        // Stages the inheritable value locally without saving.
        setExtendedAttributeInheritable(key, AttributeValue.newAttributeValueObject(value), true);
    }

    /**
     * sets an inheritable extendedAttribute
     *
     * @param key   the Attribute name
     * @param value the attribute value
     * @throws Exception
     */
    public void setInheritableExtendedAttributeAndSave(String key, Object value)
            throws Exception {
        // Stages the inheritable value and saves all pending inheritable values immediately.
        setExtendedAttributeInheritable(key, AttributeValue.newAttributeValueObject(value), false);
    }

    public void setExtendedAttributes(Map<String, ?> attributes, boolean inheritable, boolean save)
            throws Exception {

        // All entries are staged first and saved once at the end, giving a single XML write
        // instead of one per entry.
        for (Map.Entry<String, ?> entry : attributes.entrySet())
        {
            if (inheritable)
            {
                setInheritableExtendedAttribute(entry.getKey(), entry.getValue());
            }
            else
            {
                setExtendedAttribute(entry.getKey(), entry.getValue());
            }
        }

        if (save)
        {
            if (inheritable)
            {
                saveExtendedAttributesInheritable();
            }
            else
            {
                saveExtendedAttributes();
            }
        }
    }

    /**
     * sets an extendedAttribute locally; it is only stored when doNotStore is false.
     *
     * @param attributeName  the Attribute name
     * @param attributeValue the attribute value
     * @throws Exception
     */
    public void setExtendedAttribute(String attributeName, AttributeValue attributeValue, boolean doNotStore)
            throws Exception {
        // The local map is created on first use; saveExtendedAttributes resets it to null.
        if (localExtendedAttributes == null) {
            localExtendedAttributes = new CaseInsensitiveHashMap<Object>();
        }

        // A null value is stored as AttributeValueNull, which the save leaves out of the XML, so
        // setting null removes the attribute on the next save.
        if (attributeValue == null || attributeValue.getAttributeValue() == null) {
            attributeValue = new AttributeValueNull();
        }

        // A null name stores nothing, yet the save below still runs when doNotStore is false.
        if (localExtendedAttributes != null && attributeName != null) {
            localExtendedAttributes.put(attributeName, attributeValue);
        }

        if (!doNotStore) {
            saveExtendedAttributes();
        }
    }

    /**
     * sets an inheritable extendedAttribute locally; it is only stored when doNotStore is
     * false.
     *
     * @param attributeName  the Attribute name
     * @param attributeValue the attribute value
     * @throws Exception
     */
    public void setExtendedAttributeInheritable(String attributeName, AttributeValue attributeValue,
            boolean doNotStore)
            throws Exception {
        // Same rules as setExtendedAttribute, applied to the inheritable local map.
        if (localExtendedAttributesInheritable == null) {
            localExtendedAttributesInheritable = new CaseInsensitiveHashMap<Object>();
        }

        if (attributeValue == null || attributeValue.getAttributeValue() == null) {
            attributeValue = new AttributeValueNull();
        }

        if (localExtendedAttributesInheritable != null && attributeName != null) {
            localExtendedAttributesInheritable.put(attributeName, attributeValue);
        }

        if (!doNotStore) {
            saveExtendedAttributesInheritable();
        }
    }

    // Values are copied as given, without wrapping, so callers must supply AttributeValue
    // instances, because the save casts every value to AttributeValue; a null table does nothing.
    public void setExtendedAttributes(java.util.Hashtable attributes, boolean doNotStore)
            throws Exception {
        if (attributes != null) {
            if (localExtendedAttributes == null) {
                localExtendedAttributes = new CaseInsensitiveHashMap<Object>();
            }
            Enumeration newAttrNameEnum = attributes.keys();
            while (newAttrNameEnum.hasMoreElements()) {
                String newName = (String) newAttrNameEnum.nextElement();
                localExtendedAttributes.put(newName, attributes.get(newName));
            }
            if (!doNotStore) {
                saveExtendedAttributes();
            }
        }
    }

    // Inheritable counterpart; the local map is created even when attributes is null.
    public void setExtendedAttributesInheritable(java.util.Hashtable attributes, boolean doNotStore)
            throws Exception {
        if (localExtendedAttributesInheritable == null) {
            localExtendedAttributesInheritable = new CaseInsensitiveHashMap<Object>();
        }

        if (attributes != null) {
            Enumeration newAttrNameEnum = attributes.keys();
            while (newAttrNameEnum.hasMoreElements()) {
                String newName = (String) newAttrNameEnum.nextElement();
                localExtendedAttributesInheritable.put(newName, attributes.get(newName));
            }
            if (!doNotStore) {
                saveExtendedAttributesInheritable();
            }
        }
    }

    public void saveExtendedAttributes()
            throws Exception {
        saveExtendedAttributes(null);
    }

    /**
     * saves all local changes of the extended attributes into the database
     *
     * @throws Exception
     */
    public void saveExtendedAttributes(GlobalObjectClientBeanDefinition updateDef)
            throws Exception {
        // Without pending edits there is nothing to write, so the stored XML is left alone.
        if (localExtendedAttributes != null) {
            // Re-parses if needed so that the merge starts from the current stored values and not
            // from a stale copy.
            parseExtendedAttributes(); // Parser (nur wenn darf)
            CaseInsensitiveHashMap<Object> eaToStore = new CaseInsensitiveHashMap<Object>();
            if (extendedAttributes != null) {
                eaToStore.putAll(extendedAttributes);
            }
            // Pending values overwrite stored ones. Example: stored {a:1, b:2} plus local {b:null,
            // c:3} writes tags for a and c only, because b is now AttributeValueNull.
            eaToStore.putAll(localExtendedAttributes);
            StringBuffer sBuffer = new StringBuffer();
            Set<String> keySet = eaToStore.keySet();
            Iterator<String> keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                String attributeName = keyIterator.next();
                AttributeValue attributeValue = (AttributeValue) eaToStore.get(attributeName);
                if (!(attributeValue instanceof AttributeValueNull)) {
                    // Each value writes its own XML tag named after the key; tags are separated by
                    // newlines, matching what parseExtendedAttributesXml reads back.
                    String xmlLine = attributeValue.getXMLTag(sessionController, attributeName, false);
                    sBuffer.append(xmlLine + "\n");
                }
            }
            setExtendedAttributesXml(sBuffer.toString(), null, false, updateDef, true);
            // Local edits are dropped only after the write returned without an exception.
            localExtendedAttributes = null;
        }
    }

    public void saveExtendedAttributesInheritable()
            throws Exception {
        saveExtendedAttributesInheritable(null);
    }

    /**
     * saves all local changes of the inheritable extended attributes into the database
     *
     * @throws Exception
     */
    public void saveExtendedAttributesInheritable(GlobalObjectClientBeanDefinition updateDef)
            throws Exception {
        // Same merge-and-write flow as saveExtendedAttributes, but with the inheritable maps and
        // inherit set to true.
        if (localExtendedAttributesInheritable != null) {
            parseExtendedAttributesInheritable(); // Parser (nur wenn darf)
            CaseInsensitiveHashMap<Object> eaToStore = new CaseInsensitiveHashMap<Object>();
            if (extendedAttributesInheritable != null) {
                eaToStore.putAll(extendedAttributesInheritable);
            }
            eaToStore.putAll(localExtendedAttributesInheritable);
            StringBuffer sBuffer = new StringBuffer();
            Set<String> keySet = eaToStore.keySet();
            Iterator<String> keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                String attributeName = keyIterator.next();
                AttributeValue attributeValue = (AttributeValue) eaToStore.get(attributeName);
                if (!(attributeValue instanceof AttributeValueNull)) {
                    String xmlLine = attributeValue.getXMLTag(sessionController, attributeName, false);
                    sBuffer.append(xmlLine + "\n");
                }
            }
            setExtendedAttributesXml(sBuffer.toString(), null, true, updateDef, true);
            localExtendedAttributesInheritable = null;
        }
    }

    private GenericCache getEACache(String ident)
            throws Exception {
        GenericCache gc = GenericCache.getInstance("EACache", Integer.MAX_VALUE, 10000, (long) 600000);
        return gc;
    }

    /**
     * parst das XML der ExtendedAttributes nur wenn notwendig.
     */
    private void parseExtendedAttributes()
            throws Exception {
        // The stored update counter decides whether the parsed map is still current: stored 5 and
        // object now at 6 means the map is thrown away and re-parsed.
        checkInitialized();
        boolean parse = false;
        if (extendedAttributes == null) {
            extendedAttributes = new CaseInsensitiveHashMap<Object>();
            parse = true;
            long update = getUpdateCounter();
            updateCounterExtendedAttributes = update;
        }
        else {
            long update = getUpdateCounter();
            if (update != updateCounterExtendedAttributes) {
                // A counter change also invalidates the object's other cached attributes,
                // including the behavior cache.
                this.invalidateAllAttributes();
                extendedAttributes = new CaseInsensitiveHashMap<Object>();
                parse = true;
                updateCounterExtendedAttributes = update;
            }
        }

        if (parse) {
            // Only this object's own direct, non-inheritable attribute XML feeds this map.
            String attributesXml = getExtendedAttributesXml();
            parseExtendedAttributesXml(attributesXml, sessionController, false, extendedAttributes,
                    null, null);
            SuperObjectClientCachedBean cachedBean = this.getCachedBean();
            if (cachedBean != null) {
                // A clone goes to the cached bean together with the counter it matches, so the
                // cache never shares this instance's map.
                cachedBean.setExtendedAttributes(extendedAttributes.clone());
                cachedBean
                        .setUpdateCounterExtendedAttributes(updateCounterExtendedAttributes);
            }
        }
    }

    /**
     * parst das XML aller ExtendedAttributes nur wenn notwendig.
     */
    private void parseExtendedAttributesAll()
            throws Exception {
        // Same refresh rule as parseExtendedAttributes, with its own counter.
        checkInitialized();
        boolean parse = false;
        if (extendedAttributesAll == null) {
            extendedAttributesAll = new CaseInsensitiveHashMap<Object>();
            parse = true;
            long update = getUpdateCounter();
            updateCounterExtendedAttributesAll = update;
        }
        else {
            long update = getUpdateCounter();
            if (update != updateCounterExtendedAttributesAll) {
                this.invalidateAllAttributes();
                extendedAttributesAll = new CaseInsensitiveHashMap<Object>();
                parse = true;
                updateCounterExtendedAttributesAll = update;
            }
        }
        if (parse) {
            // Reads all attribute-XML objects of this object and its main object, with no filter,
            // and collects every value of each name into arrays (all = true); each value is tagged
            // with its inheritance details.
            AttributeXMLObjectClientBean[] attrObjs =
                    getAllAttributeXmlObjects(false, false, false, false);
            if (attrObjs != null) {
                for (int i = 0; i < attrObjs.length; i++) {
                    String attributesXml = getExtendedAttributesXmlAsString(attrObjs[i]);
                    parseExtendedAttributesXml(attributesXml, sessionController, true,
                            extendedAttributesAll, attrObjs[i], this);
                }
            }
            SuperObjectClientCachedBean cachedBean = this.getCachedBean();
            if (cachedBean != null) {
                cachedBean.setExtendedAttributesAll(extendedAttributesAll.clone());
                cachedBean
                        .setUpdateCounterExtendedAttributesAll(updateCounterExtendedAttributesAll);
            }
        }
    }

    /**
     * parst das XML der vererbbaren ExtendedAttributes nur wenn notwendig.
     */
    private void parseExtendedAttributesInheritable()
            throws Exception {
        // Same refresh rule, applied to the inheritable map.
        checkInitialized();
        boolean parse = false;
        if (extendedAttributesInheritable == null) {
            extendedAttributesInheritable = new CaseInsensitiveHashMap<Object>();
            parse = true;
            long update = getUpdateCounter();
            updateCounterExtendedAttributesInheritable = update;
        }
        else {
            long update = getUpdateCounter();
            if (update != updateCounterExtendedAttributesInheritable) {
                this.invalidateAllAttributes();
                extendedAttributesInheritable = new CaseInsensitiveHashMap<Object>();
                parse = true;
                updateCounterExtendedAttributesInheritable = update;
            }
        }

        if (parse) {
            // Uses only inheritable XML objects directly attached to this object; when several
            // exist, a later object's value for the same name replaces an earlier one.
            AttributeXMLObjectClientBean[] attrObjs =
                    getAllAttributeXmlObjects(true, true, false);
            if (attrObjs != null) {
                for (int i = 0; i < attrObjs.length; i++) {
                    String attributesXml = getExtendedAttributesXmlAsString(attrObjs[i]);
                    parseExtendedAttributesXml(attributesXml, sessionController, false,
                            extendedAttributesInheritable, attrObjs[i], this);
                }
            }
            SuperObjectClientCachedBean cachedBean = this.getCachedBean();
            if (cachedBean != null) {
                cachedBean.setExtendedAttributesInheritable(extendedAttributesInheritable
                        .clone());
                cachedBean
                        .setUpdateCounterExtendedAttributesInheritable(updateCounterExtendedAttributesInheritable);
            }
        }
    }

    /**
     * Parst das übergebene ExtendedAttributes-XML und legt die Werte in der übergebenen Map
     * ab. Mit all werden alle Werte eines Namens als AttributeValue[] gesammelt.
     *
     * @param xml
     * @param sessionController
     * @param all
     * @param extendedAttributes
     * @param attrObj
     * @param obj
     * @throws Exception
     */
    public static void parseExtendedAttributesXml(String xml,
            SessionController sessionController, boolean all, Map extendedAttributes,
            AttributeXMLObjectClientBean attrObj, GlobalObjectClientBean obj)
            throws Exception {
        // A null xml leaves the map untouched; the caller's map is filled in place.
        if (xml != null) {
            // The stored XML is a list of sibling tags without a root, so it is wrapped in a
            // single root element to form a well-formed document.
            xml = "<ExtendedAttributes>\n" + xml + "\n</ExtendedAttributes>";
            // dadurch sind die Extended Attributes gleich
            // wie alle anderen
            // Daten-Xmls
            XMLUtils xmlUtils = new XMLUtils();
            Document xmlDocument = xmlUtils.parseXML(xml);
            NodeList nodeList = xmlDocument.getChildNodes();
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                Node node = nodeList.item(i);
                String nodeName = node.getNodeName();
                // Only the ExtendedAttributes root element is processed; other top-level nodes are
                // ignored.
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && nodeName != null && nodeName.equals("ExtendedAttributes")) {
                    iterateExtendedAttributes(node, sessionController, all, extendedAttributes,
                            attrObj, obj, xmlUtils);
                }
            }
        }
    }

    private static void iterateExtendedAttributes(Node node,
            SessionController sessionController, boolean all, Map extendedAttributes,
            AttributeXMLObjectClientBean attrObj, GlobalObjectClientBean obj,
            XMLUtils xmlUtils)
            throws Exception {
        // Each child element becomes one attribute named after its tag; text and comment nodes are
        // skipped.
        NodeList attrNodes = node.getChildNodes();
        int len1 = attrNodes.getLength();
        for (int j = 0; j < len1; j++) {
            Node attrNode = attrNodes.item(j);
            if (attrNode.getNodeType() == Node.ELEMENT_NODE) {
                String attrName = attrNode.getNodeName();
                AttributeValue attributeValue = readExtendedAttribute(attrNode, sessionController,
                        attrObj, obj, xmlUtils);
                if (attributeValue != null) {
                    // With all, repeated tags are collected into an array; otherwise a later tag
                    // with the same name replaces the earlier one.
                    if (all) {
                        addExtendedAttribute(attrName, attributeValue, extendedAttributes);
                    }
                    else {
                        extendedAttributes.put(attrName, attributeValue);
                    }
                }
            }
        }
    }

    private static void iterateExtendedAttributes(Node node,
            SessionController sessionController, List extendedAttributes,
            AttributeXMLObjectClientBean attrObj, GlobalObjectClientBean obj,
            XMLUtils xmlUtils) throws Exception {

        // List variant for LIST and _ARRAY values: child tag names are ignored, and order and
        // duplicates are kept.
        NodeList attrNodes = node.getChildNodes();
        int len1 = attrNodes.getLength();
        for (int j = 0; j < len1; j++) {
            Node attrNode = attrNodes.item(j);
            if (attrNode.getNodeType() == Node.ELEMENT_NODE) {
                AttributeValue attributeValue = readExtendedAttribute(attrNode, sessionController,
                        attrObj, obj, xmlUtils);
                if (attributeValue != null) {
                    extendedAttributes.add(attributeValue);
                }
            }
        }
    }

    private static AttributeValue readExtendedAttribute(Node node,
            SessionController sessionController, AttributeXMLObjectClientBean attrObj,
            GlobalObjectClientBean obj, XMLUtils xmlUtils)
            throws Exception {
        // The node text and its attributes drive the decision; REMOVE takes precedence over
        // DATATYPE.
        String nodeValue = xmlUtils.getValueFromNodeParsed(node);
        Map nodeAttributes = xmlUtils.getNodeAttributes(node);

        AttributeValue attributeValue;

        // REMOVE="true" (any case) yields an explicitly null string value.
        if (nodeAttributes.containsKey("REMOVE")
                && ((String) nodeAttributes.get("REMOVE")).equalsIgnoreCase("true")) {
            attributeValue = new AttributeValueString(null);
            attributeValue.setAttributeValueDirect(null);
        }
        else {
            String dataType = (String) nodeAttributes.get("DATATYPE");
            // Elements without DATATYPE produce no value and are skipped by the iterating callers,
            // which also applies to the children of LIST and MAP values.
            if (dataType == null)
            {
                return null;
            }

            // LIST and MAP values are built recursively from their child elements; MAP uses the
            // child tag names as keys.
            if ("LIST".equalsIgnoreCase(dataType))
            {
                List<AttributeValue> items = new ArrayList<AttributeValue>();
                iterateExtendedAttributes(node, sessionController, items,
                        attrObj, obj, xmlUtils);
                attributeValue = new AttributeValueList(items);
            }
            else if ("MAP".equalsIgnoreCase(dataType))
            {
                Map<String, AttributeValue> pairs = new HashMap<String, AttributeValue>();
                iterateExtendedAttributes(node, sessionController, false, pairs,
                        attrObj, obj, xmlUtils);
                attributeValue = new AttributeValueMap(pairs);
            }
            else if (dataType.endsWith("_ARRAY"))
            {
                List<AttributeValue> items = new ArrayList<AttributeValue>();
                iterateExtendedAttributes(node, sessionController, items,
                        attrObj, obj, xmlUtils);
                attributeValue = AttributeValue.newAttributeValueObject(sessionController, dataType,
                        (String) nodeAttributes.get("FORMAT"),
                        items.toArray(new AttributeValue[items.size()]));
            }
            else
            {
                // Any other type is a scalar built from the node text, again with the optional
                // FORMAT attribute.
                attributeValue = AttributeValue.newAttributeValueObject(
                        sessionController,
                        null,
                        dataType,
                        (String) nodeAttributes.get("FORMAT"),
                        nodeValue);
            }
        }

        // Inheritance details are set only when parsing on behalf of a specific attribute-XML
        // object and owner, as the All and inheritable parses do.
        if (attrObj != null && obj != null) {
            attributeValue.setInheritable(attrObj.isInheritable());
            attributeValue.setInheritedFrom(attrObj.getMainObjectId());
            // A value counts as inherited when its attribute-XML object is not directly attached
            // to obj.
            attributeValue.setInherited(!attrObj.isDirectAttached(obj));
        }
        return attributeValue;
    }

    private static void addExtendedAttribute(String attrName, AttributeValue attributeValue,
            Map extendedAttributes)
            throws Exception {
        // Grows the stored array by one. Example: existing [v1] plus v2 gives a new array [v1,
        // v2]; a name seen for the first time gets a one-element array.
        AttributeValue[] values = (AttributeValue[]) extendedAttributes.get(attrName);
        if (values != null) {
            int len = values.length;
            // soviele Werte wie bisher gibts plus einen für den neuen Wert
            AttributeValue[] newValues = new AttributeValue[len + 1];
            for (int i = 0; i < len; i++) {
                newValues[i] = values[i];
            }
            newValues[len] = attributeValue; // Den hinzufügen
            values = newValues;
        }
        else {
            values = new AttributeValue[] { attributeValue }; // brauche nur eins anzulegen
        }
        extendedAttributes.put(attrName, values);
    }

    public String getExtendedAttributesXmlAsString(AttributeXMLObjectClientBean attributeXML)
            throws Exception {
        // Reads the whole content stream as a string; any failure returns null, which parsing
        // treats as no attributes.
        String attributeXMLRet = null;
        try {
            if (attributeXML != null) {
                attributeXMLRet = StringConverterUtils.toString(attributeXML.getContentStream());
            }

            if (attributeXMLRet != null) {
                // Replaces the control characters XML 1.0 does not allow (0x00-0x08, 0x0B, 0x0C,
                // 0x0E-0x1F) with spaces; tab, line feed and carriage return are kept.
                attributeXMLRet =
                        attributeXMLRet.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", " ");
            }
        }
        catch (Exception e) {
        }
        return attributeXMLRet;
    }

    public String getExtendedAttributesXml()
            throws Exception {
        // Returns the direct, non-inheritable XML of this object only.
        return getExtendedAttributesXml(true);
    }

    public String getExtendedAttributesXml(boolean sameObjectOnly)
            throws Exception {
        // With sameObjectOnly false, the main object's XML may be returned when this object has
        // none of its own.
        return getExtendedAttributesXmlAsString(getAttributeXmlObject(sameObjectOnly));
    }

    public String getExtendedAttributesXml(boolean sameObjectOnly, boolean inheritable)
            throws Exception {
        // Picks the inheritable or the non-inheritable direct XML.
        return getExtendedAttributesXmlAsString(getAttributeXmlObject(sameObjectOnly,
                inheritable));
    }

    /**
     * returns the object as XML string
     */
    @ObjDocAttribute(value = "the Object as XML string")
    public String getXml()
            throws Exception {
        // Full XML with end tag and with the main object resolved on demand.
        return getXml(true);
    }

    public String getXml(GlobalObjectClientBean mainObject)
            throws Exception {
        return getXml(true, mainObject);
    }

    public String getXml(boolean withEndTag)
            throws Exception {
        return getXml(withEndTag, null);
    }

    @ObjDocAttribute(value = "extension of object")
    public String getNameExtension()
            throws Exception {
        String name = getName();
        if (name != null) {
            int pos = name.lastIndexOf(".");
            if (pos != -1) {
                return name.substring(pos + 1);
            }
        }
        return null;
    }

    /**
     * returns true if the object can be converted into PDF
     */
    public boolean isConvertablePDF()
            throws Exception {
        // Each entry under the services key except "settings" lists a source extension and a
        // target format in ParameterValues; a case-insensitive match of this extension with target
        // "pdf" returns true.
        String extension = this.getNameExtension();
        String key = "MAIN_MODULE_MANAGEMENT/documentservice" + "/control/services";
        try {
            MetaDb metaDb = getSessionController().getMetaDbInstance();
            String[] cServices = metaDb.listSimplePropertyBundle(key);
            int counter = cServices.length;

            for (int i = 0; i < counter; i++) {
                String metaDbService = key + "/" + cServices[i];
                if (cServices[i].equalsIgnoreCase("settings")) {
                    continue;
                }
                else {
                    String[] pValue = metaDb.getSimplePropertyValue(
                            metaDbService + "/ParameterValues");
                    if (pValue[0].equalsIgnoreCase(extension)) {
                        if (pValue[1].equalsIgnoreCase("pdf")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        catch (MetaDbException e) {
            // MetaDb failures are printed and reported as not convertible.
            e.printStackTrace();
        }
        return false;
    }

    @ObjDocAttribute(value = "name without extension")
    public String getBaseName()
            throws Exception {
        // Text before the last dot: "a.tar.gz" gives "a.tar"; a name without a dot is returned
        // whole.
        String name = getName();
        if (name != null) {
            int pos = name.lastIndexOf(".");
            if (pos != -1) {
                return name.substring(0, pos);
            }
            return name;
        }
        return null;
    }

    /**
     * Bereitet alle Attribute fuer den Indexer auf
     */
    public void fillIndexAttributes(java.util.Map<java.lang.String, valdator.roi.ejb.common.AttributeInfo> attributes,
            GlobalObjectClientBean mainObject)
            throws Exception {
        // Adds, on top of the superclass attributes, content hashes, name parts, the history flag,
        // extended attributes and folder path ids to the index attribute map.
        super.fillIndexAttributes(attributes, mainObject);
        if (this instanceof ContentInterface) {
            Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sessionController, (ContentInterface) this, null);
            if (hashes != null) {
                List<String> contentHashes = new ArrayList<String>();
                // Each hash is indexed as "ident:hash"; the field is written only when at least
                // one hash exists.
                for (ContentHashObjectClientBean hash : hashes) {
                    contentHashes.add(hash.getIdent() + ":" + hash.getHash());
                }
                if (contentHashes.size() > 0) {
                    AttributeInfo.put(attributes, "contenthash",
                            AttributeInfo.getFromObject(contentHashes));
                }
            }
        }

        String nameExt = getNameExtension();
        String baseName = getBaseName();
        if (baseName != null) {
            AttributeInfo.put(attributes, "basename",
                    AttributeInfo.getFromObject(baseName));
        }
        if (nameExt != null) {
            AttributeInfo.put(attributes, "nameextension",
                    AttributeInfo.getFromObject(nameExt));
        }
        // Always written, as a Boolean taken from the system flags.
        AttributeInfo.put(attributes, "ishistoryobject",
                Boolean.valueOf(this.isHistoryObject()));

        // extended attributes
        if (!globalObjectOnly) {
        }
        // Structured, so list and map values are included; each key maps to all its occurrences.
        CaseInsensitiveHashMap<Object> allExtAttributes = getAllExtendedAttributesAll(true);
        if (allExtAttributes != null) {
            Set<String> allMetaDataFields = new HashSet<String>();
            Set<String> keySet = allExtAttributes.keySet();
            for (String key : keySet) {
                // Keys beginning with an underscore are never indexed.
                if (key.startsWith("_")) {
                    continue;
                }
                try {
                    AttributeValue[] avs = (AttributeValue[]) allExtAttributes.get(key);
                    for (AttributeValue av : avs) {
                        // Direct values are indexed under the key as returned by the map, and
                        // arrays are turned into lists.
                        if (!av.isInheritable() && !av.isInherited()) // nur direkte ext. Attr. an dieser Stelle
                        {
                            if (av instanceof AttributeValueArray) {
                                AttributeValueArray avArr = (AttributeValueArray) av;
                                Object[] vals = avArr.getValueArray();
                                if (vals != null) {
                                    List<Object> valObjs = new ArrayList<Object>();
                                    for (Object v : vals) {
                                        valObjs.add(v);
                                    }
                                    allMetaDataFields.add(key);
                                    AttributeInfo.put(attributes, key, valObjs, avArr);
                                }
                            } else if (av instanceof AttributeValueList) {
                                // Lists and maps are flattened through the overloads below, which
                                // build derived keys.
                                fillIndexAttributes(attributes, key, (AttributeValueList) av, allMetaDataFields);
                            } else if (av instanceof AttributeValueMap) {
                                fillIndexAttributes(attributes, key, (AttributeValueMap) av, allMetaDataFields);
                            } else {
                                Object v = av.getAttributeValue();
                                allMetaDataFields.add(key);
                                AttributeInfo.put(attributes, key, v, av);
                            }
                        } else {
                            // Inherited or inheritable values go under the lowercased key and are
                            // appended to the list already stored there, so values from several
                            // sources for one name add up.
                            key = key.toLowerCase();
                            AttributeInfo o = attributes.get(key);
                            List<Object> valObjs = new ArrayList<Object>();
                            if (o != null && o.value instanceof List) {
                                valObjs = (List<Object>) o.value;
                            }
                            if (av instanceof AttributeValueArray) {
                                AttributeValueArray avArr = (AttributeValueArray) av;
                                Object[] vals = avArr.getValueArray();
                                if (vals != null) {
                                    for (Object v : vals) {
                                        valObjs.add(v);
                                    }
                                    allMetaDataFields.add(key);
                                    AttributeInfo.put(attributes, key, valObjs, avArr);
                                }
                            } else if (av instanceof AttributeValueList) {
                                fillIndexAttributes(attributes, key, (AttributeValueList) av, allMetaDataFields);
                            } else if (av instanceof AttributeValueMap) {
                                fillIndexAttributes(attributes, key, (AttributeValueMap) av, allMetaDataFields);
                            }  else {
                                Object v = av.getAttributeValue();
                                valObjs.add(v);
                                allMetaDataFields.add(key);
                                AttributeInfo.put(attributes, key, valObjs, av);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // The error is logged with key and object and then rethrown, so indexing of
                    // this object fails instead of running with partial data.
                    Log.error("Error while reading value for key " + key + " of object " + this + ": " + e
                            .getMessage());
                    throw e;
                }
            }

            // The names of all indexed metadata fields are stored as one list under
            // "allmetadatafields".
            if (allMetaDataFields.size() > 0) {
                AttributeInfo.put(attributes, "allmetadatafields",
                        new ArrayList<String>(allMetaDataFields));

            }
        }

        // set path attributes
        if (this.collectPathInformation()) {
            // Each path is a list of objects ending with this object; the mainObject argument
            // avoids a lookup when the caller already has it.
            Map<String, List<GlobalObjectClientBean>> paths = FolderPathUtil.get(this);
            if (mainObject == null) {
                mainObject = this.getMainObject();
            }

            // The main object's paths are added only when it is a different object.
            Map<String, List<GlobalObjectClientBean>> pathsMo = null;
            if (!mainObject.getId().equals(getId())) {
                pathsMo = FolderPathUtil.get(mainObject);
            }

            List<Long> pathIds = new ArrayList<Long>();
            List<String> pathIdsUuid = new ArrayList<String>();
            List<Long> inFolder = new ArrayList<Long>();
            List<String> inFolderUuid = new ArrayList<String>();
            if (paths != null) {
                for (List<GlobalObjectClientBean> folderPath : paths.values()) {
                    // Adds the elements before the last one. For [root, A, obj], root is added at
                    // count 1, A at count 2, which equals size - 1, and the loop stops before obj.
                    int count = 0;
                    for (GlobalObjectClientBean folderPathElement : folderPath) {
                        Long pId = folderPathElement.getId();
                        if (!pathIds.contains(pId)) {
                            pathIds.add(pId);
                            pathIdsUuid.add(folderPathElement.getUUID());
                        }

                        count++;
                        if (folderPath.size() - 1 == count) { // letztes Element
                            // = die eigentliche
                            // Datei wird nicht
                            // aufgenommen
                            break;
                        }
                    }

                    // The second-to-last element of each path is the direct parent, recorded once
                    // in infolder.
                    if (folderPath.size() > 1) {
                        GlobalObjectClientBean parent = folderPath.get(folderPath.size() - 2);
                        if (!inFolder.contains(parent.getId())) {
                            inFolder.add(parent.getId());
                            inFolderUuid.add(parent.getUUID());
                        }
                    }
                }
            }

            // Every element of the main object's paths is added, including the main object itself,
            // without duplicates.
            if (pathsMo != null) {
                for (List<GlobalObjectClientBean> folderPath : pathsMo.values()) {
                    for (GlobalObjectClientBean folderPathElement : folderPath) {
                        Long pId = folderPathElement.getId();
                        if (!pathIds.contains(pId)) {
                            pathIds.add(pId);
                            pathIdsUuid.add(folderPathElement.getUUID());
                        }
                    }
                }
            }

            // Ids and UUIDs are added in matching order, so inpath and inpath_uuid line up index
            // by index.
            if (pathIds.size() > 0) {
                AttributeInfo.put(attributes,
                        "inpath",
                        AttributeInfo.getFromObject(pathIds));
                AttributeInfo.put(attributes,
                        "inpath_uuid",
                        AttributeInfo.getFromObject(pathIdsUuid));
            }

            if (inFolder.size() > 0) {
                AttributeInfo.put(attributes,
                        "infolder",
                        AttributeInfo.getFromObject(inFolder));
                AttributeInfo.put(attributes,
                        "infolder_uuid",
                        AttributeInfo.getFromObject(inFolderUuid));
            }
        }
    }

    protected void fillIndexAttributes(
            java.util.Map<java.lang.String, valdator.roi.ejb.common.AttributeInfo> attributes,
            String key,
            AttributeValueMap av, Collection<String> allMetaDataFields)
            throws Exception {
        // Map entries are indexed under "key_subkey" with the subkey lowercased; e.g. key "addr"
        // with {City: x} gives "addr_city", and nested maps extend the name further.
        Map<String, AttributeValue> map = av.getMap();
        if (map != null) {
            String baseKey = key;
            for (Map.Entry<String, AttributeValue> entry : map.entrySet()) {
                fillIndexAttributesMapListMode(attributes, baseKey + "_" + entry.getKey().toLowerCase(), entry.getValue(),
                        allMetaDataFields);
            }
        }
    }

    protected void fillIndexAttributes(
            java.util.Map<java.lang.String, valdator.roi.ejb.common.AttributeInfo> attributes,
            String key,
            AttributeValueList av, Collection<String> allMetaDataFields)
            throws Exception {
        // Every list item goes under the same key, and nested maps and lists recurse from there.
        List<AttributeValue> list = av.getList();
        if (list != null) {
            String baseKey = key;
            for (AttributeValue avEntry : list) {
                fillIndexAttributesMapListMode(attributes, baseKey, avEntry, allMetaDataFields);
            }
        }
    }

    private void fillIndexAttributesMapListMode(Map<String, AttributeInfo> attributes, String key, AttributeValue av,
            Collection<String> allMetaDataFields)
            throws Exception {

        // Leaf values are recorded in allmetadatafields and added through AttributeInfo.putAsArray
        // under the derived key.
        if (av instanceof AttributeValueList) {
            fillIndexAttributes(attributes, key, (AttributeValueList) av, allMetaDataFields);
        } else if (av instanceof AttributeValueMap) {
            fillIndexAttributes(attributes, key, (AttributeValueMap) av, allMetaDataFields);
        }   else {
            allMetaDataFields.add(key);
            AttributeInfo.putAsArray(attributes, key, av.getObject(), av);
        }
    }

    public String getXml(boolean withEndTag, GlobalObjectClientBean mainObject)
            throws Exception {
        // Starts from the superclass XML without its end tag so that the elements below go inside
        // the same record.
        StringBuffer sb = new StringBuffer();
        sb.append(super.getXml(false));

        if (this instanceof ContentInterface) {
            Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sessionController, (ContentInterface) this, null);
            if (hashes != null) {
                // Hash ident and code are wrapped in CDATA so that their text is not read as
                // markup.
                sb.append("<CONTENTHASHCODES>\n");
                for (ContentHashObjectClientBean hash : hashes) {
                    sb.append("<CONTENTHASH>\n");
                    sb.append("<CONTENTHASHIDENT><![CDATA[" + hash.getIdent() + "]]></CONTENTHASHIDENT>\n");
                    sb.append("<CONTENTHASHCODE><![CDATA[" + hash.getHash() + "]]></CONTENTHASHCODE>\n");
                    sb.append("</CONTENTHASH>\n");
                }
                sb.append("</CONTENTHASHCODES>\n");
            }
        }

        String nameExt = getNameExtension();
        String baseName = getBaseName();
        // Base name and extension are always written, as empty CDATA when null.
        sb.append("<BASENAME DataType=\"CISTRING\">\n");
        sb.append("  <![CDATA[" + (baseName == null ? "" : baseName) + "]]>\n");
        sb.append("</BASENAME>\n");
        sb.append("<NAMEEXTENSION DataType=\"CISTRING\">\n");
        sb.append("  <![CDATA[" + (nameExt == null ? "" : nameExt) + "]]>\n");
        sb.append("</NAMEEXTENSION>\n");
        sb.append("<ISHISTORYOBJECT DataType=\"BOOLEAN\">");
        sb.append(this.isHistoryObject());
        sb.append("</ISHISTORYOBJECT>");

        // Notes, attachments and AnyObject relations are written only when the superclass field
        // globalObjectOnly is false.
        if (!globalObjectOnly) { // nur für allgemeine Suche notwendig
            NoteObjectClientBean[] nocb = getNotes();

            sb.append("<NOTES>\n");
            if (nocb != null) {
                int len = nocb.length;
                for (int i = 0; i < len; i++) {
                    // Each note gets its flags set around its own getXml call: ACL information off
                    // before the call, ancestors on afterwards.
                    nocb[i].setTakeAclInfoIntoIndex(false);
                    sb.append(nocb[i].getXml());
                    nocb[i].setTakeAncestorsIntoIndex(true);
                }
            }
            sb.append("</NOTES>\n");

            GlobalObjectClientBean[] allAtta = getAllAttachments();

            sb.append("<ATTACHMENTS>\n");
            if (allAtta != null) {
                int len = allAtta.length;
                for (int i = 0; i < len; i++) {
                    if (allAtta[i] != null) {
                        // Only ids of attached objects are written, not their content.
                        sb.append("<ATTACHMENT RefType=\"ID\">" + allAtta[i].getId().longValue() +
                                "</ATTACHMENT>\n");
                    }
                }
            }
            sb.append("</ATTACHMENTS>\n");

            allAtta = getAnyObjectObjects();
            sb.append("<RELATIONS>\n");
            if (allAtta != null) {
                int len = allAtta.length;
                for (int i = 0; i < len; i++) {
                    if (allAtta[i] != null) {
                        sb.append("<RELATION RefType=\"ID\">" + allAtta[i].getId().longValue() + "</RELATION>\n");
                    }
                }
            }
            sb.append("</RELATIONS>\n");

        }
        else {
            if (xmlForIndex) {
            }
        }

        // With the superclass flag withAttributeXMLContent set, every occurrence of every
        // non-underscore extended attribute is written as its own tag.
        if (withAttributeXMLContent) {
            // Attribut-XML
            sb.append("<AttributeXML>\n");
            CaseInsensitiveHashMap<Object> allExtAttributes = getAllExtendedAttributesAll(true);
            if (allExtAttributes != null) {
                Set<String> keySet = allExtAttributes.keySet();
                Iterator<String> keyIterator = keySet.iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (key.startsWith("_")) {
                        continue;
                    }
                    AttributeValue[] av = (AttributeValue[]) allExtAttributes.get(key);
                    for (int i = 0; i < av.length; i++) {
                        String xmlTag = av[i].getXMLTag(sessionController, key, true);
                        sb.append(xmlTag + "\n");
                    }
                }
            }
            sb.append("</AttributeXML>\n");
        }

        // Same path rules as fillIndexAttributes: this object's paths without the object itself,
        // direct parents, and every element of the main object's paths.
        if (this.collectPathInformation()) {
            Map<String, List<GlobalObjectClientBean>> paths = FolderPathUtil.get(this);
            if (mainObject == null) {
                mainObject = this.getMainObject();
            }

            Map<String, List<GlobalObjectClientBean>> pathsMo = null;
            if (!mainObject.getId().equals(getId())) {
                pathsMo = FolderPathUtil.get(mainObject);
            }

            List<Long> pathIds = new ArrayList<Long>();
            List<String> pathIdsUuid = new ArrayList<String>();
            List<Long> inFolder = new ArrayList<Long>();
            List<String> inFolderUuid = new ArrayList<String>();
            if (paths != null) {
                for (List<GlobalObjectClientBean> folderPath : paths.values()) {
                    // the last element is the object itself and is not taken into the path
                    for (GlobalObjectClientBean folderPathElement : folderPath.subList(0, folderPath.size() - 1)) {
                        Long pId = folderPathElement.getId();
                        if (!pathIds.contains(pId)) {
                            pathIds.add(pId);
                            pathIdsUuid.add(folderPathElement.getUUID());
                        }
                    }

                    if (folderPath.size() > 1) {
                        GlobalObjectClientBean parent = folderPath.get(folderPath.size() - 2);
                        if (!inFolder.contains(parent.getId())) {
                            inFolder.add(parent.getId());
                            inFolderUuid.add(parent.getUUID());
                        }
                    }
                }
            }

            if (pathsMo != null) {
                for (List<GlobalObjectClientBean> folderPath : pathsMo.values()) {
                    for (GlobalObjectClientBean folderPathElement : folderPath) {
                        Long pId = folderPathElement.getId();
                        if (!pathIds.contains(pId)) {
                            pathIds.add(pId);
                            pathIdsUuid.add(folderPathElement.getUUID());
                        }
                    }
                }
            }

            if (pathIds.size() > 0) {
                // Ids are written separated by spaces, e.g. <InPath>1 5 9</InPath>; the UUID list
                // follows in the same order.
                sb.append("<InPath>");
                String sep = "";
                for (Long pathId : pathIds) {
                    sb.append(sep + pathId);
                    sep = " ";
                }
                sb.append("</InPath>");
            }
            if (pathIds.size() > 0) {
                sb.append("<InPath_Uuid>");
                String sep = "";
                for (String pathId : pathIdsUuid) {
                    sb.append(sep + pathId);
                    sep = " ";
                }
                sb.append("</InPath_Uuid>");
            }
            if (inFolder.size() > 0) {
                sb.append("<InFolder>");
                String sep = "";
                for (Long pathId : inFolder) {
                    sb.append(sep + pathId);
                    sep = " ";
                }
                sb.append("</InFolder>");
            }
            if (inFolder.size() > 0) {
                sb.append("<InFolder_Uuid>");
                String sep = "";
                for (String pathId : inFolderUuid) {
                    sb.append(sep + pathId);
                    sep = " ";
                }
                sb.append("</InFolder_Uuid>");
            }
        }

        // The end tag is optional so that subclasses can append their own elements before closing.
        if (withEndTag) {
            sb.append(getXMLEndTag(sessionController));
        }

        return sb.toString();
    }

    /**
     * Removes the given ACL from this object
     *
     * @param acl the ACL to remove
     */
    public void leaveAcl(
            AccessControlListObjectClientBean acl,
            SuperObjectClientBeanDefinition def)
            throws Exception {
        // Without a definition a fresh one is used, so the remote side always receives a non-null
        // definition.
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        if (def == null) {
            def = this.getNewDefinition(sessionController);
        }
        remObj.leaveAcl(sessionController, this, def, acl);

    }

    public void leaveAclAfterMove(
            AccessControlListObjectClientBean acl,
            SuperObjectClientBeanDefinition def)
            throws Exception {
        // No separate handling after a move; it behaves exactly like leaveAcl.
        this.leaveAcl(acl, def);

    }


    public boolean isImmutable()
            throws Exception {
        // Negation of isMutable, so it uses the same access check.
        return !isMutable();
    }

    @ObjDocAttribute(value = "true if the current user may update this object")
    public boolean isMutable()
            throws Exception {
        // Mask 10 has bits 2 and 8 set; both must be present in the effective level.
        return checkEffectiveAccess(10L);
    }

    public boolean checkEffectiveAccess(long accessLevel)
            throws Exception {
        // During synchronization every access check passes without contacting the remote side.
        if (sessionController.isInSychronization()) {
            return true;
        }

        boolean bRet = false;
        DirectoryUserObjectClientBean role = sessionController.getRole();
        // The session role is checked first; only if it falls short is the login user checked as
        // well.
        bRet = checkEffectiveAccess(role, accessLevel);
        if (!bRet) {
            // falls Rolle nicht gereicht hat, dann Rechte nochmal ueber User
            // abfragen
            DirectoryUserObjectClientBean user = sessionController.getLoginUser();
            // The user check needs a fresh remote lookup, so the cache is cleared; if the user
            // fails too, the role's cached level is put back.
            if (user.getId().longValue() != role.getId().longValue()) {
                // clear the cache, setting it to -1 makes the getter function to
                // refill it
                long tmpAccessLevel = globalAccessLevel;
                globalAccessLevel = -1;
                bRet = checkEffectiveAccess(user, accessLevel);
                if (!bRet) {
                    globalAccessLevel = tmpAccessLevel;
                }
            }
        }
        return bRet;
    }

    public boolean checkEffectiveAccess(
            DirectoryObjectClientBean directoryObject, long accessLevel)
            throws Exception {
        if (sessionController.isInSychronization()) {
            return true;
        }

        // The cached level belongs to one directory object; checking another one, or checking for
        // the first time, discards it.
        if (lastCheckAccessLevelDirectoryObject == -1 ||
                lastCheckAccessLevelDirectoryObject != directoryObject.getId().longValue()) {
            globalAccessLevel = -1;
        }
        if (globalAccessLevel == -1) {
            GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
            // The fetched level is cached and then tested for every requested bit. Example: level
            // 18 (16 | 2) fails mask 10 (needs 8) but passes mask 16.
            globalAccessLevel =
                    remObj.checkEffectiveAccess(sessionController, this, directoryObject, accessLevel);
            lastCheckAccessLevelDirectoryObject = directoryObject.getId().longValue();
        }
        return (globalAccessLevel & accessLevel) == accessLevel;
    }

    public boolean isMainObject()
            throws Exception {
        AttributeValue mo = getAttribute(MAINOBJECT_ATTRIBUTE);
        long moId = mo.getLong();
        // Compares this object's id with the MAINOBJECT id as primitive longs.
        return getId().longValue() == moId;
    }

    /**
     * liefert ein Integer, wie oft dieses Object als MainObject Attribut
     * verwendet wird
     */
    @ObjDocAttribute(value = "all MainObject references to this object")
    public int getMainObjectCount()
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        // Counted on the remote side by class name and id.
        return remObj.getMainObjectCount(sessionController, getClassName(), getId());
    }

    public void setFlags(int flags)
            throws Exception {
        // The int is stored boxed as an Integer, while system flags are stored as a Long.
        setAttribute(FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(flags)));
    }

    @ObjDocAttribute(value = "the filesystem flags of the Object")
    public int getFlags()
            throws Exception {
        return getAttribute(FLAGS_ATTRIBUTE).getInteger();
    }

    public void setSystemFlags(long flags)
            throws Exception {
        setAttribute(SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Long(flags)));
    }

    public void setSystemFlag(long flag, int mode)
            throws Exception {
        // Read, modify, write: adding 2 to 129 gives 131, and removing 128 from 131 gives 3; the
        // result is always written back, even if unchanged.
        long systemflags = getSystemFlags();
        if (mode == SYSTEMFLAGSMODE_ADD) {
            systemflags |= flag;
        }
        else if (mode == SYSTEMFLAGSMODE_REMOVE) {
            systemflags &= ~flag;
        }
        setSystemFlags(systemflags);

    }

    @ObjDocAttribute(value = "the filesystem flags of the Object")
    public long getSystemFlags()
            throws Exception {
        return getAttribute(SYSTEMFLAGS_ATTRIBUTE).getLong();
    }

    @ObjDocAttribute(
            value = "only returns lock state of object. 0 = not locked, 1 = hard locked and 4 = session " +
                    "locked. This "
                    + "parameter can also be set. ")
    public int getLockState()
            throws Exception {
        return getAttribute(LOCKSTATE_ATTRIBUTE).getInteger();
    }

    public void setLockState(int lockState)
            throws Exception {
        // Applies immediately through an update, the same as calling lock.
        lock(lockState);
    }

    public void setSessionLockWithTimer(long timeInMs)
            throws Exception {
        // Locks only when this session does not already hold the session lock, but registers the
        // timer on every call.
        if (!isLockedForSession()) {
            lock(LOCKSTATE_LOCKEDFORSESSION);
        }
        UnlockSessionLockByTimer.registerLock(this, timeInMs);

    }

    public boolean isLockedForSession()
            throws Exception {
        // True only when the object is session-locked and the stored session id equals the current
        // session's id.
        if (isLocked() && getLockState() == LOCKSTATE_LOCKEDFORSESSION) {
            long lockedForSession = getAttribute(LOCKEDFORSESSION_ATTRIBUTE).getLong();
            getAttribute(LASTMODIFIER_ATTRIBUTE).getLong();
            return sessionController.getSessionId().longValue() == lockedForSession;
        }
        return false;
    }

    @ObjDocAttribute(
            value = "Returns the session, that has the sessionLock, -1 means that there is no session " +
                    "lock. this"
                    + " parameter can not be set.")
    public long getLockedForSession()
            throws Exception {
        // -1 for every state other than the session lock, including the hard lock.
        if (this.getLockState() == LOCKSTATE_LOCKEDFORSESSION) {
            return getAttribute(LOCKEDFORSESSION_ATTRIBUTE).getLong();
        }
        return -1;
    }

    @ObjDocAttribute(value = "Returns the user that locked this object")
    public DirectoryUserObjectClientBean getLockedBy()
            throws Exception {
        // Hard locks report the last modifier; session locks report the login user of the session
        // that holds the lock.
        switch (this.getLockState()) {
        case LOCKSTATE_NOLOCK:
            return null;

        case LOCKSTATE_HARDLOCK:
            return getLastModifier();

        case LOCKSTATE_LOCKEDFORSESSION:
            return SessionController
                    .getSessionControllerById(getLockedForSession()).getLoginUser();

        default:
            return null;
        }
    }

    public void lock()
            throws Exception {
        lock(LOCKSTATE_HARDLOCK);
    }

    public void lock(int lockState)
            throws Exception {
        // Unlocking removes any pending timer first, so the timer cannot unlock the object again
        // later.
        if (lockState == LOCKSTATE_NOLOCK) {
            UnlockSessionLockByTimer.unregisterLock(this);
        }
        // The lock state is written through a normal update of the object.
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        def.setSystemOption("", "");
        def.setAttribute(LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(
                lockState)));
        update(def);
    }

    public void unlock()
            throws Exception {
        lock(LOCKSTATE_NOLOCK);
    }

    /**
     * @return boolean: true: object is locked false: object is not locked
     */
    public boolean isLocked()
            throws Exception {
        // Both the hard lock and the session lock are above NOLOCK.
        return getLockState() > LOCKSTATE_NOLOCK;
    }

    public void deleteToRecycling(valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition def)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        // The remote side receives the definition as given, even when it is null.
        remObj.deleteToRecycling(sessionController, this, def);
    }

    public void undelete(valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition def)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        // A fresh definition is created when none is given.
        if (def == null) {
            def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        }
        remObj.undelete(sessionController, this, def);
    }

    @ObjDocAttribute(value = "the deletor")
    public DirectoryObjectClientBean getDeletor()
            throws Exception {
        return getAttribute(DELETOR_ATTRIBUTE).getDirectoryObjectClientBean(
                sessionController);
    }

    public void delete(valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition def)
            throws Exception {
        // try-with-resources closes the Transaction even on failure, and commit is reached only
        // after the remote delete returned.
        try (Transaction t = new Transaction()) {
            GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
            if (def == null) {
                def = this.getNewDefinition(sessionController);
            }
            remObj.delete(sessionController, this, def, entityRemoteReference);
            t.commit();
        }
    }

    public void deleteInternal(SuperObjectClientBeanDefinition def)
            throws Exception {
        // Runs without its own transaction and adds the MayDeleteHistory option to the definition.
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        if (def == null) {
            def = this.getNewDefinition(sessionController);
        }
        def.setSystemOption("MayDeleteHistory", "");
        remObj.delete(sessionController, this, def, entityRemoteReference);
    }

    /**
     * @return true if the object may be deleted
     */
    public boolean mayBeDeleted()
            throws Exception {
        // The base class allows every delete; subclasses override.
        return true;
    }


    public long[] getAllAclIDs()
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getAllAclIDs(sessionController, this);
    }

    public boolean isScopeAclSet(AccessControlListObjectClientBean acl, int isScope)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.isScopeAclSet(sessionController, this, acl, isScope);
    }

    public void setScopeAcl(AccessControlListObjectClientBean acl)
            throws java.rmi.RemoteException, Exception {
        // Scope ACL changes go through a normal update carrying the setScopeAcls option, while the
        // Internal variants below call the remote side directly without an update.
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        def.setSystemOption("setScopeAcls", new AccessControlListObjectClientBean[] { acl });
        this.update(def);
    }

    public void setScopeAcl(AccessControlListObjectClientBean[] acls)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        def.setSystemOption("setScopeAcls", acls);
        this.update(def);
    }

    public void setScopeAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        // Writes the option into the caller's definition, which the update then uses.
        def.setSystemOption("setScopeAcls", new AccessControlListObjectClientBean[] { acl });
        this.update(def);
    }

    public void setScopeAcl(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        def.setSystemOption("setScopeAcls", acls);
        this.update(def);
    }

    public void setScopeAclInternal(AccessControlListObjectClientBean acl)
            throws java.rmi.RemoteException, Exception {
        // Direct remote call, with no update definition and no update of this object.
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.setScopeAcl(sessionController, this, acl);
    }

    public void setScopeAclInternal(AccessControlListObjectClientBean[] acls)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.setScopeAcl(sessionController, this, acls);
    }

    public void setScopeAclInternal(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.setScopeAcl(sessionController, this, acl, def);
    }

    public void setScopeAclInternal(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.setScopeAcl(sessionController, this, acls, def);
    }

    @ObjDocAttribute(value = "the scope ACLs set for this object")
    public AccessControlListObjectClientBean[] getScopeAcls()
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getScopeAcls(sessionController, this);
    }

    /**
     * liefert die Namen der Scope-ACLs dieses Objekts
     */
    public String[] getScopeAclNames()
            throws java.rmi.RemoteException, Exception {
        // Returns names in the same order as getScopeAcls, or null when the remote side returns
        // null.
        AccessControlListObjectClientBean[] scopeAcls = getScopeAcls();
        String[] scopeAclNames = null;
        if (scopeAcls != null) {
            scopeAclNames = new String[scopeAcls.length];
            int c = 0;
            for (AccessControlListObjectClientBean acl : scopeAcls) {
                scopeAclNames[c] = acl.getName();
                c++;
            }

        }
        return scopeAclNames;
    }

    public long[] getScopeAclsById()
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        return remObj.getScopeAclsById(sessionController, this);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        // Removal goes through update with the deleteScopeAcls option, like setScopeAcl.
        def.setSystemOption("deleteScopeAcls", new AccessControlListObjectClientBean[] { acl });
        this.update(def);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAcl(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        def.setSystemOption("deleteScopeAcls", acls);
        this.update(def);
    }

    /**
     * Hebt den technischen Acl-Bezug auf
     */
    public void deleteAllScopeAcls(SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        // Marks all scope ACLs for removal through the update definition.
        def.setSystemOption("deleteAllScopeAcls", "");
        this.update(def);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAcl(AccessControlListObjectClientBean acl)
            throws java.rmi.RemoteException, Exception {
        // Uses a fresh definition instead of a caller's.
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        def.setSystemOption("deleteScopeAcls", new AccessControlListObjectClientBean[] { acl });
        this.update(def);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAcl(AccessControlListObjectClientBean[] acls)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        def.setSystemOption("deleteScopeAcls", acls);
        this.update(def);
    }

    /**
     * Hebt den technischen Acl-Bezug auf
     */
    public void deleteAllScopeAcls()
            throws java.rmi.RemoteException, Exception {
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
        def.setSystemOption("deleteAllScopeAcls", "");
        this.update(def);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAclInternal(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        // Direct remote call, bypassing update.
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.deleteScopeAcl(sessionController, this, acl, def);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAclInternal(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.deleteScopeAcl(sessionController, this, acls, def);
    }

    /**
     * Hebt den technischen Acl-Bezug auf
     */
    public void deleteAllScopeAclsInternal(SuperObjectClientBeanDefinition def)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.deleteAllScopeAcls(sessionController, this, def);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAclInternal(AccessControlListObjectClientBean acl)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.deleteScopeAcl(sessionController, this, acl);
    }

    /**
     * Hebt den technischen Access-Level auf dieses Objekt fuer die uebergebene ACL ganz
     * auf
     */
    public void deleteScopeAclInternal(AccessControlListObjectClientBean[] acls)
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.deleteScopeAcl(sessionController, this, acls);
    }

    /**
     * Hebt den technischen Acl-Bezug auf
     */
    public void deleteAllScopeAclsInternal()
            throws java.rmi.RemoteException, Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
        remObj.deleteAllScopeAcls(sessionController, this);
    }

    /**
     * Sucht die passende Attribute-Belegung fuer dieses Objekt im uebergebenen Ordner heraus
     */
    public GlobalObjectClientBeanDefinition getDefinitionFromFolder(
            GlobalObjectClientBeanDefinition def,
            valdator.roi.ejb.client.beans.FolderObjectClientBean folder)
            throws Exception {
        // The class is resolved through the folder's session, and the folder decides which create
        // definition applies to this object.
        valdator.roi.ejb.client.beans.ClassObjectClientBean classObject =
                folder.getSessionController().getClassObject(getClassId());
        GlobalObjectClientBeanDefinition newDef = (GlobalObjectClientBeanDefinition) (folder.getCreateDefinition(
                folder.getSessionController(), classObject, this, def));

        if (newDef != null) {
            // Attribute und Systemoptionen der urspruenglichen Definition uebernehmen
            GlobalObjectClientBeanDefinition oldDef = def;

            // The definition's attributes are stored as a Hashtable of Hashtables, one inner table
            // per group, each keyed by attribute name.
            Hashtable attributes = oldDef.getAttributes();
            // All system options of the old definition are copied onto the folder's definition.
            newDef.setAllSystemOption(oldDef.getAllSystemOption());

            Enumeration enumer = attributes.elements();
            while (enumer.hasMoreElements()) {
                Hashtable singleAttr = (Hashtable) enumer.nextElement();
                Enumeration enumer2 = singleAttr.keys();
                while (enumer2.hasMoreElements()) {
                    String attrName = (String) enumer2.nextElement();
                    // Every old attribute overrides the folder's value except the class id, which
                    // stays as the folder chose it.
                    if (!attrName.equalsIgnoreCase(
                            SuperObjectClientBean.CLASSID_ATTRIBUTE)) {

                        AttributeValue av = (AttributeValue) singleAttr.get(
                                attrName);
                        newDef.setAttribute(attrName, av);
                    }
                }

            }
        }
        else
        {
            // With no folder-specific definition, the caller's definition is returned unchanged.
            newDef = def;
        }

        return newDef;

    }

    // Regionen Abhandlung
    public String getAreaName()
            throws Exception {
        // The base class has no area; subclasses override.
        return null;
    }

    public boolean isObjectAllowedForCopy(valdator.roi.ejb.client.beans.GlobalObjectClientBean objectToCopy)
            throws Exception {
        return true;
    }

    public boolean isRelated()
            throws Exception {

        // An object counts as related when any attachment, mail attachment or allocation relation
        // points at it and its left object can be loaded.
        String[] relNames = {
                AttachmentsRelationObjectClientBean.CLASS_NAME,
                valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBean.CLASS_NAME,
                valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean.CLASS_NAME };
        return hasLeftWardRelationsByClassIdWithAccess(relNames);
    }

    public boolean hasLeftWardRelationsWithAccess(String[] relNames)
            throws Exception {
        // Stops at the first relation whose left object loads; the outer loop condition ends the
        // search across names after the inner break.
        boolean isRelated = false;
        int lenS = relNames.length;
        for (int j = 0; j < lenS && !isRelated; j++) {
            RelationObjectClientBean[] relations = getLeftwardRelations(relNames[j]);
            if (relations != null) {
                if (relations.length > 0) {
                    int len = relations.length;

                    for (int i = 0; i < len; i++) {
                        GlobalObjectClientBean leftObject = null;
                        try {
                            leftObject = relations[i].getLeftObject();
                        }
                        catch (Exception e) {
                        }
                        if (leftObject != null) {
                            isRelated = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRelated;
    }

    public boolean hasRightWardRelationsByClassIdWithAccess(String[] relNames)
            throws Exception {
        // Same scan for rightward relations looked up by class id, testing whether the right
        // object loads.
        boolean isRelated = false;
        int lenS = relNames.length;
        for (int j = 0; j < lenS && !isRelated; j++) {
            RelationObjectClientBean[] relations = getRightwardRelationsByClassId(relNames[j]);
            if (relations != null) {
                if (relations.length > 0) {
                    int len = relations.length;
                    for (int i = 0; i < len; i++) {
                        GlobalObjectClientBean rightObject = null;
                        try {
                            rightObject = relations[i].getRightObject();
                        }
                        catch (Exception e) {
                        }
                        if (rightObject != null) {
                            isRelated = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRelated;
    }

    public boolean hasLeftWardRelationsByClassIdWithAccess(String[] relNames)
            throws Exception {
        // Same scan for leftward relations looked up by class id.
        boolean isRelated = false;
        int lenS = relNames.length;
        for (int j = 0; j < lenS && !isRelated; j++) {
            RelationObjectClientBean[] relations = getLeftwardRelationsByClassId(relNames[j]);
            if (relations != null) {
                if (relations.length > 0) {
                    int len = relations.length;

                    for (int i = 0; i < len; i++) {
                        GlobalObjectClientBean leftObject = null;
                        try {
                            leftObject = relations[i].getLeftObject();
                        }
                        catch (Exception e) {
                        }
                        if (leftObject != null) {
                            isRelated = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRelated;
    }

    public boolean hasRightWardRelationsWithAccess(String[] relNames)
            throws Exception {
        // Same scan for rightward relations looked up by name.
        boolean isRelated = false;
        int lenS = relNames.length;
        for (int j = 0; j < lenS && !isRelated; j++) {
            RelationObjectClientBean[] relations = getRightwardRelations(relNames[j]);
            if (relations != null) {
                if (relations.length > 0) {
                    int len = relations.length;

                    for (int i = 0; i < len; i++) {
                        GlobalObjectClientBean rightObject = null;
                        try {
                            rightObject = relations[i].getRightObject();
                        }
                        catch (Exception e) {
                        }
                        if (rightObject != null) {
                            isRelated = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRelated;
    }

    public boolean isLinked()
            throws Exception {
        // Linked means held by at least two folders: with more than one folder relation, it counts
        // relations whose left object loads and stops at two. Example: three relations, the first
        // failing and the next two loading, give true.
        boolean isLinked = false;
        RelationObjectClientBean[] relations =
                getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
        int counter = 0;
        if (relations != null) {
            if (relations.length > 0) {
                int len = relations.length;
                if (len > 1) {
                    for (int i = 0; i < len; i++) {
                        GlobalObjectClientBean leftObject = null;
                        try {
                            leftObject = relations[i].getLeftObject();
                            counter++;
                        }
                        catch (Exception e) {
                        }
                        if (counter > 1) {
                            isLinked = true;
                            break;
                        }
                    }
                }
            }
        }

        return isLinked;
    }

    public void executeBeforeItemAdded(
            SessionController sessionController,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean lo,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean ro,
            valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition relDef)
            throws Exception {
        // Runs only when this object is the one being added; filter flag and date are copied from
        // it unless the relation definition already sets them.
        if (this.getId().longValue() == ro.getId().longValue()) {
            // filter flag and filter date of the relation are taken from the added object
            if (relDef.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE) == null) {
                relDef.setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE,
                        AttributeValue.newAttributeValueObject(ro.getIsFolder()));
            }
            if (relDef.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null) {
                relDef.setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE,
                        AttributeValue.newAttributeValueObject(ro.getCreateDate()));
            }
        }
    }

    public void executeAfterUpdate(SuperObjectClientBeanDefinition def)
            throws Exception {
        // Delegated to the remote side with the definition of the finished update.
        GlobalObjectRemote remObj = (GlobalObjectRemote) this.getRemoteReference();
        remObj.executeAfterUpdate(sessionController, this, def);
    }

    // Empty hook; subclasses override it to react after an item was added.
    public void executeAfterItemAdded(
            SessionController sessionController,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean lo,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean ro)
            throws Exception {

    }

    public void executeBeforeItemRemoved(
            SessionController sessionController,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean lo,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean ro)
            throws Exception {
    }

    public void executeBeforeDeleteRelation(SessionController sessionController,
            GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition defOriginal)
            throws Exception {
    }

    public void executeAfterDeleteRelation(
            SessionController sessionController,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean lo,
            valdator.roi.ejb.client.beans.GlobalObjectClientBean ro)
            throws Exception {
    }

    public void checkAdditionReadAccess()
            throws Exception {

    }

    public boolean isPseudoFolder() {
        return false;
    }

    public boolean eventAssistanceAlways() {
        return false;
    }

    public boolean noEventAssistance() {
        return false;
    }

    public boolean noEventAssistanceDisplayableObject() {
        return false;
    }

    public boolean useLastModifierForEventAssistance() {
        return false;
    }

    // Cached id of the last modifier, -1 until first read; once set it is not refreshed by this
    // class.
    public long lastModifierId = -1;

    /**
     * @param userId the user the event is checked for
     * @return true if the given user is not the last modifier of this object
     */
    public boolean makeEventAssistance(Long userId)
            throws Exception {

        // Example: last modifier 42 gives false for user 42 and true for user 7.
        if (lastModifierId == -1) {
            lastModifierId =
                    ((Long) this.getAttribute(LASTMODIFIER_ATTRIBUTE).getAttributeValue()).longValue();
        }
        if (userId.longValue() != lastModifierId) {
            return true;
        }

        return false;
    }

    public boolean makeEventAssistanceSlow(Long userId, Hashtable userEventHash, Long objectId)
            throws Exception {
        // The base class always reports true; subclasses override it with a finer check.
        return true;

    }

    @ObjDocAttribute(
            value = "the object that should be tracked. This function is not used in the checks in "
                    + "the ea-service.")
    public GlobalObjectClientBean getEventAssistanceObject()
            throws Exception {
        // The base class tracks itself; subclasses override.
        return this;
    }

    public boolean handleAsMainObject()
            throws Exception {
        return false;
    }

    @ObjDocAttribute(value = "true if this is a history object")
    public boolean isHistoryObject()
            throws Exception {
        // Bit test on the system flags: 128 or any combination containing it, such as 384, is a
        // history object.
        return (getSystemFlags() & SYSTEMFLAG_HISTORYOBJECT) > 0;
    }

    @ObjDocAttribute(value = "this object's history relation")
    public ChangeHistoryRelationObjectClientBean getHistoryRelation()
            throws Exception {
        // Returns the first change-history relation that points at this object, or null when there
        // is none.
        RelationObjectClientBean[] relations = getLeftwardRelations(
                ChangeHistoryRelationObjectClientBean.CLASS_NAME);
        if (relations != null && relations.length > 0) {
            return (ChangeHistoryRelationObjectClientBean) relations[0];
        }
        return null;
    }

    public void setHistoryObjectRestoreFlag()
            throws Exception {
        // Marks this object as being restored; it must be paired with
        // unsetHistoryObjectRestoreFlag.
        valdator.roi.ejb.common.ChangeHistoryUtils.restoring(this);
    }

    public void unsetHistoryObjectRestoreFlag()
            throws Exception {
        valdator.roi.ejb.common.ChangeHistoryUtils.restored(this);
    }

    public void removeExtendedAttributes()
            throws Exception {
        // Deletes only the direct non-inheritable attribute-XML object; inheritable attribute XML
        // is left in place.
        AttributeXMLObjectClientBean axmlocb = getAttributeXmlObject();
        if (axmlocb != null) {
            axmlocb.delete();
        }
    }

    public void restoreHistoryObject(valdator.roi.ejb.client.beans.GlobalObjectClientBean clientBean,
            GlobalObjectClientBeanDefinition def)
            throws Exception {
        System.err.println("HistoryObjectID (GlobalObject): " + clientBean.getId());
        System.err.println("OriginalObjectg (GlobalObject): " + this.getId());

        // The history object is flagged before any change and unflagged in finally, so the flag
        // never outlives the restore.
        clientBean.setHistoryObjectRestoreFlag();
        try {
            if (def == null) {
                def = (GlobalObjectClientBeanDefinition) this.getNewDefinition(sessionController);
            }
            // Name, description and extended attribute XML of the history object replace this
            // object's values in a single update.
            def.setAttribute(NAME_ATTRIBUTE, clientBean.getAttribute(NAME_ATTRIBUTE));
            def.setAttribute(DESCRIPTION_ATTRIBUTE,
                    clientBean.getAttribute(DESCRIPTION_ATTRIBUTE));

            String extendedAttributesXml = clientBean.getExtendedAttributesXml();
            if (extendedAttributesXml != null) {
                def.setExtendedAttributesXML(clientBean.getExtendedAttributesXml());
            }
            else {
                // If the history object has no XML, this object's attribute XML is deleted right
                // away, before the update runs.
                this.removeExtendedAttributes();
            }

            this.update(def);
        }
        finally {
            clientBean.unsetHistoryObjectRestoreFlag();
        }
    }

    /**
     * checks if object has parents
     */
    public boolean hasParents()
            throws Exception {
        try {
            // True when at least one folder relation points at this object; errors are printed and
            // reported as false.
            return this.getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) > 0;
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return false;
    }

    @ObjDocAttribute(value = "true: object has no parents")
    public boolean isDeleted()
            throws Exception {
        try {
            RelationObjectClientBean[] relations =
                    getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
            // Deleted means no folder holds the object; errors are logged and reported as true.
            return relations == null || relations.length <= 0;
        }
        catch (Exception e) {
            Log.error(e);
        }
        return true;
    }

    @ObjDocAttribute(value = "true: object has no parents and at least one restore location")
    public boolean isInTrash() {
        try {
            RelationObjectClientBean[] relations =
                    getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
            // In the trash means no folder holds it and at least one folder-delete relation
            // remembers where it was.
            return isDeleted() && (relations != null && relations.length > 0);
        }
        catch (Exception e) {
            Log.error(e);
        }
        return true;
    }

    /**
     * @return false
     */
    public boolean findWithoutPath() {
        // The base class reports false; subclasses override.
        return false;
    }

    /**
     * true: Objekt darf in den Zielordner verschoben werden false: Objekt darf nicht
     * verschoben werden
     *
     * @param destFolder der Zielordner
     * @return true oder false
     * @throws Exception
     */
    public boolean mayObjectBeMoved(valdator.roi.ejb.client.beans.FolderObjectClientBean destFolder)
            throws Exception
    {
        // The base class allows every move; subclasses override.
        return true;
    }

    /**
     * checks if the temporary systemflag is set
     */
    public boolean isTemporary()
            throws Exception
    {
        // Bit test for SYSTEMFLAG_TEMPORARY on the system flags.
        return (getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY) > 0;
    }

    /**
     * deferred delete of the object: sets the temporary systemflag and an expiration date,
     * removes the object from its folders and deletes it after 10 seconds in a timer thread.
     *
     * @throws Exception
     */
    public void deleteDeferred()
            throws Exception {
        // Removes the object from its folders as well.
        this.deleteDeferred(true);
    }

    /**
     * deferred delete of the object: sets the temporary systemflag and an expiration date,
     * optionally removes the object from its folders and deletes it after 10 seconds in a
     * timer thread.
     *
     * @throws Exception
     */
    public void deleteDeferred(boolean removeFromFolder)
            throws Exception {
        // One update marks the object temporary, sets its expiration to now and suppresses the
        // event; existing flags are kept by the OR.
        GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) this.getNewDefinition(sessionController);
        def.setSystemOption(SYSTEMOPTION_NOEVENT, "true"); // Event wird nicht
        // gemacht
        def.setSystemFlags(this.getSystemFlags() | SYSTEMFLAG_TEMPORARY);
        def.setExpirationDate(new java.util.Date());
        this.update(def);
        // Folder removal happens after the update, so the object is already marked temporary when
        // it leaves its folders.
        if (removeFromFolder) {
            valdator.roi.ejb.client.beans.FolderObjectClientBean[] folders = this.getParents();
            if (folders != null) {
                int len = folders.length;
                for (int i = 0; i < len; i++) {
                    folders[i].removeItem(this);
                }
            }
        }
        DeleteTimerTask dtt = new DeleteTimerTask(this);
        java.util.Timer timer = new java.util.Timer();
        // The delete runs 10 * 1000 ms = 10 seconds later on a new java.util.Timer thread, outside
        // the caller's transaction.
        timer.schedule(dtt, 10 * 1000);
        // Loeschen durch Thread in neuer Transaktion
    }

    private class DeleteTimerTask
            extends java.util.TimerTask {

        /**
         * The object to delete, captured at scheduling time.
         */
        GlobalObjectClientBean gocb = null;

        private DeleteTimerTask(valdator.roi.ejb.client.beans.GlobalObjectClientBean gocb) {
            this.gocb = gocb;
        }

        public void run() {
            // Deletes in its own transaction; errors are printed, and the finally block aborts
            // whenever end was not reached.
            RoiTransactionHandler rth = null;
            try {
                rth = new RoiTransactionHandler();
                rth.begin();
                gocb.delete();

                rth.end();
                rth = null; // nur commit bei Erfolg!
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
            }
            finally {
                try {
                    if (rth != null) {
                        rth.abort();
                        rth = null;
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * document text object
     */
    @ObjDocAttribute(value = "document text object")
    public DocumentTextObjectClientBean getDocumentText()
            throws Exception {
        DocumentTextObjectClientBean ret = null;
        // Returns the first object linked by a document-text relation, or null.
        GlobalObjectClientBean[] docText =
                getRightwardRelationObjects(DocumentTextRelationObjectClientBean.CLASS_NAME);
        if (docText != null && docText.length > 0) {
            ret = (DocumentTextObjectClientBean) docText[0];
        }
        return ret;
    }

    @ObjDocAttribute(value = "document text")
    public String getText()
            throws Exception {
        // Fetched through DocumentTextHelper with the fixed options shown.
        return new valdator.roi.ejb.common.DocumentTextHelper(new valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder())
                .getDocumentText(this, true, true, -1);
    }

    public void deleteDocumentText()
            throws Exception {
        // Deletes every linked document-text object, not only the first.
        GlobalObjectClientBean[] docText =
                getRightwardRelationObjects(DocumentTextRelationObjectClientBean.CLASS_NAME);
        if (docText != null) {
            int len = docText.length;
            for (int i = 0; i < len; i++) {
                docText[i].delete();
            }
        }
    }

    public DocumentTextObjectClientBean addDocumentText(File contentFile)
            throws Exception {
        return addDocumentText(contentFile, null);
    }

    public DocumentTextObjectClientBean addDocumentText(File contentFile, String extension)
            throws Exception {

        // The stream is opened here and closed by the stream overload's finally block.
        FileInputStream contentIS = new FileInputStream(contentFile);
        return addDocumentText(contentIS, extension);
    }

    public DocumentTextObjectClientBean addDocumentText(String text, String extension)
            throws Exception {

        // Converts the text into a stream and stores it through the stream overload.
        InputStream is = valdator.commons.string.StringConverterUtils.toStream(text);
        return addDocumentText(is, extension);
    }

    @SuppressWarnings("resource")
    public DocumentTextObjectClientBean addDocumentText(InputStream contentIS, String extension)
            throws Exception {
        // Creates the document-text object in its own transaction with this object as parent; the
        // stream is closed in finally, even when creation fails.
        try {
            DocumentTextObjectSessionFacade tdObjectSessionFacade = new DocumentTextObjectSessionFacade(
                    sessionController);
            tdObjectSessionFacade.setWithTransaction(true);
            tdObjectSessionFacade.setNameWithId(true);
            tdObjectSessionFacade.setParentObject(this);
            tdObjectSessionFacade.setSystemOption("", "");
            tdObjectSessionFacade.setSystemOption("doNotIndex", "");
            // A non-empty extension gets a leading dot: "txt" makes the name the class name plus
            // ".txt"; null or empty adds nothing.
            if (extension != null && extension.length() > 0) {
                extension = "." + extension;
            }
            else {
                extension = "";
            }
            tdObjectSessionFacade.setAttribute(NAME_ATTRIBUTE,
                    DocumentTextObjectClientBean.CLASS_NAME + "" + extension);

            tdObjectSessionFacade.setContentStream(contentIS);

            return (DocumentTextObjectClientBean) tdObjectSessionFacade.create();
        }
        finally {
            if (contentIS != null) {
                try {
                    contentIS.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public DocumentTextObjectClientBean updateDocumentText(
            DocumentTextObjectClientBean dto,
            File contentFile)
            throws Exception {
        return updateDocumentText(dto, contentFile, null);
    }

    @SuppressWarnings("resource")
    public DocumentTextObjectClientBean updateDocumentText(
            DocumentTextObjectClientBean dto,
            File contentFile, String extension)
            throws Exception {
        // The stream is opened here and closed by the stream overload's finally block.
        return updateDocumentText(dto, new FileInputStream(contentFile), extension);
    }

    public DocumentTextObjectClientBean updateDocumentText(
            DocumentTextObjectClientBean dto,
            String text, String extension)
            throws Exception {
        InputStream is = valdator.commons.string.StringConverterUtils.toStream(text);
        return updateDocumentText(dto, is, extension);
    }

    @SuppressWarnings("resource")
    public DocumentTextObjectClientBean updateDocumentText(
            DocumentTextObjectClientBean dto,
            InputStream contentIS, String extension)
            throws Exception {
        // Updates the given document-text object with new content; the stream is closed in finally
        // either way.
        try {
            DocumentTextObjectSessionFacade tdObjectSessionFacade = new DocumentTextObjectSessionFacade(
                    sessionController);
            tdObjectSessionFacade.setGlobalObject(dto);
            tdObjectSessionFacade.setWithTransaction(true);
            tdObjectSessionFacade.setNameWithId(true);
            tdObjectSessionFacade.setParentObject(this);
            tdObjectSessionFacade.setSystemOption("", "");
            tdObjectSessionFacade.setSystemOption("doNotIndex", "");
            // Here the extension is appended exactly as passed, so callers include any separator
            // themselves.
            if (extension != null && extension.length() > 0) {
                tdObjectSessionFacade.setAttribute(NAME_ATTRIBUTE,
                        DocumentTextObjectClientBean.CLASS_NAME + "" + extension);
            }
            else {
                tdObjectSessionFacade.setAttribute(NAME_ATTRIBUTE,
                        DocumentTextObjectClientBean.CLASS_NAME + "");
            }

            tdObjectSessionFacade.setContentStream(contentIS);

            return (DocumentTextObjectClientBean) tdObjectSessionFacade.update();
        }
        finally {
            if (contentIS != null) {
                try {
                    contentIS.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public boolean supportsHighlighting() {
        // The base class offers no highlighting; subclasses override.
        return false;
    }

    public boolean supportsPreview()
            throws Exception {
        return false;
    }

    @ObjDocAttribute(
            value = "additional text for highlighting overwrite in several classes")
    public String getHighlightingText()
            throws Exception
    {
        // Joins the values of every attribute the class defines, separated by spaces; date, double
        // and integer values go through their formatting helpers first, and other values use
        // toString.
        valdator.roi.ejb.client.beans.ClassObjectClientBean cocb =
                sessionController.getClassObject(getClassName());

        String s = "";
        Hashtable myAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
        Enumeration enumeration = myAttributes.keys();
        String key;
        AttributeValue av;
        Object attrValue;

        while (enumeration.hasMoreElements()) {
            key = enumeration.nextElement().toString();
            av = this.getAttribute(key);
            if (av != null) {
                attrValue = av.getAttributeValue();
                // Attributes that are missing or whose value is null add nothing, not even a
                // space.
                if (attrValue != null) {

                    if (av instanceof AttributeValueDate) {
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("");
                        attrValue = sdf.format((java.util.Date) attrValue);
                    }
                    else if (av instanceof AttributeValueDouble) {
                        attrValue = valdator.roi.ejb.common.AttributeValue
                                .setDoubleValue("",
                                        '.',
                                        ((AttributeValueDouble) av).getDouble());
                    }
                    else if (av instanceof AttributeValueInteger) {
                        attrValue = valdator.roi.ejb.common.AttributeValue
                                .setIntegerValue(
                                        "0000000000",
                                        ((AttributeValueInteger) av).getInteger());
                    }

                    s += attrValue + " ";
                }
            }
        }

        // Trimming removes the trailing space left by the last value.
        return s.trim();

    }

    @ObjDocAttribute(value = "filter out flags of filesystem")
    public int getFilteredFlags()
            throws Exception {
        // Keeps only READONLY, HIDDEN, SYSTEM and ARCHIVE: flags 0xA7 become 0x27, and 0x90
        // becomes 0.
        int flags = getFlags();
        flags &= FLAG_ARCHIVE | FLAG_HIDDEN | FLAG_READONLY | FLAG_SYSTEM;
        return flags;
    }

    public valdator.roi.ejb.common.AttachmentRelationBean[] getAttachmentsRelations(boolean isAttachedTo)
            throws Exception {
        valdator.roi.ejb.common.AttachmentRelationBean[] attachmentRelations = null;
        List attachmentList = new ArrayList();
        // attachedTo looks at leftward attachment and allocation relations; otherwise it looks at
        // rightward attachment relations.
        if (isAttachedTo) {
            RelationObjectClientBean[] allAttachedToRelations =
                    getLeftwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
            RelationObjectClientBean[] allFilesRelations =
                    getLeftwardRelations(AllocationRelationObjectClientBean.CLASS_NAME);

            Hashtable attachedToHash = new Hashtable();
            int len1 = 0;
            int len2 = 0;
            if (allAttachedToRelations != null) {
                len1 = allAttachedToRelations.length;
            }
            if (allFilesRelations != null) {
                len2 = allFilesRelations.length;
            }

            // Relations whose left object fails to load are skipped; the table records relation
            // ids so that an allocation relation with the same id is not added twice.
            if (len1 > 0) {
                for (int i = 0; i < len1; i++) {
                    try {
                        attachmentList.add(new valdator.roi.ejb.common.AttachmentRelationBean(
                                allAttachedToRelations[i].getLeftObject(),
                                allAttachedToRelations[i]));
                        attachedToHash.put(allAttachedToRelations[i].getId(),
                                allAttachedToRelations[i]);
                    }
                    catch (Exception e) {
                    }
                }
            }

            if (len2 > 0) {
                for (int i = 0; i < len2; i++) {
                    try {
                        if (!attachedToHash.containsKey(allFilesRelations[i].getId())) {
                            attachmentList.add(new valdator.roi.ejb.common.AttachmentRelationBean(
                                    allFilesRelations[i].getLeftObject(),
                                    allFilesRelations[i]));
                            attachedToHash.put(allFilesRelations[i].getId(),
                                    allFilesRelations[i]);
                            attachedToHash.put(allFilesRelations[i].getId(),
                                    allFilesRelations[i]);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }

        }
        else {
            RelationObjectClientBean[] allAttachmentsRelations = getRightwardRelations(
                    AttachmentsRelationObjectClientBean.CLASS_NAME);
            int len = 0;
            if (allAttachmentsRelations != null) {
                len = allAttachmentsRelations.length;
            }
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    try {
                        attachmentList.add(new valdator.roi.ejb.common.AttachmentRelationBean(
                                allAttachmentsRelations[i].getRightObject(),
                                allAttachmentsRelations[i]));
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
        // Null when nothing could be collected, otherwise an array in the order found.
        if (attachmentList.size() > 0) {
            attachmentRelations = (valdator.roi.ejb.common.AttachmentRelationBean[]) attachmentList
                    .toArray(new valdator.roi.ejb.common.AttachmentRelationBean[0]);
        }

        return attachmentRelations;
    }

    public void restoreObject(FolderObjectClientBean restoreToFolder)
            throws Exception
    {
        // The item is added to the folder first; the expiration date is then reset to the epoch,
        // silently, only if access bit 16 is present.
        restoreToFolder.addItem(this);
        if (this.checkEffectiveAccess(16L)) {
            this.setExpirationDateSilent(new Date(0));
        }
    }


    @ObjDocAttribute(value = "the object that should be used for highlighting")
    public GlobalObjectClientBean getObjectForHighlighting()
            throws Exception
    {
        // The base class highlights itself; subclasses override.
        return this;
    }

    public boolean isPreviewable()
            throws Exception {
        // Asks the preview gateway only when the class supports previews at all.
        if (this.supportsPreview()) {
            return new PreviewHelperGateway().hasPreview(this);
        }
        else {
            return false;
        }
    }

    public boolean isIndexAble()
    {
        // The base class is always indexable; subclasses override.
        return true;
    }

    public boolean isTextAvailable()
            throws Exception
    {
        boolean available = false;
        try
        {
            // Uses the text after the last dot, or the whole name: "a.pdf" gives
            // .../convertPDF2TXT/class. Any configured value means text extraction is available,
            // and any Throwable means it is not.
            String name = getName();
            String extension = name;
            if (name.indexOf(".") != -1)
            {
                extension = name.substring(name.lastIndexOf(".") + 1);
            }
            MetaDb metaDb = getSessionController().getMetaDbInstance();
            String[] values = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT" +
                    "/documentservice/control/services/convert" + extension.toUpperCase() + "2TXT/class");
            if (values != null)
            {
                available = true;
            }
        }
        catch (Throwable e)
        {
            // do nothing
        }
        return available;
    }

    @ObjDocAttribute(value = "text extract of a globalobject")
    public String getRawText()
            throws Exception
    {
        String text = null;
        valdator.roi.ejb.common.DocumentTextHelper dth = new valdator.roi.ejb.common.DocumentTextHelper(new valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder());
        // Fetched through DocumentTextHelper with the fixed options shown.
        text = dth.getDocumentRawText(this, false, true, -1, false);
        return text;
    }

    @ObjDocAttribute(value = "true if the current user has already seen this object")
    public boolean isRead()
            throws Exception {
        // Only content objects track read state; all other objects report true.
        if (this instanceof ContentInterface)
        {
            ContentInterface content = (ContentInterface) this;
            return content.hasUserRead();
        }
        return true;
    }

    public boolean insideFolder(Long folderId, boolean recursive)
            throws Exception {
        // The visited set prevents checking an ancestor twice when paths share folders, and stops
        // endless recursion through cyclic folder links.
        Set<Long> done = new HashSet<Long>();
        return insideFolder(folderId, recursive, done);
    }

    public boolean insideFolder(Long folderId, boolean recursive, Set<Long> done)
            throws Exception {
        GlobalObjectClientBean[] parents = this.getParents();
        if (parents != null) {
            for (GlobalObjectClientBean parent : parents) {
                // add returns false for an id already seen, so that parent and everything above it
                // is skipped.
                if (done.add(parent.getId())) { // know already
                    if (folderId.equals(parent.getId())) {
                        return true;
                    }
                    if (recursive && parent.insideFolder(folderId, true, done)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    public boolean insideFolders(Collection<Long> folderIds, boolean recursive)
            throws Exception {
        // Same walk as insideFolder, matching against a collection of folder ids.
        return insideFolders(folderIds, recursive, new HashSet<Long>());
    }

    public boolean insideFolders(Collection<Long> folderIds, boolean recursive, Set<Long> done)
            throws Exception {
        GlobalObjectClientBean[] parents = this.getParents();
        if (parents != null) {
            for (GlobalObjectClientBean parent : parents) {
                if (done.add(parent.getId())) // know already
                {
                    if (folderIds.contains(parent.getId())) {
                        return true;
                    }
                    if (recursive && parent.insideFolders(folderIds, true, done)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean onlyInsideFolder(Long folderId, boolean recursive)
            throws Exception {
        // True only when every path upward reaches the target: an object in A and B, with A inside
        // T and B inside X, gives false for T.
        return onlyInsideFolder(folderId, recursive, new HashSet<Long>());
    }


    public boolean onlyInsideFolder(Long folderId, boolean recursive, Set<Long> done)
            throws Exception {
        GlobalObjectClientBean[] parents = this.getParents();
        // An object without parents, including a top folder reached during recursion, is not
        // inside the target.
        if (parents == null) {
            return false;
        }
        for (GlobalObjectClientBean parent : parents) {
            // Parents already seen are skipped rather than counted against the result.
            if (done.add(parent.getId())) // know already
            {
                if (folderId.equals(parent.getId())) {
                    continue;
                }
                if (recursive && parent.onlyInsideFolder(folderId, true, done)) {
                    continue;
                }
                return false;
            }
        }

        return true;
    }

    public boolean onlyInsideFolders(Collection<Long> folderIds, boolean recursive)
            throws Exception {
        return onlyInsideFolders(folderIds, recursive, new HashSet<Long>());
    }


    public boolean onlyInsideFolders(Collection<Long> folderIds, boolean recursive, Set<Long> done)
            throws Exception {
        GlobalObjectClientBean[] parents = this.getParents();
        if (parents == null) {
            return false;
        }
        for (GlobalObjectClientBean parent : parents) {
            // Same rule for a set of folders; a parent that was already visited is skipped after a
            // warning is printed.
            if (!done.contains(parent.getId())) {
                done.add(parent.getId());
                if (folderIds.contains(parent.getId())) {
                    continue;
                }
                if (recursive && parent.onlyInsideFolders(folderIds, true, done)) {
                    continue;
                }
                return false;
            }
            else {
                System.out.println(
                        "RecursionWarning: onlyInsideFolders, already done: " +
                                parent.getId());
            }
        }

        return true;
    }

    public String toString()
    {
        // The id is returned as text; if getId fails, the string "null" is returned.
        String id = null;
        try
        {
            id = "" + this.getId();
        }
        catch (Exception e)
        {
        }
        return "" + id;
    }

    public boolean checkForNotAllowedChars()
    {
        // The base class always reports true; subclasses override.
        return true;
    }

    public java.util.Hashtable<String, AttributeValue> getExtendedAttributes()
            throws Exception {
        // Stored values merged with pending local ones, returned as a case-sensitive Hashtable
        // copy.
        parseExtendedAttributes();
        return (Hashtable) convertExtendedAttributesCI(mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes));
    }

    public java.util.Hashtable<String, AttributeValue> getExtendedAttributesInheritable()
            throws Exception {
        // Inheritable counterpart of getExtendedAttributes.
        parseExtendedAttributesInheritable();
        return (Hashtable) convertExtendedAttributesCI(mergeWithLocalExtendedAttributes(
                extendedAttributesInheritable, localExtendedAttributesInheritable));
    }

    public CaseInsensitiveHashMap<Object> getExtendedAttributesForCache() {
        // Used to fill the cache; the merge may hand back one of the live maps instead of a copy.
        return mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes);
    }

    public void setExtendedAttributesForCache(CaseInsensitiveHashMap<Object> extendedAttributes) {
        // Lets the cache restore parsed state without parsing; the matching update counter must be
        // set as well, otherwise the next access re-parses.
        this.extendedAttributes = extendedAttributes;
    }

    public CaseInsensitiveHashMap<Object> getExtendedAttributesAllForCache() {
        // Returns the live map so that the cache can store it.
        return extendedAttributesAll;
    }

    public void setExtendedAttributesAllForCache(CaseInsensitiveHashMap<Object> extendedAttributesAll) {
        this.extendedAttributesAll = extendedAttributesAll;
    }

    public CaseInsensitiveHashMap<Object> getExtendedAttributesInheritableForCache() {
        return extendedAttributesInheritable;
    }

    public void setExtendedAttributesInheritableForCache(
            CaseInsensitiveHashMap<Object> extendedAttributesInheritable) {
        this.extendedAttributesInheritable = extendedAttributesInheritable;
    }

    // Counter accessors used with the ForCache methods to keep map and counter consistent.
    public long getUpdateCounterExtendedAttributes() {
        return updateCounterExtendedAttributes;
    }

    public void setUpdateCounterExtendedAttributes(long updateCounterExtendedAttributes) {
        this.updateCounterExtendedAttributes = updateCounterExtendedAttributes;
    }

    public long getUpdateCounterExtendedAttributesAll() {
        return updateCounterExtendedAttributesAll;
    }

    public void setUpdateCounterExtendedAttributesAll(long updateCounterExtendedAttributesAll) {
        this.updateCounterExtendedAttributesAll = updateCounterExtendedAttributesAll;
    }

    public long getUpdateCounterExtendedAttributesInheritable() {
        return updateCounterExtendedAttributesInheritable;
    }

    public void setUpdateCounterExtendedAttributesInheritable(
            long updateCounterExtendedAttributesInheritable) {
        this.updateCounterExtendedAttributesInheritable = updateCounterExtendedAttributesInheritable;
    }

    /**
     * get backend solution for this object
     */
    public String getBackendConfiguration()
            throws Exception
    {
        // Only when a backend interface is registered: a fixed identifier when the object is
        // stored in the database, otherwise the backend configuration name; errors fall back to
        // null.
        valdator.roi.ejb.common.BackendInformationBean bif = null;
        if (valdator.roi.ejb.common.BackendHelper.backendInterface != null)
        {
            try
            {
                bif = valdator.roi.ejb.common.BackendHelper.backendInterface.getBackendInformationDirectAttached(this, null, false);
                if (bif.storeInDb)
                {
                    return "agorumcoredb";
                } else {
                    return bif.backendConfiguration;
                }
            }
            catch (Exception e)
            {
                // return default
            }
        }
        return null;
    }
    
    public String findUniqueNameInFolder(FolderObjectClientBean[] parents) throws Exception {
        // Returns null when the current name is free in every parent. Otherwise it counts up: with
        // "Report.pdf" and "Report (1).pdf" both taken, it returns "Report (2).pdf"; "Notes"
        // without a dot becomes "Notes (1)".
        String newName = null;
        String name = getBaseName();
        String extension = getNameExtension();
        int count = 0;
        String checkName = this.getName();
        while (true) {
            boolean notUnique = false;
            for (FolderObjectClientBean parent : parents) {
                if (parent.hasItem(checkName)) {
                    notUnique = true;
                    break;
                }
            }
            if (!notUnique) {
                break;
            }
            count++;
            newName = name + " (" + count + ")";
            if (extension != null) {
                newName += "." + extension;
            }
            checkName = newName;
        }
        return newName;
    }
    
    public void getAllConnectedObjects(Map<Long, valdator.roi.ejb.client.beans.GlobalObjectClientBean> connectedObjects) throws Exception {
        // First collects objects whose MAINOBJECT refers to this one, then right objects of
        // relations marked as connected, recursing into each newly found object.
        valdator.roi.ejb.client.beans.SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, MAINOBJECT_ATTRIBUTE, this, false,
                sessionController.getClassObject(CLASS_NAME));
        if (socb != null) {
            for (valdator.roi.ejb.client.beans.SuperObjectClientBean superObj : socb) {
                GlobalObjectClientBean gocb = (GlobalObjectClientBean) superObj;
                // The map doubles as the visited set; an object already in it is neither added
                // again nor searched again.
                if (!gocb.getId().equals(getId()) && !connectedObjects.containsKey(gocb.getId())) {
                    connectedObjects.put(gocb.getId(), gocb);
                    gocb.getAllConnectedObjects(connectedObjects);
                }
            }
        }
        RelationObjectClientBean[] relations = getRightwardRelations();
        if (relations != null) {
            boolean isConnected;
            for (RelationObjectClientBean relation : relations) {
                isConnected = relation.isConnectedObject();
                if (isConnected) {
                    GlobalObjectClientBean rightObj = relation.getRightObject();
                    if (!connectedObjects.containsKey(rightObj.getId())) {
                        connectedObjects.put(rightObj.getId(), rightObj);
                        rightObj.getAllConnectedObjects(connectedObjects);
                    }

                }
            }
        }

    }

    @ObjDocAttribute(value = "get the belonging object, that this object belongs to (e.g. main version, or in case of a pwc, the main object)")
    public GlobalObjectClientBean getBelongingObject()
            throws Exception
    {
        // A history object belongs to its first change-history owner; otherwise a private working
        // copy belongs to its original; otherwise the main object is used.
        if (isHistoryObject())
        {
          GlobalObjectClientBean[] mo = getLeftwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
          if (mo != null && mo.length > 0)
          {
              return mo[0];
          }
        } else
        {
            GlobalObjectClientBean[] workingCopyObjects = this
                    .getLeftwardGenericRelationObjects("PrivateWorkingCopy");
            if (workingCopyObjects != null && workingCopyObjects.length > 0)
            {
                return workingCopyObjects[0];
            }
        }

        return getMainObject(); // no pwc nor history, so must be main object
    }

    public String id()
            throws Exception {
        // Text form of the id; it throws if getId fails.
        return this.getId().toString();
    }

    @ObjDocAttribute(value = "list of remoteIds with their systemIds (ids of this object on other systems)")
    public Map<String, String> getRemoteIds()
            throws Exception {
        // Maps system id to remote id; with several entries for one system, the last one read
        // wins.
        Map<String, String> retMap = new HashMap<String, String>();
        valdator.roi.ejb.common.RemoteRelationUtils rru = new valdator.roi.ejb.common.RemoteRelationUtils(sessionController);
        valdator.roi.ejb.client.beans.RemoteRelationObjectClientBean[] remRels = rru.getRemoteIdsFromGlobalObject(this);
        if (remRels != null) {
            for (valdator.roi.ejb.client.beans.RemoteRelationObjectClientBean remRel : remRels) {
                retMap.put(remRel.getSystemId(), remRel.getRemoteId());
            }
        }
        return retMap;
    }

    @ObjDocAttribute(value = "set remoteIds fro a remote system. The parameter is given as systemid;remoetid, when the remote id is not given, all entries with the given system id are removed")
    public void setRemoteId(String remoteIdAndSystemId)
            throws Exception {
        // "sysA;123" creates a relation to remote id 123 for sysA, while "sysA" alone deletes
        // every entry for sysA.
        String systemId = remoteIdAndSystemId;
        String remoteId = null;
        if (systemId.indexOf(";") != -1) {
            remoteId = systemId.split(";")[1];
            systemId = systemId.split(";")[0];
            // A blank remote id also deletes, so "sysA; " behaves like "sysA".
            if (remoteId.trim().length() == 0) {
                remoteId = null;
            }
        }
        Map<String, String> retMap = new HashMap<String, String>();
        valdator.roi.ejb.common.RemoteRelationUtils rru = new valdator.roi.ejb.common.RemoteRelationUtils(sessionController);
        if (remoteId == null) {
            rru.deleteRemoteRelationObject(this, null, systemId);
        }
        else {
            rru.createRemoteRelation(this, remoteId, systemId);
        }

    }

    /** get generated content hashes from the object, listed by ident */
    @ObjDocAttribute(value = "get generated content hashes from the object, listed by ident")
    protected Map<String, String> getContentHashesInternal()
            throws Exception
    {
        // Null for objects that are not content; otherwise an ident-to-hash map, empty when no
        // hashes exist.
        if (this instanceof ContentInterface)
        {
            Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sessionController, (ContentInterface) this, null);
            Map<String, String> ret = new HashMap<String, String>();
            if (hashes != null)
            {
                for (ContentHashObjectClientBean hash : hashes)
                {
                    ret.put(hash.getIdent(), hash.getHash());
                }
            }
            return ret;
        }
        return null;
    }

    /** set a content hash code with the given ident to the given object, format: ident;hashcode */
    @ObjDocAttribute(value = "set a content hash code with the given ident to the given object, format: ident;hashcode")
    protected void setContentHashInternal(String identAndHash)
            throws Exception
    {
        // Splits at the first semicolon only: "md5;abc;d" gives ident "md5" and hash "abc;d".
        // Non-content objects are ignored without an error.
        if (identAndHash.indexOf(";") == -1)
        {
            throw new IllegalArgumentException("please specify an ident and a hashcode seperated by ;");
        }
        else
        {
            if (this instanceof ContentInterface)
            {
                String ident = identAndHash.substring(0, identAndHash.indexOf(";"));
                String hash = identAndHash.substring(identAndHash.indexOf(";") + 1);

                ContentInterface ci = (ContentInterface) this;

                ContentHashUtils.setContentHash(sessionController, ci, ident, hash);
            }
        }
    }

    public void addToPathDateQueue()
            throws Exception
    {
        // Queues this object with PathDateService.
        valdator.roi.ejb.mbeans.PathDateService.addToPathDateQueue(this);
    }

    public void updateSilent(SuperObjectClientBeanDefinition def)
            throws Exception {
        // Fills last modifier and modify date from the current values when the definition does not
        // set them, and commits only after the update succeeded.
        try (Transaction t = new Transaction()) {
            if (def.getAttribute(LASTMODIFIER_ATTRIBUTE) == null) {
                def.setAttribute(LASTMODIFIER_ATTRIBUTE, this.getAttribute(LASTMODIFIER_ATTRIBUTE));
            }
            if (def.getAttribute(LASTMODIFYDATE_ATTRIBUTE) == null) {
                def.setAttribute(LASTMODIFYDATE_ATTRIBUTE, this.getAttribute(LASTMODIFYDATE_ATTRIBUTE));
            }
            def.setSystemOption("", "");
            this.update(def);
            t.commit();
        }
    }

    public GlobalObjectClientBean checkOut(GlobalObjectClientBean versionToCheckOut)
            throws Exception {
        // Check-out always works on the belonging object, so calling it on a history object or
        // working copy acts on the main version; a failed access check goes to
        // ExceptionUtils.handleException with code 21.
        GlobalObjectClientBean belongObj = getBelongingObject();
        if (!belongObj.getMayCheckOut()) {
            ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess",
                    21);
        }
        GlobalObjectRemote remObj = (GlobalObjectRemote) belongObj.getRemoteReference();
        return remObj.checkOut(sessionController, belongObj, versionToCheckOut);
    }

    public GlobalObjectClientBean checkIn(String checkInComment, String versionNumber, boolean isMajorVersion)
            throws Exception {
        GlobalObjectClientBean belongObj = getBelongingObject();
        if (!belongObj.getMayCheckOut()) {
            ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess",
                    21);
        }
        // If the current user may not modify the belonging object, the check-in is repeated on a
        // copy loaded through an admin session.
        if (belongObj.isMutable()) {
            GlobalObjectRemote remObj = (GlobalObjectRemote) belongObj.getRemoteReference();
            return remObj.checkIn(sessionController, checkInComment, versionNumber, isMajorVersion, belongObj);
        }
        else {
            return sessionController.asAdmin().getGlobalObjectById(belongObj.id).checkIn(checkInComment, versionNumber, isMajorVersion);
        }
    }

    public void cancelCheckOut()
            throws Exception {
        // Works on the belonging object, like checkOut, with the same access check.
        GlobalObjectClientBean belongObj = getBelongingObject();
        if (!belongObj.getMayCheckOut()) {
            ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess",
                    21);
        }
        GlobalObjectRemote remObj = (GlobalObjectRemote) belongObj.getRemoteReference();
        remObj.cancelCheckOut(sessionController, belongObj);
    }

    @ObjDocAttribute(value = "get the private working copy of this object (has to be checked out before)")
    public GlobalObjectClientBean getWorkingCopy()
            throws Exception
    {
        // The first object this one links to through a PrivateWorkingCopy relation, or null.
        GlobalObjectClientBean[] workingCopyObjects = this
                .getRightwardGenericRelationObjects("PrivateWorkingCopy");
        if (workingCopyObjects != null && workingCopyObjects.length > 0)
        {
            return workingCopyObjects[0];
        }
        return null;

    }

    @ObjDocAttribute(value = "check if the object is checked out (has a private working copy)")
    public boolean isCheckedOut()
            throws Exception
    {
        // Checked out when the belonging object is itself a working copy or has one.
        GlobalObjectClientBean belongObj = getBelongingObject();
        return (belongObj.isPrivateWorkingCopy() || belongObj.getWorkingCopy() != null);
    }

    @ObjDocAttribute(value = "check if this object is a private working copy (has to be checked out before)")
    public boolean isPrivateWorkingCopy()
            throws Exception
    {
        // True whenever the remote side returns a non-null array for leftward PrivateWorkingCopy
        // relations.
        if (this.getLeftwardGenericRelations("PrivateWorkingCopy") != null)
        {
            return true;
        }
        return false;
    }

    public String getVersionNumber()
            throws Exception {
        String versionNumberAttribute = null;
        try {
            // Uses only the first configured global attribute name; if the lookup fails, null is
            // returned.
            MetaDb metaDb = sessionController.getMetaDbInstance();
            versionNumberAttribute = metaDb.getSimplePropertyValue(
                    "MAIN_MODULE_MANAGEMENT/roi" + "/control/changeHistory/VersionNumberAttribute")[0];
        }
        catch (Exception e) {
        }
        if (versionNumberAttribute != null) {
            AttributeValue av = getExtendedAttribute(versionNumberAttribute);
            if (av != null) {
                return av.getString();
            }
        }

        return null;
    }

    public FolderObjectClientBean getPWCFolder(SessionController sessionController)
            throws Exception {
        GlobalObjectRemote remObj = (GlobalObjectRemote) this.getRemoteReference();
        // Asks the remote side for the private-working-copy folder of this object's session.
        return remObj.getPWCFolder(this.sessionController);
    }

    /**
     * @return true
     */
    public boolean backendSupported() {
        // The base class supports backends; subclasses override.
        return true;
    }

    @ObjDocAttribute(value = "true if the current user may insert items here")
    public boolean getMayInsert()
            throws Exception {
        // Mask 16384 is a single bit that must be present in the effective level.
        return checkEffectiveAccess(
                16384L);
    }

    @ObjDocAttribute(value = "true if the current user may remove items from here")
    public boolean getMayRemove()
            throws Exception {
        // Mask 32768 is a single bit that must be present in the effective level.
        return checkEffectiveAccess(
                32768L);
    }

    @ObjDocAttribute(value = "true if the current user may delete this object")
    public boolean getMayDelete()
            throws Exception {
        // Mask 16 is the same bit restoreObject checks before it resets the expiration date.
        return checkEffectiveAccess(
                16L);
    }

    @ObjDocAttribute(value = "true if the current user may update this object")
    public boolean getMayModify()
            throws Exception {
        // Mask 2 is a single bit that must be present in the effective level.
        return checkEffectiveAccess(
                2L);
    }

    @ObjDocAttribute(value = "true if the current user may check out this object")
    public boolean getMayCheckOut()
            throws Exception {
        // 1048613 = 1048576 + 32 + 4 + 1, so all four of those bits must be present.
        return checkEffectiveAccess(
                1048613L);
    }

    public boolean createAccessCounterObject() {
        return false;
    }

    public boolean shouldMakeHistory() {
        return false;
    }

    public boolean countDownloadQuota() {
        return false;
    }

    protected void invalidateAllAttributes()
            throws Exception {
        // The cached Behavior is dropped together with the other attributes, because it depends on
        // them.
        super.invalidateAllAttributes();
        behavior = null;
    }

    @ObjDocAttribute(value = "returns the amount of history objects for this object")
    public int getHistoryCount()
            throws Exception {
        // Counted through ChangeHistoryUtils for this object.
        ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
        return chu.getHistoryCount(this);
    }

    public void remove()
            throws Exception {
        // Deletes every leftward relation of the generic class and then sets the expiration date
        // to now through setAttribute.
        RelationObjectClientBean[] relations = this.getLeftwardRelations();
        if (relations != null) {
            for (RelationObjectClientBean relation : relations) {
                relation.delete();
            }
        }
        setExpirationDate(new Date());
    }

    /**
     * true if this item is an object for the current user
     *
     * @throws Exception
     */
    @ObjDocAttribute(value = "returns true, if this object is for the current user")
    public boolean belongsToUser()
            throws Exception {
        // The base class reports false; subclasses override.
        return false;
    }

    public boolean ownedBy(DirectoryObjectClientBean directoryObject)
            throws Exception {
        // Compares the stored owner id with the directory object's id using Long.equals.
        return this.getOwnerId().equals(directoryObject.getId());
    }

    /**
     * defines, if, in case of ContentTaskModule, the object is supported or not
     */
    public boolean supportsContentTask() {
        // The base class supports content tasks; subclasses override.
        return true;
    }

    public boolean collectPathInformation() throws Exception {
        // Lists regular expressions of class names that are excluded from path indexing.
        String[] noPathIndexRegexps = valdator.roi.ejb.common.MetaDbSuperCache.getSimplePropertyValues(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata" + "/indexer/" +
                        "ClassNameNotPathIndexing");

        // Without any configured patterns, every class collects path information.
        if (noPathIndexRegexps == null) { // not set
            return true;
        }

        String className = this.getClassName().toLowerCase();

        for (String noPathIndexRegexp : noPathIndexRegexps) {
            noPathIndexRegexp = noPathIndexRegexp.toLowerCase();
            // Pattern and class name are both lowercased and the pattern must match the whole
            // name: "Note.*" excludes "NOTEOBJECT".
            if (className.matches(noPathIndexRegexp)) {
                return false;
            }
        }

        return true;

    }

}
