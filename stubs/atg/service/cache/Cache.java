package atg.service.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's cache: a map that also keeps null values.
 */
public class Cache
{
  private Map mEntries = new HashMap();

  public synchronized boolean contains(Object pKey)
  {
    return mEntries.containsKey(pKey);
  }

  public synchronized Object get(Object pKey)
  {
    return mEntries.get(pKey);
  }

  public synchronized void put(Object pKey, Object pValue)
  {
    mEntries.put(pKey, pValue);
  }
}
