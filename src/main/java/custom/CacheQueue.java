package custom;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** A bounded first-in first-out cache: adding to a full queue drops the oldest item. */
public class CacheQueue<T> {

	private final int capacity;
	private final LinkedList<T> items = new LinkedList<T>();

	public CacheQueue(int capacity) {
		// Must be at least 1: with 0, the first add calls removeFirst on an empty list, which
		// throws.
		this.capacity = capacity;
	}

	public synchronized void add(T item) {
		// Full: the oldest item goes first, so the size never exceeds capacity.
		if (items.size() == capacity) {
			items.removeFirst();
		}
		items.addLast(item);
	}

	// a copy, oldest first
	public synchronized List<T> getCachedList() {
		return new ArrayList<T>(items);
	}
}
