/*
 * Serves class metadata from the session's class objects. Each public entry method hands its
 * request to the inherited invoke with a generic response bean and casts what comes back. Each
 * matching *Impl method takes the request with a WebServiceSessionBean and a SessionController and
 * builds the response itself. The attribute methods flatten attributes into five parallel String
 * arrays, so index i in every array describes the same attribute. Any exception inside an *Impl
 * method goes to handleException, and the partly filled bean is returned rather than thrown.
 */
package valdator.ngos.dynawebservices.server.services.object;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.object.ClassObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.object.ClassObjectResponseBean;
import valdator.ngos.dynawebservices.client.beans.object.ObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.object.ObjectResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.common.ApplicationHashtable;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectService extends BaseItemService {

  private WebServiceSessionBean wsSessionBean = null;

  /**
   * The cast relies on invoke returning an ObjectResponseBean; the DynaGenericResponseBean passed
   * in is only the generic argument that invoke receives.
   */
  public ObjectResponseBean getAllAttributesFromClassname(ObjectRequestBean requestBean) throws DynaWebservicesException {
    return (ObjectResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
  }

  public ObjectResponseBean getEffectiveAttributesFromClassname(ObjectRequestBean requestBean) throws DynaWebservicesException {
    return (ObjectResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
  }
  
  public ClassObjectResponseBean getAllClassObjects(ClassObjectRequestBean requestBean) throws DynaWebservicesException {
    return (ClassObjectResponseBean) super.invoke(requestBean, new DynaGenericResponseBean());
  }

  /**
   * Reports the effective attributes of the named class only, without walking superclasses, so the
   * allClasses result holds just that one name.
   */
  public ObjectResponseBean getEffectiveAttributesFromClassnameImpl(ObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
      SessionController sessionController) throws DynaWebservicesException {
    ObjectResponseBean responseBean = new ObjectResponseBean();

    Vector vName = new Vector();
    Vector vDatatype = new Vector();
    Vector vDatalength = new Vector();
    Vector vDatascale = new Vector();
    Vector vClassnames = new Vector();

    Vector vAllClasses = new Vector();

    try {
      // An unknown class name or a failing lookup ends up in the catch block below, and the
      // response comes back with no attribute arrays set.
      ClassObjectClientBean classObjectClientBean = sessionController.getClassObject(requestBean.getClassname());
      String classname = classObjectClientBean.getName();
      Hashtable effectiveAttributes = classObjectClientBean.getEffectiveAttributes();
      // The attributes come from a Hashtable's keys, so their order in the result arrays follows
      // the table's iteration order, which is neither insertion order nor sorted.
      Enumeration attrEnum = effectiveAttributes.keys();
      while (attrEnum.hasMoreElements()) {
        Object key = attrEnum.nextElement();
        AttributeObjectClientBean attribute = (AttributeObjectClientBean) effectiveAttributes.get(key);
        vName.addElement(attribute.getName());
        vDatatype.addElement(attribute.getDataType());
        // Concatenating with "" turns the numeric length into text, for example 10 becomes "10",
        // so the value fits the String array built below.
        vDatalength.addElement("" + attribute.getDataLength());
        vDatascale.addElement("" + attribute.getDataScale());
        // The class name is repeated once per attribute so that the classnames array stays
        // index-aligned with the names, types, lengths and scales.
        vClassnames.addElement(classname);
      }

      vAllClasses.addElement(classname);

      int len = vName.size();
      // When the class has no attributes, no setter runs, so allClasses is also left unset even
      // though the class was found.
      if (len > 0) {
        String[] sName = new String[len];
        String[] sDatatype = new String[len];
        String[] sDatalength = new String[len];
        String[] sDatascale = new String[len];
        String[] sClassnames = new String[len];

        for (int i = 0; i < len; i++) {
          sName[i] = (String) vName.elementAt(i);
          sDatatype[i] = (String) vDatatype.elementAt(i);
          sDatalength[i] = (String) vDatalength.elementAt(i);
          sDatascale[i] = (String) vDatascale.elementAt(i);
          sClassnames[i] = (String) vClassnames.elementAt(i);
        }
        responseBean.setAttributeDatalengths(sDatalength);
        responseBean.setAttributeDatascales(sDatascale);
        responseBean.setAttributeDatatypes(sDatatype);
        responseBean.setAttributeNames(sName);
        responseBean.setAttributeClassnames(sClassnames);

        int lenC = vAllClasses.size();
        String[] allClasses = new String[lenC];
        for (int i = 0; i < lenC; i++) {
          allClasses[i] = (String) vAllClasses.elementAt(i);
        }
        responseBean.setAllClasses(allClasses);
      }

    } catch (Exception e) {
      handleException(e, responseBean);
    }

    return responseBean;
  }

  /**
   * Collects attributes from the named class and then from every superclass up to the root,
   * tagging each attribute with the class it was read from.
   */
  public ObjectResponseBean getAllAttributesFromClassnameImpl(ObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
      SessionController sessionController) throws DynaWebservicesException {
    ObjectResponseBean responseBean = new ObjectResponseBean();

    Vector vName = new Vector();
    Vector vDatatype = new Vector();
    Vector vDatalength = new Vector();
    Vector vDatascale = new Vector();
    Vector vClassnames = new Vector();

    Vector vAllClasses = new Vector();

    try {

      ClassObjectClientBean classObjectClientBean = sessionController.getClassObject(requestBean.getClassname());
      
      // The chain ends at a class whose superclass has its own id. For C extends B extends A,
      // where A's superclass is A, the loop visits C, B and A, then breaks after A.
      while (true) {
        String classname = classObjectClientBean.getName();
        // Inserting at index 0 puts ancestors first, so the C, B, A walk yields allClasses [A, B,
        // C], while attributes stay in walk order: C's, then B's, then A's.
        vAllClasses.add(0, classname);

        Hashtable effectiveAttributes = classObjectClientBean.getEffectiveAttributes();
        Enumeration attrEnum = effectiveAttributes.keys();
        while (attrEnum.hasMoreElements()) {
          Object key = attrEnum.nextElement();
          AttributeObjectClientBean attribute = (AttributeObjectClientBean) effectiveAttributes.get(key);
          vName.addElement(attribute.getName());
          vDatatype.addElement(attribute.getDataType());
          vDatalength.addElement("" + attribute.getDataLength());
          vDatascale.addElement("" + attribute.getDataScale());
          vClassnames.addElement(classname);
        }
        
        // getSuperClass is called twice per step, once for this check and again on the next line,
        // so each step looks up the superclass twice.
        if (classObjectClientBean.getId().longValue() == classObjectClientBean.getSuperClass(sessionController).getId().longValue()) break;
        classObjectClientBean = classObjectClientBean.getSuperClass(sessionController);
      }

      int len = vName.size();
      if (len > 0) {
        String[] sName = new String[len];
        String[] sDatatype = new String[len];
        String[] sDatalength = new String[len];
        String[] sDatascale = new String[len];
        String[] sClassnames = new String[len];

        for (int i = 0; i < len; i++) {
          sName[i] = (String) vName.elementAt(i);
          sDatatype[i] = (String) vDatatype.elementAt(i);
          sDatalength[i] = (String) vDatalength.elementAt(i);
          sDatascale[i] = (String) vDatascale.elementAt(i);
          sClassnames[i] = (String) vClassnames.elementAt(i);
        }
        responseBean.setAttributeDatalengths(sDatalength);
        responseBean.setAttributeDatascales(sDatascale);
        responseBean.setAttributeDatatypes(sDatatype);
        responseBean.setAttributeNames(sName);
        responseBean.setAttributeClassnames(sClassnames);

        int lenC = vAllClasses.size();
        String[] allClasses = new String[lenC];
        for (int i = 0; i < lenC; i++) {
          allClasses[i] = (String) vAllClasses.elementAt(i);
        }
        responseBean.setAllClasses(allClasses);
      }

    } catch (Exception e) {
      handleException(e, responseBean);
    }

    return responseBean;
  }
  
  /**
   * Returns the EJB JNDI name of every class object the session controller reports.
   */
  public ClassObjectResponseBean getAllClassObjectsImpl(ClassObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
      SessionController sessionController) throws DynaWebservicesException {
    ClassObjectResponseBean responseBean = new ClassObjectResponseBean();

    try {
      ApplicationHashtable  allCO = sessionController.getAllClassObjects();      
      // A null table leaves the names array unset rather than empty.
      if (allCO != null) {
        Hashtable hco = allCO.getHashtable();
        int len = hco.size();
        // The array is sized from the table before enumerating it; names appear in the Hashtable's
        // element order, which is unspecified.
        String[] allClassObjectNames = new String[len];
        Enumeration enumCO = hco.elements();
        int i=0;
        while (enumCO.hasMoreElements()) {
          ClassObjectClientBean co = (ClassObjectClientBean) enumCO.nextElement();
          allClassObjectNames[i] = co.getJndiNameEjb();
          i++;
        }
        responseBean.setAllClassObjectNames(allClassObjectNames);
      }
    } catch (Exception e) {
      handleException(e, responseBean);
    }

    return responseBean;
  }
  
}
