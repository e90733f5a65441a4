package app.mapentries;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;

/**
 * Abstract [Set] implementation for [Map.entries].
 *
 * @param E type of the [Map.Entry] element in the set.
 * @param K type of the keys in the underlying [Map].
 * @param V type of the values in the underlying [Map].
 */
public abstract class MapEntrySet<E extends Map.Entry<? extends K, ? extends V>, K, V> extends AbstractMutableSet<E> {

	/**
     * Checks whether this set contains an entry equal to the specified [element].
	 **/
	public final boolean containsEntry(E element){
		return matchesEntry(element);
	}

	@Override
	public final boolean contains(Object o) {
		// Anything that is not a Map.Entry is never contained.
		if(!(o instanceof Map.Entry)) { return false;}
		// The cast is unchecked: an entry with other key or value types still reaches
		// containsEntry.
		return containsEntry((E)o);
	}

	public abstract boolean removeEntry(Map.Entry<?, ?> element);
	public abstract boolean matchesEntry(Map.Entry<? extends K, ? extends V> element);

	@Override
	public final boolean remove(Object o) {
		// Non-entries are rejected without calling removeEntry.
		if(!(o instanceof Map.Entry)) { return false;}
		return removeEntry((Map.Entry<?, ?>)o);
	}
}
