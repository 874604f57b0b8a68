/*
 * Exercises both safe map types through a helper that removes an entry while iterating. The tests
 * show that an entry removed before it is reached is skipped, that putIfAbsent keeps the first
 * value, and that a removed key loses its previous-entry link.
 */
package arch.safemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SafeLinkedMapTest {
    /**
     * Records each key the iterator yields, and removes toRemove as soon as removeAt is visited.
     */
    private static List<Object> keysWhileRemoving(SafeLinkedMap map, Object removeAt, Object toRemove) {
        List<Object> seen = new ArrayList<>();
        for (Iterator it = map.iterator(); it.hasNext(); ) {
            Object key = ((Map.Entry) it.next()).getKey();
            seen.add(key);
            if (key.equals(removeAt)) map.remove(toRemove);
        }
        return seen;
    }

    @Test
    public void iterationSurvivesRemovalOfTheNextEntry() {
        SafeLinkedMap map = new SafeLinkedMap();
        for (String k : new String[] {"a", "b", "c"}) map.putIfAbsent(k, k.toUpperCase());
        // Removing b while standing on a sends the iterator straight from a to c.
        assertEquals(List.of("a", "c"), keysWhileRemoving(map, "a", "b"));
        assertEquals(2, map.size());
    }

    @Test
    public void hashedMapFindsPreviousEntryAndForgetsRemovedKeys() {
        HashedSafeMap map = new HashedSafeMap();
        map.putIfAbsent("a", 1);
        map.putIfAbsent("b", 2);
        assertEquals(1, map.putIfAbsent("a", 9));
        assertEquals("a", map.getPreviousEntry("b").getKey());
        // Here a was already visited before it was removed, so both keys appear but only b stays.
        assertEquals(List.of("a", "b"), keysWhileRemoving(map, "b", "a"));
        assertNull(map.getPreviousEntry("a"));
        assertEquals(1, map.size());
    }
}
