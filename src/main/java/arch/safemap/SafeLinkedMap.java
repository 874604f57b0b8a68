/*
 * Keeps key/value entries in insertion order as a doubly linked list of Node objects, found by a
 * linear scan from head that subclasses may replace through find. Every iterator handed out is
 * recorded in a WeakHashMap, and remove notifies each one before unlinking a node, so an iteration
 * in progress can step past it; iterators no longer referenced elsewhere drop out of that map. put
 * appends without a duplicate check, so putIfAbsent is the path that keeps keys unique. equals and
 * hashCode walk entries through iterator(), so comparing or hashing also registers iterators.
 */
package arch.safemap;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class SafeLinkedMap implements Iterable {
  /**
   * Null exactly when tail is null; remove keeps both ends in step when it unlinks the first or
   * last node.
   */
  Node head;

  private Node tail;
  // Live iterators, notified on removal so they can step past the removed node.
  private final WeakHashMap iterators = new WeakHashMap();
  /**
   * Raised by every put and lowered only when remove finds the key, so removing an absent key
   * leaves it unchanged.
   */
  private int count = 0;

  public Entry eldest() {
    return head;
  }

  /**
   * Returns the first node from head whose key equals the argument, or null after reaching the
   * end; cost grows with list length.
   */
  protected Node find(Object key) {
    Node node = head;
    while (node != null && !node.key.equals(key)) {
      node = node.next;
    }

    return node;
  }

  /**
   * The cursor follows live links from head, so entries appended after the iterator was made are
   * still reached.
   */
  public IteratorWithAdditions iteratorWithAdditions() {
    IteratorWithAdditions iterator = new IteratorWithAdditions();
    iterators.put(iterator, false);
    return iterator;
  }

  public Entry newest() {
    return tail;
  }

  /**
   * Walks from the current tail back to the current head; those bounds are fixed now, so entries
   * put later are not visited.
   */
  public Iterator descendingIterator() {
    DescendingIterator iterator = new DescendingIterator(tail, head);
    iterators.put(iterator, false);
    return iterator;
  }

  /**
   * Appends a new node even if the key already exists, and returns it so HashedSafeMap.putIfAbsent
   * can index it.
   */
  Node put(Object key, Object v) {
    Node node = new Node(key, v);
    count++;
    if (tail == null) {
      head = node;
      tail = node;
      return node;
    }

    tail.next = node;
    node.previous = tail;
    tail = node;
    return node;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SafeLinkedMap)) {
      return false;
    }
    SafeLinkedMap map = (SafeLinkedMap) obj;
    if (size() != map.size()) {
      return false;
    }
    Iterator<Entry> iterator1 = iterator();
    Iterator iterator2 = map.iterator();
    while (iterator1.hasNext() && iterator2.hasNext()) {
      Entry next1 = iterator1.next();
      Object next2 = iterator2.next();
      if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
        return false;
      }
    }
    return !iterator1.hasNext() && !iterator2.hasNext();
  }

  public Object putIfAbsent(Object key, Object v) {
    Node node = find(key);
    if (node != null) {
      return node.value;
    }
    put(key, v);
    return null;
  }

  /**
   * Returns the removed value, or null when the key is absent, leaving count and links untouched.
   */
  public Object remove(Object key) {
    Node toRemove = find(key);
    if (toRemove == null) {
      return null;
    }
    count--;
    // Listeners run before unlinking because they read the removed node's previous and next links
    // to reposition themselves; those links are cleared below.
    if (!iterators.isEmpty()) {
      for (Iterator iter = iterators.keySet().iterator(); iter.hasNext(); ) {
        RemovalListener listener = (RemovalListener) iter.next();
        listener.onNodeRemoved(toRemove);
      }
    }

    if (toRemove.previous != null) {
      toRemove.previous.next = toRemove.next;
    } else {
      head = toRemove.next;
    }

    if (toRemove.next != null) {
      toRemove.next.previous = toRemove.previous;
    } else {
      tail = toRemove.previous;
    }
    // Clearing the links stops a caller still holding the removed node from reaching live nodes
    // through it.
    toRemove.next = null;
    toRemove.previous = null;
    return toRemove.value;
  }

  @Override
  public int hashCode() {
    int h = 0;
    for (Iterator<Entry> i = iterator(); i.hasNext();) {
      h += i.next().hashCode();
    }
    return h;
  }

  @Override
  public Iterator iterator() {
    AscendingIterator iterator = new AscendingIterator(head, tail);
    iterators.put(iterator, false);
    return iterator;
  }

  public int size() {
    return count;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    for (Iterator iterator = iterator(); iterator.hasNext();) {
      builder.append(iterator.next().toString());
      if (iterator.hasNext()) {
        builder.append(", ");
      }
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * Callback that remove invokes on each registered iterator with the node about to be unlinked.
   */
  public abstract static class RemovalListener {
    abstract void onNodeRemoved(Node n);
  }

  /**
   * cursor is the node last returned; beforeFirst means the next call starts from head instead of
   * following cursor.next.
   */
  public class IteratorWithAdditions extends RemovalListener implements Iterator {
    private Node cursor;
    private boolean beforeFirst = true;

    IteratorWithAdditions() {
    }

    @Override
    void onNodeRemoved(Node node) {
      // With A,B,C and cursor on B, removing B moves cursor to A, so next gives C. If the removed
      // node was first, beforeFirst is set so next reads the new head.
      if (node == cursor) {
        cursor = cursor.previous;
        beforeFirst = cursor == null;
      }
    }

    @Override
    public Entry next() {
      if (beforeFirst) {
        beforeFirst = false;
        cursor = head;
      } else {
        // Past the end this keeps returning null instead of throwing.
        cursor = cursor != null ? cursor.next : null;
      }
      return cursor;
    }

    @Override
    public boolean hasNext() {
      if (beforeFirst) {
        return head != null;
      }
      return cursor != null && cursor.next != null;
    }
  }

  /**
   * next and previous are swapped, so successor moves toward head and predecessor toward tail.
   */
  private static class DescendingIterator extends NodeIterator {
    DescendingIterator(Node start, Node expectedEnd) {
      super(start, expectedEnd);
    }

    @Override
    Node predecessor(Node node) {
      return node.next;
    }

    @Override
    Node successor(Node node) {
      return node.previous;
    }
  }

  /**
   * current is the node next() returns and end is the last node in range; both are captured at
   * creation, so the range never grows.
   */
  private abstract static class NodeIterator extends RemovalListener implements Iterator {
    Node end;
    Node current;

    NodeIterator(Node start, Node end) {
      this.end = end;
      this.current = start;
    }

    @Override
    public boolean hasNext() {
      return current != null;
    }

    private Node advance() {
      // Stops once the last node in range has been returned, or when a removal emptied the range
      // by nulling end.
      if (current == end || end == null) {
        return null;
      }
      return successor(current);
    }

    @Override
    public void onNodeRemoved(Node node) {
      // For A,B,C walked ascending: removing current B moves current to C; removing end C pulls
      // end back to B; removing a node that is both current and end ends the iteration.
      if (end == node && node == current) {
        end = null;
        current = null;
      } else if (end == node) {
        end = predecessor(end);
      } else if (current == node) {
        current = advance();
      }
    }

    @Override
    public Entry next() {
      Node result = current;
      current = advance();
      return result;
    }

    abstract Node predecessor(Node node);

    abstract Node successor(Node node);
  }

  static class AscendingIterator extends NodeIterator {
    AscendingIterator(Node start, Node expectedEnd) {
      super(start, expectedEnd);
    }

    @Override
    Node successor(Node node) {
      return node.next;
    }

    @Override
    Node predecessor(Node node) {
      return node.previous;
    }
  }

  /**
   * Key and value are final and setValue always throws; only next and previous are rewired by the
   * owning map.
   */
  static class Node implements Entry {
    final Object key;
    final Object value;
    Node next;
    Node previous;

    Node(Object key, Object value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof Node)) {
        return false;
      }
      Node entry = (Node) obj;
      // Paired with the XOR hash, this follows the Map.Entry formula for non-null keys and values.
      return key.equals(entry.key)
          && value.equals(entry.value);
    }

    @Override
    public Object getKey() {
      return key;
    }

    @Override
    public Object getValue() {
      return value;
    }

    @Override
    public int hashCode() {
      return key.hashCode() ^ value.hashCode();
    }

    @Override
    public Object setValue(Object newValue) {
      throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
      return key + "=" + value;
    }
  }
}
