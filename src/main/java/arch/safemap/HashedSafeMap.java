package arch.safemap;

import java.util.HashMap;
import java.util.Map;

/**
 * hashMap mirrors every node, so find is a hash lookup instead of a list walk. Every insert and
 * removal must update both.
 */
public class HashedSafeMap extends SafeLinkedMap {
  private final HashMap<Object,Node> hashMap = new HashMap<Object,Node>();

  @Override
  protected Node find(Object key)
  {
    return hashMap.get(key);
  }

  public boolean contains(Object k){
    return hashMap.containsKey(k);
  }

  @Override
  public Object putIfAbsent(Object key, Object v) {
    Node node = find(key);
    if (node != null) {
      return node.value;
    }
    node = super.put(key, v);
    hashMap.put(key, node);
    return null;
  }

  @Override
  public Object remove(Object key) {
    // super.remove finds the node through the overridden find, which reads hashMap. The key
    // therefore has to be removed from hashMap only afterwards.
    Object value = super.remove(key);
    hashMap.remove(key);
    return value;
  }

  /**
    returns the entry placed before the one with the given key,
    or null if the key is not in the map
    */
  public Map.Entry getPreviousEntry(Object k){
    if (contains(k))
      return hashMap.get(k).previous;
    return null;
  }
}
