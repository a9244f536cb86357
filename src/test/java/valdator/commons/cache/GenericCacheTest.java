package valdator.commons.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * GenericCache: size bound, expiry by the timer, and what the remove callback is told and may
 * keep.
 */
class GenericCacheTest
{
  /** records each callback call as "key:byTimer:bySize" */
  static class Recorder implements CacheRemoveCallback
  {
    final List<String> calls = new ArrayList<String>();
    Object keep = null;

    public synchronized boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize)
    {
      calls.add(key + ":" + byTimer + ":" + bySize);
      return !key.equals(keep);
    }
  }

  @Test
  void sizeBoundRemovesLeastRecentlyAccessedAndCallbackMayKeep()
  {
    GenericCache gc = GenericCache.getInstance("GenericCacheTest.size", 2, 60000, 60000);
    Recorder rec = new Recorder();
    gc.setCacheRemoveCallback(rec);
    gc.put("a", "A");
    gc.put("b", "B");
    gc.get("a"); // a is now more recent than b
    gc.put("c", "C");
    assertEquals(2, gc.size());
    assertFalse(gc.contains("b"));
    assertEquals("A", gc.get("a"));
    assertEquals(List.of("b:false:true"), rec.calls);

    // the callback keeps "a": the next oldest goes instead
    rec.keep = "a";
    gc.get("c");
    gc.get("a");
    gc.put("d", "D"); // order now c, a, d
    rec.calls.clear();
    gc.put("e", "E");
    assertTrue(gc.contains("a"));
    assertFalse(gc.contains("c"));

    // an explicit remove is told to the callback and removes even what it would keep
    rec.calls.clear();
    assertEquals("A", gc.remove("a"));
    assertEquals(List.of("a:false:false"), rec.calls);
    assertFalse(gc.contains("a"));
    gc.invalidateCache();
  }

  @Test
  void timerRemovesEntriesNotAccessedWithinLifeTime() throws Exception
  {
    GenericCache gc = GenericCache.getInstance("GenericCacheTest.expiry", Integer.MAX_VALUE, 50, 300);
    Recorder rec = new Recorder();
    gc.setCacheRemoveCallback(rec);
    rec.keep = "kept";
    gc.put("old", "1");
    gc.put("alive", "2");
    gc.put("kept", "3");
    gc.put("nullValue", null);
    for (int i = 0; i < 8; i++)
    {
      Thread.sleep(100);
      gc.get("alive"); // each access keeps it alive
    }
    assertFalse(gc.contains("old"));
    assertFalse(gc.contains("nullValue"));
    assertTrue(gc.contains("alive"));
    assertTrue(gc.contains("kept"), "callback returning false keeps the entry");
    assertTrue(rec.calls.contains("old:true:false"));
    gc.invalidateCache();
  }

  @Test
  void extendedKeyAndInvalidate()
  {
    GenericCache gc = GenericCache.getInstance("GenericCacheTest.ext");
    // stored under the path, the id holds the path (as RoiSmbTree and WebDAV read it)
    gc.putWithExtendedKey("42", "/a/b", "bean");
    assertEquals("bean", gc.get("/a/b"));
    assertEquals("/a/b", gc.get("42"));
    assertEquals("bean", gc.getWithExtendedKey("42"));
    assertNull(gc.getWithExtendedKey("43"));

    assertSame(gc, GenericCache.getInstance("GenericCacheTest.ext", 1, 1, 1));
    gc.invalidateCache();
    assertEquals(0, gc.size());
    GenericCache fresh = GenericCache.getInstance("GenericCacheTest.ext");
    assertNotSame(gc, fresh);
    assertFalse(fresh.contains("42"));
    fresh.invalidateCache();
  }
}
