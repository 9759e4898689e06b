package com.sellevo.giaterm.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;

/**
 * A simple dynamically growing array. This is not a collection in the classic sense in that it does
 * not implement {@link java.util.Collection}. It is an ordered container.
 * <p>
 * Unless stated otherwise, all methods are not thread-safe.
 * @param <ElementType> the element type */
public class Array<ElementType> implements java.lang.Iterable<ElementType> {
	/**
	 * Only the first num() slots of the backing allocation are elements. Slots after that are
	 * spare capacity.
	 */
	final ObjectArrayAllocator<ElementType> allocator;

    /**
     * Two iterators are created lazily by iterator() and handed out alternately.
     */
    private Iterator<ElementType> iterator1, iterator2;

    /** Creates an empty array. */
    @SuppressWarnings("unchecked")
	public Array() {
		allocator = new ObjectArrayAllocator<ElementType>();
	}

    /** Creates an empty array with the specified capacity.
     * @param capacity any positive number */
    @SuppressWarnings("unchecked")
	public Array(int capacity) {
		allocator = new ObjectArrayAllocator<ElementType>(capacity);
	}

    /** Creates an Array containing the elements of the given array.
     * @param array a Array */
    @SuppressWarnings("unchecked")
	public Array(Array<ElementType> array) {
		this();
		allocator.addSlots(array.num());
		// Copies element references, so both Arrays share the same element objects.
		System.arraycopy(array.allocator.getAllocation(), 0, allocator.getAllocation(), 0, array.num());
	}

    /** @return the number of elements in this container. */
    public int num() {
		return allocator.getNumberOfElements();
	}

    /** @return the i-th element in this container.*/
    public ElementType get(int index) {
		allocator.checkElementIndex(index);
		return allocator.getAllocation()[index];
	}

    /** Adds to filtereds the elements for which the predicate is true. */
    public void get(Array<ElementType> filtereds, Predicate<ElementType> predicate) {
    	// Appends matches to filtereds without clearing it first.
    	int num = num();
    	for (int i = 0; i < num; i++) {
    		ElementType item = allocator.getAllocation()[i];
    		if (predicate.eval(item))
    			filtereds.add(item);
    	}
    }

    /** Replaces the i-th element in this container with a new value.*/
    public void set(int index, ElementType value) {
		allocator.checkElementIndex(index);
		allocator.getAllocation()[index] = value;
	}

    /** @return the last element*/
    public ElementType peek() {
		int index = num();
		if (index <= 0) throw new NoSuchElementException();
		return allocator.getAllocation()[index - 1];
	}

    /** @return and removes the last element*/
    public ElementType pop() {
		int index = num();
		if (index <= 0) throw new NoSuchElementException();
		ElementType item = allocator.getAllocation()[index - 1];
		allocator.remove(index - 1, 1);
		return item;
	}

    /** @return the last element minus count positions*/
    public ElementType last(int count) {
		// last(0) is the last element. For example, with num() = 5, last(1) reads index 3. The
		// computed index is checked before the read.
		int index = num() - count - 1;
		allocator.checkElementIndex(index);
		return allocator.getAllocation()[index];
	}

    /** Alias for last(0);*/
    public ElementType last() {
		return last(0);
	}

	public int findItemIndex(ElementType item) {
    	int num = num();
    	for (int i = 0; i < num; i++)
    		if (allocator.getAllocation()[i] == item)
    			return i;
    	return -1;
	}

	/**
	 * An element matches when comparable.compareTo(element) returns 0.
	 */
	public int findItemIndex(Comparable<ElementType> comparable) {
    	int num = num();
    	for (int i = 0; i < num; i++)
    		if (comparable.compareTo(allocator.getAllocation()[i]) == 0)
    			return i;
    	return -1;
	}

	public int findItemIndex(Predicate<ElementType> predicate) {
    	int num = num();
    	for (int i = 0; i < num; i++)
    		if (predicate.eval(allocator.getAllocation()[i]))
    			return i;
    	return -1;
	}

	public boolean containsItem(ElementType item) {
		return findItemIndex(item) != -1;
	}

	public boolean containsItem(Comparable<ElementType> comparable) {
		return findItemIndex(comparable) != -1;
	}

	public boolean containsItem(Predicate<ElementType> predicate) {
		return findItemIndex(predicate) != -1;
	}

    /** Adds the given object to the end of this container.
     * @return The index of the inserted element*/
    public int add(ElementType item) {
    	int index = num();
    	allocator.addSlots(1);
		allocator.getAllocation()[index] = item;
		return index;
	}

    /** Adds the given object to the end of this container, if the same instance is not already present (uses ==)
     * @return The index of the inserted element or the index of the previously present element if duplicate*/
    public int addUnique(ElementType item) {
    	int index = findItemIndex(item);
    	if (index != -1) return index;
    	return add(item);
	}

    /** Adds the given object to the end of this container, if no equal element is present (uses equals)
     * @return The index of the inserted element or the index of the previously present element if duplicate*/
    public int addNonEqual(ElementType item) {
    	int index = findItemIndex(new Predicate.EqualsPredicate<ElementType>(item));
    	if (index != -1) return index;
    	return add(item);
	}

    /** Adds the given objects to the end of this container. */
    public void add (ElementType[] objects, int offset, int length) {
		int index = num();
		allocator.addSlots(length);
		// length slots are added before the copy, so offset + length must lie within objects.
		System.arraycopy(objects, offset, allocator.getAllocation(), index, length);
	}

    public void add(Array<ElementType> array, int offset, int length) {
    	// Reads the other Array's backing allocation directly, so offset + length should stay
    	// within array.num().
    	add(array.allocator.getAllocation(), offset, length);
    }

    /** Do not forget to set the values of these new slots! */
    public void addSlots(int additionalSize) {
		allocator.addSlots(additionalSize);
	}

    public void addAll (ElementType[] objects) {
		add(objects, 0, objects.length);
	}

    public void addAll (Array<ElementType> array) {
		add(array.allocator.getAllocation(), 0, array.num());
	}

    /** Inserts the given object at the given index. */
    public void insert(int index, ElementType item) {
		allocator.insertSlot(index);
		allocator.getAllocation()[index] = item;
	}

    /** Inserts the given objects into this container starting at the specified index. This
     * shifts the element at the index and any element after it to make room for the new items. */
    public void insert(ElementType[] objects, int index) {
		allocator.insertSlots(index, objects.length);
		System.arraycopy(objects, 0, allocator.getAllocation(), index, objects.length);
	}

    /** Inserts the given objects into this container starting at the specified index. This
     * shifts the element at the index and any element after it to make room for the new items. */
    public void insert(ElementType[] objects, int srcIndex, int length, int index) {
		allocator.insertSlots(index, length);
		System.arraycopy(objects, srcIndex, allocator.getAllocation(), index, length);
	}

    /** Inserts the given objects into this container starting at the specified index. This
     * shifts the element at the index and any element after it to make room for the new items. */
    public void insert(Array<ElementType> array, int index) {
		// Only the first num() slots of the allocation are elements.
		insert(array.allocator.getAllocation(), 0, array.num(), index);
	}

    /** Inserts the given objects into this container starting at the specified index. This
     * shifts the element at the index and any element after it to make room for the new items. */
    public void insert(Array<ElementType> array, int srcIndex, int length, int index) {
		insert(array.allocator.getAllocation(), srcIndex, length, index);
	}

    /** Removes all instances of the specified value in the container.
     * @param item the item to remove from this container.
     * @return true if any element was removed. */
    public boolean remove(ElementType item) {
    	int num = num();
    	// num() is re-read on every pass, and i-- re-checks the element that shifted into slot i.
    	// For [a, a], removing a clears index 0 twice.
    	for (int i = 0; i < num(); i++)
    		if (allocator.getAllocation()[i] == item)
    			allocator.remove(i--, 1);
    	// Compares the size before and after, so true means at least one element was removed.
    	return num != num();
	}

    /** Removes the element at the given index.
     * @param index the index of the element to remove. */
    public void removeAt(int index) {
		allocator.remove(index);
	}

    public void removeAll(Comparable<ElementType> comparable) {
    	// Uses its own Iterator, so the two shared iterators returned by iterator() are left
    	// untouched.
    	Iterator<ElementType> it = new Iterator<ElementType>(this);
    	while (it.hasNext()) {
    		ElementType item = it.next();
			if (comparable.compareTo(item) == 0)
				it.remove();
		}
	}

    public void removeAll(Predicate<ElementType> predicate) {
    	Iterator<ElementType> it = new Iterator<ElementType>(this);
    	while (it.hasNext()) {
    		ElementType item = it.next();
			if (predicate.eval(item))
				it.remove();
		}
	}

    /** Reduces the size of the backing array to fit the current {@link #num()}. */
    public void removeSlack() {
		allocator.removeSlack();
	}


	public boolean isEmpty() {
    	return num() == 0;
    }

	/** Removes all elements from this container. */
    public void empty() {
		allocator.empty();
	}

    /** Reverses the order of this container. */
    public void reverse() {
    	// For an odd count the middle element stays put. For 5 elements, 0 swaps with 4 and 1
    	// swaps with 3.
    	int mid = num() / 2;
		for (int i = 0; i < mid; i++) {
            allocator.swapData(i, num() - i - 1);
		}
	}

    /** Randomizes the order of this container. */
    public void shuffle() {
		for (int i = num() - 1; i >= 0; i--) {
			int ii = MathUtils.rnd(i);
            allocator.swapData(i, ii);
		}
	}

    /** Sorts this container. The container must not be modified while it is being sorted. Uses Arrays#sort(Object[], Comparator),
     * which is a modified merge sort that provides likely-best performance for a variety of object arrangements, especially
     * partially sorted arrays. */
    public <C extends Comparator> void sort(C comparator) {
		// Sorts only the first num() slots, so spare slots are never passed to the comparator.
		Arrays.sort(allocator.getAllocation(), 0, num(), comparator);
	}

    /** Changes the order in a subarray of this array. The container must not be modified while it is being sorted. */
    public <C extends Comparator> void sort(int start, int end, C comparator) {
		Arrays.sort(allocator.getAllocation(), start, end, comparator);
	}

    /** Returns a new string with this array's contents, enclosed in square brackets and delimited by ", ". Each Element is
     * converted to a String by calling {@link StringBuilder#append(Object)}. */
    @Override
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("[");
    	if (num() > 0) {
			int last = num() - 1;
			for (int i = 0; i < last; i++) {
                builder.append(allocator.getAllocation()[i]);
				builder.append(", ");
			}
            builder.append(allocator.getAllocation()[last]);
    	}
    	builder.append("]");
		return builder.toString();
    }

    /** Returns an iterator for the items in the container. Remove is supported. Two iterator instances are reused
     * alternately, so iteration cannot be nested more than one level deep. Use the {@link Iterator} constructor for
     * nested or multithreaded iteration. */
    @Override
    public java.util.Iterator<ElementType> iterator() {
		if (iterator1 == null) {
            iterator1 = new Iterator<ElementType>(this);
            iterator2 = new Iterator<ElementType>(this);
		}
		// Each call marks the returned iterator in use and the other not in use. After a nested
		// iterator() call, next() on the outer loop's iterator throws.
		if (!iterator1.inUse) {
			iterator1.index = 0;
			iterator1.inUse = true;
			iterator2.inUse = false;
			return iterator1;
		}
		iterator2.index = 0;
		iterator2.inUse = true;
		iterator1.inUse = false;
		return iterator2;
	}

	public static class Iterable<ElementType> implements java.lang.Iterable<ElementType> {
		private Iterator<ElementType> iterator;

		public Iterable(Array<ElementType> array) {
			iterator = new Iterator<ElementType>(array);
		}

		@Override
		public Iterator<ElementType> iterator() {
			// The same Iterator instance is reset and returned on every call. It keeps inUse =
			// true from its constructor.
			iterator.reset();
			return iterator;
		}
	}

    public static class Iterator<ElementType> implements java.util.Iterator<ElementType> {
        private Array<ElementType> array;
        int index;
        boolean inUse;

        public Iterator(Array<ElementType> array) {
            this.array = array;
            index = 0;
            // Starts in use, so standalone iterators never trip the nesting check in next().
            this.inUse = true;
        }

        public int getIndex() {
            return index;
        }

        public void reset() {
            index = 0;
        }

        @Override
        public boolean hasNext() {
            return index < array.num();
        }

        @Override
        public ElementType next() {
        	if (index >= array.num())
        		throw new NoSuchElementException(String.valueOf(index));
        	if (!inUse) throw new RuntimeException("#iterator() cannot be used nested.");
            // Reads at index and then advances it, so index always points to the next element to
            // return.
            return array.allocator.getAllocation()[index++];
        }

        @Override
        public void remove() {
            // Must follow a next(). Stepping index back makes the following next() return the
            // element that shifted into the removed slot.
            array.allocator.remove(--index, 1);
        }
    }
}
