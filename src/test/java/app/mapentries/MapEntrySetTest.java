/*
 * Checks the contains, remove and size that MapEntrySet builds from the few hooks a subclass
 * supplies. The anonymous subclass backs every hook with one HashMap, so each assertion can be
 * checked against the map afterwards. An entry counts as present only when its key maps to an
 * equal value.
 */
package app.mapentries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.junit.Test;

public class MapEntrySetTest {
    /**
     * Copied into a HashMap because Map.of is immutable and the removals below change the map.
     */
    private final Map<String, Integer> map = new HashMap<>(Map.of("a", 1, "b", 2));

    private final MapEntrySet<Map.Entry<String, Integer>, String, Integer> entries =
            new MapEntrySet<Map.Entry<String, Integer>, String, Integer>() {
                @Override
                public boolean removeEntry(Map.Entry<?, ?> e) {
                    // Removes only when the value matches, so an entry with the right key and the
                    // wrong value leaves the map unchanged.
                    return matchesEntry((Map.Entry<String, Integer>) e) && map.remove(e.getKey()) != null;
                }

                @Override
                public boolean matchesEntry(Map.Entry<? extends String, ? extends Integer> e) {
                    return e.getValue().equals(map.get(e.getKey()));
                }

                @Override
                public boolean add(Map.Entry<String, Integer> e) {
                    // put returns the old value, or null for a new key; equals(null) is false, so
                    // adding a new key reports a change, while re-adding the same value does not.
                    return !e.getValue().equals(map.put(e.getKey(), e.getValue()));
                }

                @Override
                public int getSize() {
                    return map.size();
                }

                @Override
                public Iterator<Map.Entry<String, Integer>> iterator() {
                    return map.entrySet().iterator();
                }
            };

    @Test
    public void onlyMatchingEntriesAreContainedOrRemoved() {
        assertTrue(entries.contains(new SimpleEntry<>("a", 1)));
        assertFalse(entries.contains(new SimpleEntry<>("a", 2)));
        // A bare key is not an entry, so it is neither found nor removed.
        assertFalse(entries.contains("a"));
        assertFalse(entries.remove("a"));
        assertFalse(entries.remove(new SimpleEntry<>("b", 3)));
        // The value 2 matches, so the entry is removed, leaving size 1 and only "a".
        assertTrue(entries.remove(new SimpleEntry<>("b", 2)));
        assertEquals(1, entries.size());
        assertEquals(Map.of("a", 1), map);
    }
}
