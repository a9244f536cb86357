package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.AttributeValueBlob;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.AttributeValueDataBaseObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.AttributeValueNull;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.AttributeValueStringArray;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rows of the objects: every class (CLASSOBJECT) names its table (DATABASEOBJECTNAME) holding
 * ID and the columns of its own attributes (ATTRIBUTEOBJECT); an object has one row in each table of
 * its class chain, the root table (DATABASEOBJECT, GLOBALOBJECT or INTERNALOBJECT) also holds its
 * CLASSID. Array attributes keep their items in the tables AV&lt;TYPE&gt;ARRAY. The classes are read
 * once and again after reInit.
 */
public class ObjectTables {

   public static final Long DATABASEOBJECT_CLASS_ID = new Long(2);
   public static final Long GLOBALOBJECT_CLASS_ID = new Long(3);
   public static final Long INTERNALOBJECT_CLASS_ID = new Long(4);
   public static final Long CLASSOBJECT_CLASS_ID = new Long(9);
   public static final Long ATTRIBUTEOBJECT_CLASS_ID = new Long(10);

   private static final String ARRAY_SUFFIX = "_ARRAY";

   /** one class */
   public static class ClassData {
      public Long id;
      public String name;
      public Long superClass;
      public String table;
      public String clientBeanClass;
      public String callBackClass;
      public String ejbName;
      public boolean isAbstract;
      /** its own attributes */
      public List<AttrData> attributes = new ArrayList<AttrData>();
   }

   /** one attribute */
   public static class AttrData {
      public Long id;
      public String name;
      public String column;
      public String dataType;
      public Long classId;
   }

   private static Map<Long, ClassData> classes;
   private static Map<String, ClassData> classesByName;

   public static synchronized void reInit() {
      classes = null;
      classesByName = null;
   }

   private static synchronized void load(Connection conn) throws Exception {
      if (classes != null) {
         return;
      }
      Map<Long, ClassData> cls = new HashMap<Long, ClassData>();
      Map<String, ClassData> byName = new HashMap<String, ClassData>();
      PreparedStatement pstmt = conn.prepareStatement("select c.ID, d.NAME, c.SUPERCLASS, c.DATABASEOBJECTNAME, "
            + "c.CLIENTBEANCLASS, c.CALLBACKCLASSPATH, c.JNDINAMEEJB, c.ABSTRACT from CLASSOBJECT c, DATABASEOBJECT d "
            + "where c.ID = d.ID and d.ACTIVE = 1");
      try {
         ResultSet rs = pstmt.executeQuery();
         while (rs.next()) {
            ClassData c = new ClassData();
            c.id = new Long(rs.getLong(1));
            c.name = rs.getString(2).toUpperCase();
            c.superClass = new Long(rs.getLong(3));
            c.table = empty(rs.getString(4));
            c.clientBeanClass = empty(rs.getString(5));
            c.callBackClass = empty(rs.getString(6));
            c.ejbName = empty(rs.getString(7));
            c.isAbstract = rs.getInt(8) != 0;
            cls.put(c.id, c);
            byName.put(c.name, c);
         }
         rs.close();
      } finally {
         pstmt.close();
      }
      pstmt = conn.prepareStatement("select a.ID, d.NAME, a.CLASS, a.DATATYPE, a.DATABASEOBJECTNAME "
            + "from ATTRIBUTEOBJECT a, DATABASEOBJECT d where a.ID = d.ID and d.ACTIVE = 1 order by a.ID");
      try {
         ResultSet rs = pstmt.executeQuery();
         while (rs.next()) {
            AttrData a = new AttrData();
            a.id = new Long(rs.getLong(1));
            a.name = rs.getString(2).toUpperCase();
            a.classId = new Long(rs.getLong(3));
            a.dataType = rs.getString(4).toUpperCase();
            a.column = rs.getString(5);
            ClassData c = cls.get(a.classId);
            if (c != null) {
               c.attributes.add(a);
            }
         }
         rs.close();
      } finally {
         pstmt.close();
      }
      classes = cls;
      classesByName = byName;
   }

   private static String empty(String s) {
      return (s == null || s.trim().length() == 0) ? null : s.trim();
   }

   public static ClassData getClass(Connection conn, Long classId) throws Exception {
      load(conn);
      return classes.get(classId);
   }

   public static ClassData getClass(Connection conn, String className) throws Exception {
      load(conn);
      return classesByName.get(className.toUpperCase());
   }

   /** the classes from the root class down to the given one */
   public static List<ClassData> getChain(Connection conn, Long classId) throws Exception {
      load(conn);
      List<ClassData> chain = new ArrayList<ClassData>();
      ClassData c = classes.get(classId);
      while (c != null) {
         chain.add(0, c);
         c = classes.get(c.superClass);
      }
      return chain;
   }

   /** the table of the class whose rows hold ID and CLASSID: DATABASEOBJECT, GLOBALOBJECT or INTERNALOBJECT */
   public static String getRootTable(Connection conn, Long classId) throws Exception {
      for (ClassData c : getChain(conn, classId)) {
         if (c.table != null) {
            return c.table;
         }
      }
      return null;
   }

   /** the class is the given one or one of its subclasses */
   public static boolean isInstanceOf(Connection conn, Long classId, Long superClassId) throws Exception {
      for (ClassData c : getChain(conn, classId)) {
         if (c.id.equals(superClassId)) {
            return true;
         }
      }
      return false;
   }

   /** the class and all its subclasses */
   public static List<Long> getSubClassIds(Connection conn, Long classId) throws Exception {
      load(conn);
      List<Long> ids = new ArrayList<Long>();
      for (ClassData c : classes.values()) {
         if (isInstanceOf(conn, c.id, classId)) {
            ids.add(c.id);
         }
      }
      return ids;
   }

   /** the attribute of the class chain with this name, null when there is none */
   public static AttrData getAttribute(Connection conn, Long classId, String name) throws Exception {
      List<ClassData> chain = getChain(conn, classId);
      for (int i = chain.size() - 1; i >= 0; i--) {
         for (AttrData a : chain.get(i).attributes) {
            if (a.name.equalsIgnoreCase(name)) {
               return a;
            }
         }
      }
      return null;
   }

   /** the class of the object in the root table, null when there is no such row */
   public static Long getClassId(Connection conn, String rootTable, Long id) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement("select CLASSID from " + rootTable + " where ID = ?");
      try {
         pstmt.setLong(1, id.longValue());
         ResultSet rs = pstmt.executeQuery();
         Long classId = rs.next() ? new Long(rs.getLong(1)) : null;
         rs.close();
         return classId;
      } finally {
         pstmt.close();
      }
   }

   /**
    * all attributes of the object (name -> value) with ID and CLASSID; null when the object has no
    * row in the root table.
    */
   public static Hashtable<String, AttributeValue> read(Connection conn, String rootTable, Long id) throws Exception {
      Long classId = getClassId(conn, rootTable, id);
      if (classId == null) {
         return null;
      }
      Hashtable<String, AttributeValue> attributes = new Hashtable<String, AttributeValue>();
      attributes.put("ID", new AttributeValueLong(id.longValue()));
      attributes.put("CLASSID", new AttributeValueLong(classId.longValue()));
      for (ClassData c : getChain(conn, classId)) {
         if (c.table == null) {
            continue;
         }
         List<AttrData> columns = new ArrayList<AttrData>();
         StringBuffer sql = new StringBuffer("select ID");
         for (AttrData a : c.attributes) {
            if (a.dataType.endsWith(ARRAY_SUFFIX)) {
               attributes.put(a.name, readArray(conn, id, a));
            } else {
               sql.append(", ").append(a.column);
               columns.add(a);
            }
         }
         sql.append(" from ").append(c.table).append(" where ID = ?");
         PreparedStatement pstmt = conn.prepareStatement(sql.toString());
         try {
            pstmt.setLong(1, id.longValue());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
               for (int i = 0; i < columns.size(); i++) {
                  AttrData a = columns.get(i);
                  attributes.put(a.name, getValue(rs, i + 2, a.dataType));
               }
            }
            rs.close();
         } finally {
            pstmt.close();
         }
      }
      return attributes;
   }

   /** the value of a column by the attribute's data type */
   public static AttributeValue getValue(ResultSet rs, int col, String dataType) throws Exception {
      if ("STRING".equals(dataType) || "LONGTEXT".equals(dataType)) {
         return new AttributeValueString(rs.getString(col));
      }
      if ("BLOB".equals(dataType)) {
         byte[] b = rs.getBytes(col);
         return (b == null) ? (AttributeValue) new AttributeValueNull() : new AttributeValueBlob(b);
      }
      if ("DOUBLE".equals(dataType)) {
         return new AttributeValueDouble(rs.getDouble(col));
      }
      long l = rs.getLong(col);
      if ("LONG".equals(dataType)) {
         return new AttributeValueLong(l);
      }
      if ("INTEGER".equals(dataType)) {
         return new AttributeValueInteger((int) l);
      }
      if ("BOOLEAN".equals(dataType)) {
         return new AttributeValueBoolean(l != 0);
      }
      if ("DATE".equals(dataType)) {
         // a stored 0 is the date "none" as the callers read it (time 0); no value at all is null
         return new AttributeValueDate(rs.wasNull() ? null : new Date(l));
      }
      Long ref = (l == 0) ? null : new Long(l);
      if ("DIRECTORYOBJECT".equals(dataType)) {
         return new AttributeValueDirectoryObjectClientBean(ref);
      }
      if ("DATABASEOBJECT".equals(dataType)) {
         return new AttributeValueDataBaseObjectClientBean(ref);
      }
      // GLOBALOBJECT, INTERNALOBJECT
      return new AttributeValueGlobalObjectClientBean(ref);
   }

   private static String arrayTable(String dataType) {
      String t = dataType.substring(0, dataType.length() - ARRAY_SUFFIX.length());
      return "AV" + t + "ARRAY";
   }

   private static AttributeValue readArray(Connection conn, Long id, AttrData a) throws Exception {
      String elementType = a.dataType.substring(0, a.dataType.length() - ARRAY_SUFFIX.length());
      PreparedStatement pstmt = conn.prepareStatement("select VALUE from " + arrayTable(a.dataType)
            + " where OBJECTID = ? and ATTRIBUTEID = ? order by SEQUENCE");
      List<Object> values = new ArrayList<Object>();
      try {
         pstmt.setLong(1, id.longValue());
         pstmt.setLong(2, a.id.longValue());
         ResultSet rs = pstmt.executeQuery();
         while (rs.next()) {
            values.add(getValue(rs, 1, elementType).getObject());
         }
         rs.close();
      } finally {
         pstmt.close();
      }
      if ("STRING".equals(elementType)) {
         return new AttributeValueStringArray(values.toArray(new String[values.size()]));
      }
      return new AttributeValueArray(elementType, values.toArray());
   }

   /** binds a value to a parameter by the attribute's data type */
   public static void setValue(PreparedStatement pstmt, int i, String dataType, AttributeValue av) throws Exception {
      if (av == null || av instanceof AttributeValueNull) {
         if ("STRING".equals(dataType) || "LONGTEXT".equals(dataType)) {
            pstmt.setString(i, "");
         } else if ("BLOB".equals(dataType)) {
            pstmt.setNull(i, Types.BLOB);
         } else if ("DOUBLE".equals(dataType)) {
            pstmt.setDouble(i, 0);
         } else {
            pstmt.setLong(i, 0);
         }
      } else if ("STRING".equals(dataType) || "LONGTEXT".equals(dataType)) {
         pstmt.setString(i, av.getString());
      } else if ("BLOB".equals(dataType)) {
         pstmt.setBytes(i, av.getBytes());
      } else if ("DOUBLE".equals(dataType)) {
         pstmt.setDouble(i, av.getDouble());
      } else if ("BOOLEAN".equals(dataType)) {
         pstmt.setInt(i, av.getBoolean() ? 1 : 0);
      } else if ("INTEGER".equals(dataType)) {
         pstmt.setInt(i, av.getInteger());
      } else if ("DATE".equals(dataType)) {
         pstmt.setLong(i, av.getDateToDB(av.getDate()));
      } else {
         // LONG and the references (their id)
         pstmt.setLong(i, av.getLong());
      }
   }

   /** the value of the attribute in the definition's groups: its class's group first, then any */
   private static AttributeValue find(Map groups, AttrData a, boolean[] found) {
      Hashtable own = (Hashtable) groups.get(a.classId);
      if (own != null && own.containsKey(a.name)) {
         found[0] = true;
         return (AttributeValue) own.get(a.name);
      }
      for (Iterator it = groups.values().iterator(); it.hasNext();) {
         Hashtable group = (Hashtable) it.next();
         if (group.containsKey(a.name)) {
            found[0] = true;
            return (AttributeValue) group.get(a.name);
         }
      }
      found[0] = false;
      return null;
   }

   /**
    * inserts the rows of a new object of the class in every table of its chain, with the values of
    * the definition's attribute groups (classId -> (name -> value)); missing values are empty.
    */
   public static void insert(Connection conn, Long id, Long classId, Map groups) throws Exception {
      List<ClassData> chain = getChain(conn, classId);
      boolean root = true;
      boolean[] found = new boolean[1];
      for (ClassData c : chain) {
         if (c.table == null) {
            continue;
         }
         StringBuffer cols = new StringBuffer("ID");
         StringBuffer params = new StringBuffer("?");
         List<AttrData> columns = new ArrayList<AttrData>();
         if (root) {
            cols.append(", CLASSID");
            params.append(", ?");
         }
         for (AttrData a : c.attributes) {
            if (!a.dataType.endsWith(ARRAY_SUFFIX)) {
               cols.append(", ").append(a.column);
               params.append(", ?");
               columns.add(a);
            }
         }
         PreparedStatement pstmt = conn.prepareStatement("insert into " + c.table + " (" + cols + ") values ("
               + params + ")");
         try {
            int i = 1;
            pstmt.setLong(i++, id.longValue());
            if (root) {
               pstmt.setLong(i++, classId.longValue());
            }
            for (AttrData a : columns) {
               setValue(pstmt, i++, a.dataType, find(groups, a, found));
            }
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
         for (AttrData a : c.attributes) {
            if (a.dataType.endsWith(ARRAY_SUFFIX)) {
               AttributeValue av = find(groups, a, found);
               if (found[0]) {
                  writeArray(conn, id, a, av);
               }
            }
         }
         root = false;
      }
   }

   /** writes the attributes the definition's groups hold; the others stay */
   public static void update(Connection conn, Long id, Long classId, Map groups) throws Exception {
      boolean[] found = new boolean[1];
      for (ClassData c : getChain(conn, classId)) {
         if (c.table == null) {
            continue;
         }
         StringBuffer sets = new StringBuffer();
         List<AttrData> columns = new ArrayList<AttrData>();
         List<AttributeValue> values = new ArrayList<AttributeValue>();
         for (AttrData a : c.attributes) {
            AttributeValue av = find(groups, a, found);
            if (!found[0]) {
               continue;
            }
            if (a.dataType.endsWith(ARRAY_SUFFIX)) {
               writeArray(conn, id, a, av);
               continue;
            }
            sets.append((sets.length() == 0) ? "" : ", ").append(a.column).append(" = ?");
            columns.add(a);
            values.add(av);
         }
         if (columns.isEmpty()) {
            continue;
         }
         PreparedStatement pstmt = conn.prepareStatement("update " + c.table + " set " + sets + " where ID = ?");
         try {
            int i = 1;
            for (int j = 0; j < columns.size(); j++) {
               setValue(pstmt, i++, columns.get(j).dataType, values.get(j));
            }
            pstmt.setLong(i, id.longValue());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      }
   }

   private static void writeArray(Connection conn, Long id, AttrData a, AttributeValue av) throws Exception {
      String table = arrayTable(a.dataType);
      String elementType = a.dataType.substring(0, a.dataType.length() - ARRAY_SUFFIX.length());
      PreparedStatement pstmt = conn.prepareStatement("delete from " + table + " where OBJECTID = ? and ATTRIBUTEID = ?");
      try {
         pstmt.setLong(1, id.longValue());
         pstmt.setLong(2, a.id.longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
      if (av == null || av instanceof AttributeValueNull || av.getObject() == null) {
         return;
      }
      Object[] items = (Object[]) av.getObject();
      pstmt = conn.prepareStatement("insert into " + table + " (OBJECTID, ATTRIBUTEID, SEQUENCE, VALUE) values (?, ?, ?, ?)");
      try {
         for (int i = 0; i < items.length; i++) {
            pstmt.setLong(1, id.longValue());
            pstmt.setLong(2, a.id.longValue());
            pstmt.setInt(3, i);
            setValue(pstmt, 4, elementType, AttributeValue.newAttributeValueObject(items[i]));
            pstmt.executeUpdate();
         }
      } finally {
         pstmt.close();
      }
   }

   /** deletes the rows of the object in every table of its chain */
   public static void delete(Connection conn, Long id, Long classId) throws Exception {
      List<ClassData> chain = getChain(conn, classId);
      for (int i = chain.size() - 1; i >= 0; i--) {
         ClassData c = chain.get(i);
         if (c.table == null) {
            continue;
         }
         for (AttrData a : c.attributes) {
            if (a.dataType.endsWith(ARRAY_SUFFIX)) {
               writeArray(conn, id, a, null);
            }
         }
         PreparedStatement pstmt = conn.prepareStatement("delete from " + c.table + " where ID = ?");
         try {
            pstmt.setLong(1, id.longValue());
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      }
   }
   // ---------------------------------------------------------------------------------------------
   // searching
   // ---------------------------------------------------------------------------------------------

   /** a condition value as a parameter (references: their id) */
   private static Object toParameter(Object value) throws Exception {
      if (value instanceof AttributeValue) {
         AttributeValue av = (AttributeValue) value;
         if (av instanceof AttributeValueNull) {
            return null;
         }
         if (av.getObject() instanceof Date) {
            return new Long(av.getDateToDB(av.getDate()));
         }
         value = av.getObject();
         if (value == null) {
            return null;
         }
      }
      if (value instanceof valdator.roi.ejb.client.beans.SuperObjectClientBean) {
         return ((valdator.roi.ejb.client.beans.SuperObjectClientBean) value).getId();
      }
      if (value instanceof Boolean) {
         return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
      }
      if (value instanceof Date) {
         return new Long(((Date) value).getTime());
      }
      return value;
   }

   /** the SQL operator of a qualification: 0 =, 1 &lt;, 2 &lt;=, 3 &gt;, 4 &gt;=, 5 &lt;&gt;, 8 like, 9 not like, 10 in */
   public static String getOperator(int qualification) {
      switch (qualification) {
      case 1:
         return "<";
      case 2:
         return "<=";
      case 3:
         return ">";
      case 4:
         return ">=";
      case 5:
         return "<>";
      case 8:
         return "like";
      case 9:
         return "not like";
      case 10:
         return "in";
      default:
         return "=";
      }
   }

   /**
    * ids and class ids of the objects of the class and its subclasses matching the conditions: each
    * condition is attribute qualification value (ignoreCase for text); clauses join a condition to
    * the one before (2 or, else and); a null value leaves its condition out. Sort orders as
    * SortSpecification (0 descending, 1 descending ignoring case, 2 ascending, 3 ascending ignoring
    * case). Global objects in the trash (DELETOR set) are left out unless withDeleted. extraWhere
    * (with its parameters) is anded, naming the root table t0.
    */
   public static List<long[]> find(Connection conn, Long classId, String[] attributeNames, Object[] values,
         int[] qualifications, boolean[] ignoreCase, int[] clauses, String[] sortAttributes, int[] sortOrders,
         boolean withDeleted, String extraWhere, Object[] extraParams) throws Exception {
      String rootTable = getRootTable(conn, classId);
      Map<String, String> aliases = new HashMap<String, String>();
      aliases.put(rootTable.toUpperCase(), "t0");
      StringBuffer from = new StringBuffer(rootTable + " t0");
      StringBuffer where = new StringBuffer();
      List<Object> params = new ArrayList<Object>();
      List<Long> classIds = getSubClassIds(conn, classId);
      where.append("t0.CLASSID in (");
      for (int i = 0; i < classIds.size(); i++) {
         where.append(i == 0 ? "?" : ", ?");
         params.add(classIds.get(i));
      }
      where.append(")");
      if (!withDeleted && "GLOBALOBJECT".equalsIgnoreCase(rootTable)) {
         where.append(" and (t0.DELETOR is null or t0.DELETOR = 0)");
      }
      StringBuffer cond = new StringBuffer();
      int n = (attributeNames == null) ? 0 : attributeNames.length;
      for (int i = 0; i < n; i++) {
         Object value = (values != null && i < values.length) ? toParameter(values[i]) : null;
         if (value == null) {
            continue;
         }
         String col = column(conn, classId, attributeNames[i], aliases, from);
         int q = (qualifications != null && i < qualifications.length) ? qualifications[i] : 0;
         boolean ic = ignoreCase != null && i < ignoreCase.length && ignoreCase[i] && value instanceof String;
         if (cond.length() > 0) {
            boolean or = clauses != null && i - 1 < clauses.length && i > 0 && clauses[i - 1] == 2;
            cond.append(or ? " or " : " and ");
         }
         String op = getOperator(q);
         if (q == 10) {
            Object[] list = (value instanceof Object[]) ? (Object[]) value : value.toString().split(",");
            cond.append(col).append(" in (");
            for (int j = 0; j < list.length; j++) {
               cond.append(j == 0 ? "?" : ", ?");
               params.add(toParameter(list[j] instanceof String ? ((String) list[j]).trim() : list[j]));
            }
            cond.append(")");
         } else if (ic) {
            cond.append("lower(").append(col).append(") ").append(op).append(" lower(?)");
            params.add(value);
         } else {
            cond.append(col).append(" ").append(op).append(" ?");
            params.add(value);
         }
      }
      if (cond.length() > 0) {
         where.append(" and (").append(cond).append(")");
      }
      if (extraWhere != null) {
         where.append(" and (").append(extraWhere).append(")");
         if (extraParams != null) {
            for (Object p : extraParams) {
               params.add(p);
            }
         }
      }
      StringBuffer order = new StringBuffer();
      int m = (sortAttributes == null) ? 0 : sortAttributes.length;
      for (int i = 0; i < m; i++) {
         String col = column(conn, classId, sortAttributes[i], aliases, from);
         int so = (sortOrders != null && i < sortOrders.length) ? sortOrders[i] : 2;
         order.append(order.length() == 0 ? " order by " : ", ");
         order.append((so == 1 || so == 3) ? "lower(" + col + ")" : col);
         order.append((so == 0 || so == 1) ? " desc" : " asc");
      }
      order.append(order.length() == 0 ? " order by t0.ID" : ", t0.ID");
      List<long[]> result = new ArrayList<long[]>();
      PreparedStatement pstmt = conn.prepareStatement("select t0.ID, t0.CLASSID from " + from + " where " + where + order);
      try {
         for (int i = 0; i < params.size(); i++) {
            pstmt.setObject(i + 1, params.get(i));
         }
         ResultSet rs = pstmt.executeQuery();
         while (rs.next()) {
            result.add(new long[] {rs.getLong(1), rs.getLong(2)});
         }
         rs.close();
      } finally {
         pstmt.close();
      }
      return result;
   }

   /** the column of the attribute, joining its class's table to the query when needed */
   private static String column(Connection conn, Long classId, String attributeName, Map<String, String> aliases,
         StringBuffer from) throws Exception {
      if ("ID".equalsIgnoreCase(attributeName) || "CLASSID".equalsIgnoreCase(attributeName)) {
         return "t0." + attributeName.toUpperCase();
      }
      AttrData a = getAttribute(conn, classId, attributeName);
      if (a == null) {
         throw new Exception("Unknown attribute " + attributeName + " of class " + classId);
      }
      ClassData owner = getClass(conn, a.classId);
      String alias = aliases.get(owner.table.toUpperCase());
      if (alias == null) {
         alias = "t" + aliases.size();
         aliases.put(owner.table.toUpperCase(), alias);
         from.append(" join ").append(owner.table).append(" ").append(alias).append(" on ").append(alias)
               .append(".ID = t0.ID");
      }
      return alias + "." + a.column;
   }
}
