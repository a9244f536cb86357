/*
 * Holds compiled selectors per login user and per section, loaded from meta DB bundles, and
 * matches objects against them. get returns the user's cache from a static map and stores the
 * calling session, which changed, the init methods and the find methods then use. Callers can use
 * changed to detect a new meta DB value at a path, reset to drop a section, and an init method to
 * rebuild it; each find method returns null for a section that has not been initialised. Single
 * sections name one match, multi sections list every name with a matching selector, and hybrid
 * sections give at most one name per set.
 */
package valdator.filingassistant.v2.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.selector.Selector;
import valdator.roi.selector.SelectorSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelectorCache{

   /**
    * Keyed by login user id, so all sessions of one user share one cache instance.
    */
   private static final Map<Long,SelectorCache> caches = new ConcurrentHashMap<>();

   /**
    * Last meta DB string seen per path, compared by changed.
    */
   private final Map<String,String>                    versions;
   private final Map<String,SelectorSet<String>>       single;
   private final Map<String,Map<String,List<Selector>>> multi;
   private final Map<String,Map<String,SelectorSet<String>>> hybrid;

   /**
    * Replaced on every get, so selectors are evaluated with the session of the most recent caller
    * for this user.
    */
   private SessionController sessionController;

   private SelectorCache(){

      this.versions = new ConcurrentHashMap<>();
      this.single   = new ConcurrentHashMap<>();
      this.multi    = new ConcurrentHashMap<>();
      this.hybrid   = new ConcurrentHashMap<>();
   }

   public static SelectorCache get(final SessionController sessionController) throws ApiException{

      try{
         final Long userId = sessionController.getLoginUserId();
         SelectorCache cache = caches.get(userId);
         if(cache == null){
            cache = new SelectorCache();
            caches.put(userId, cache);
         }
         cache.sessionController = sessionController;
         return cache;
      }
      catch(final Exception e){
         throw ApiException.get(e);
      }
   }

   public boolean changed(final String path) throws ApiException{

      try{
         final String previous = versions.get(path);
         final String current = sessionController.getMetaDbInstance().getString(path);
         // The identity check covers both values being null; a path seen first with a non-null
         // value counts as changed because previous is null.
         if(previous == current || previous != null && previous.equals(current)){ return false; }
         // A vanished value is removed so that a later reappearance is reported as a change.
         if(current == null){ versions.remove(path); }
         else{ versions.put(path, current); }
         return true;
      }
      catch(final Exception e){
         throw ApiException.get(e);
      }
   }

   public void reset(final String section){

      single.remove(section);
      multi.remove(section);
      hybrid.remove(section);
   }

   /**
    * Adds to any existing set for the section, so reset is needed before reloading to drop old
    * selectors; a missing or non-array bundle leaves the section unchanged.
    */
   public void initSingle(final String section, final String path) throws ApiException{

      final PropertyArray array = load(path);
      if(array == null){ return; }

      SelectorSet<String> selSet = single.get(section);
      if(selSet == null){
         selSet = new SelectorSet<>();
         single.put(section, selSet);
      }

      for(final Property itemProp : array){

         final PropertyMap item = itemProp.getMap();
         final String  name      = item.getString("name");
         final PropertyMap selectors = item.getMap("selectors");
         // Items without a selectors map are skipped; every selector string in the map is compiled
         // and registered under the item's name.
         if(selectors == null){ continue; }

         for(final Property selector : selectors.values()){
            selSet.add(name, Selector.compile((selector.getString())));
         }
      }
   }

   public void initMulti(final String section, final String path) throws ApiException{

      final PropertyArray array = load(path);
      if(array == null){ return; }

      Map<String,List<Selector>> selMap = multi.get(section);
      if(selMap == null){
         // LinkedHashMap keeps bundle order, which is the order findMulti reports names in; a
         // repeated name replaces its earlier list.
         selMap = new LinkedHashMap<>();
         multi.put(section, selMap);
      }

      for(final Property itemProp : array){

         final PropertyMap item = itemProp.getMap();
         final String  name      = item.getString("name");
         final PropertyMap selectors = item.getMap("selectors");
         if(selectors == null){ continue; }

         final List<Selector> selList = new ArrayList<>();

         for(final Property selector : selectors.values()){
            selList.add(Selector.compile((selector.getString())));
         }
         selMap.put(name, selList);
      }
   }

   public void initHybrid(final String section, final String path) throws ApiException{

      final PropertyArray array = load(path);
      if(array == null){ return; }

      Map<String,SelectorSet<String>> selSetMap = hybrid.get(section);
      if(selSetMap == null){
         selSetMap = new LinkedHashMap<>();
         hybrid.put(section, selSetMap);
      }

      for(final Property itemProp : array){

         final PropertyMap item     = itemProp.getMap();
         String         set         = item.getString("set");
         final String   name        = item.getString("name");
         final PropertyMap selectors = item.getMap("selectors");

         if(selectors == null){ continue; }
         // Items without a set get a private set, e.g. name 'invoice' becomes set '__invoice', so
         // they are matched independently of other items.
         if(set == null || set.isEmpty()){ set = "__" + name; }

         SelectorSet<String> selectorSet = selSetMap.get(set);
         if(selectorSet == null){
            selectorSet = new SelectorSet<>();
            selSetMap.put(set, selectorSet);
         }

         for(final Property selector : selectors.values()){
            selectorSet.add(name, Selector.compile((selector.getString())));
         }
      }
   }

   public String findSingle(final String section, final BaseObject object) throws ApiException{

      final SelectorSet<String> selectorSet = single.get(section);
      if(selectorSet == null){ return null; }

      // The section's set decides on one name for the object via selecting.
      return selectorSet.selecting(sessionController, object);
   }

   public List<String> findMulti(final String section, final BaseObject object) throws ApiException{

      final Map<String,List<Selector>> selectorLists = multi.get(section);
      if(selectorLists == null){ return null; }

      final List<String> result = new ArrayList<>();
      for(final Map.Entry<String,List<Selector>> entry : selectorLists.entrySet()){
         for(final Selector selector : entry.getValue()){
            // The first selector that selects the object adds the entry's name, and the break
            // stops further checks, so each name appears at most once.
            if(selector.selects(sessionController, object)){
               result.add(entry.getKey());
               break;
            }
         }
      }

      return result;
   }

   public List<String> findHybrid(final String section, final BaseObject object) throws ApiException{

      final Map<String,SelectorSet<String>> selectorSets = hybrid.get(section);
      if(selectorSets == null){ return null; }

      final List<String> result = new ArrayList<>();
      for(final Map.Entry<String,SelectorSet<String>> entry : selectorSets.entrySet()){
         // Each set contributes at most one name; sets with no selection add nothing, so the list
         // may be empty.
         final String selecting = entry.getValue().selecting(sessionController, object);
         if(selecting != null){
            result.add(selecting);
         }
      }

      return result;
   }

   private PropertyArray load(final String path){

      final Property value = new MetaDbToProperty(sessionController).getBundle(path);
      // Returns null for a missing bundle or one that is not an array, which the init methods
      // treat as nothing to load.
      if(value instanceof PropertyArray){
         return (PropertyArray) value;
      }
      return null;
   }
}
