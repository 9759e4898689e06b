package com.sellevo.giaterm.utils;

/**
 * Tracks how many slots are in use (arrayLimit) inside a larger allocation (arrayMax). Subclasses
 * own the storage and supply the resize, copy and zero-fill primitives.
 */
public abstract class BaseArrayAllocator
{

    protected int arrayMax;
    protected int arrayLimit;
    /**
     * When false, single-slot inserts and removes swap with the last slot instead of shifting the
     * whole tail.
     */
    protected boolean shouldPreserveOrder;

    protected static final int MIN_SIZE = 0;
    private static final int OVERSLACK = 16;

    /*
     * Shrinks the allocation to exactly numElements when fewer than 75% of the
     * allocated slots are in use and either more than 64 slots are unused or no
     * elements are left. Otherwise the current allocation size is kept.
     **/
    private int newSizeOnShrink(int numElements, int numAllocatedElements)
    {
        // remove() always calls this after the count has dropped, so the count is strictly below
        // the allocation.
        if (numElements >= numAllocatedElements)
        {
            throw new AssertionError();
        }
        int newSize = numAllocatedElements;

        int slackSize = numAllocatedElements - numElements;
        // Example: 100 of 200 slots in use gives 400 < 600, and the slack of 100 exceeds 64, so
        // the allocation shrinks to 100. With 150 of 180, 600 < 540 is false and 180 is kept.
        boolean largeSlack = numElements*4 < numAllocatedElements*3;
        boolean badSlack = slackSize > 64 || numElements == 0;

        if (largeSlack && badSlack)
        {
            newSize = numElements;
        }
        return newSize;
    }
    /*
     * Grows the allocation to numElements plus 3/8 of numElements plus OVERSLACK,
     * clamped to Integer.MAX_VALUE on overflow.
     */
    private int newSizeOnGrow(int numElements, int numAllocatedElements)
    {
        if (numElements <= numAllocatedElements || numElements <= 0)
        {
            throw new AssertionError();
        }
        // Example: growing to 100 elements gives a slack of 100*3/8 + 16 = 53, so the new size is
        // 153.
        int slack = numElements*3/8 + OVERSLACK;
        int newSize = numElements + slack;
        // Signed overflow wraps the sum below numElements.
        if (numElements > newSize)
        {
            // Overflow!
            newSize = Integer.MAX_VALUE;
        }
        return newSize;
    }
    protected BaseArrayAllocator()
    {
        this(MIN_SIZE);
    }
    protected BaseArrayAllocator(int num)
    {
        // The count starts at zero before the first allocation. A negative requested size is
        // raised to MIN_SIZE.
        arrayLimit = MIN_SIZE;
        shouldPreserveOrder = true;

        resizeAllocation(num >= MIN_SIZE ? num : MIN_SIZE);
    }

    private String outOfBoundsMsg(int index)
    {
        return "Index: " + index + ", Size: " + arrayLimit;
    }

    public void checkElementIndex(int index)
    {
        Checks.inRange(0, arrayLimit, index);
    }

    public void checkAllocableIndex(int index)
    {
        // The bound is one higher than in checkElementIndex, so the position just past the last
        // element is also accepted.
        Checks.inRange(0, arrayLimit + 1, index);
    }
    public int getNumberOfElements()
    {
        return arrayLimit;
    }
    public int getAllocationSize()
    {
        return arrayMax;
    }
    /**
     * Grows to exactly the requested capacity with no slack, and never shrinks.
     */
    public void ensureCapacity(int capacity)
    {
        if (arrayMax < capacity)
        {
            resizeAllocation(capacity);
        }
    }
    /**
     * Opens count zeroed slots at index by shifting the elements at or after index up.
     */
    public void insertSlots(int index, int count)
    {
        // Inserting at the end is the same as appending.
        if (index == arrayLimit)
        {
            addSlots(count);
            return;
        }
        checkAllocableIndex(index);

        // Grow the allocation if the new elements don't fit.
        if (arrayLimit + count > arrayMax)
        {
            resizeAllocation(newSizeOnGrow(arrayLimit + count, arrayMax));
        }
        // e is the element count after the insertion.
        final int e = arrayLimit += count;
        // If inserting just a single slot and the order of the elements doesn't matter,
        // then just move the element at the insert position to the new last slot.
        if (count == 1 && !shouldPreserveOrder)
        {
            // The old element at index moves to the new last slot, so only index needs zeroing.
            copyData(index, e - 1);
        }
        else
        {
            // Example: with 10 elements, inserting 3 at 4 makes e 13 and copies 6 elements from 4
            // to 7.
            copyData(index, index + count, e - count - index);
        }
        // Clear out (zero out) the new data.
        fillZeroedData(index, count);
    }
    public void insertSlot(int index)
    {
        // If inserting into the last position, we can take a minor shortcut
        // if we call 'addSlots' instead.
        if (index ==arrayLimit)
        {
            addSlots(1);
            return;
        }
        insertSlots(index, 1);
    }
    public void addSlots(int count)
    {
        if (count <= 0)
            return;
        // Grow the allocation if the new elements don't fit.
        if (arrayLimit + count > arrayMax)
        {
            resizeAllocation(newSizeOnGrow(arrayLimit + count, arrayMax));
        }
        // The appended slots are not zeroed here.
        arrayLimit += count;
    }
    public void removeSlack()
    {
        if (arrayMax != arrayLimit)
        {
            resizeAllocation(arrayLimit);
        }
    }
    /**
     * Drops every element and sizes the allocation to exactly slack slots. If it is already that
     * size, the old slots are zeroed in place.
     */
    public void empty(int slack)
    {
        if (slack < 0)
        {
            throw new IllegalArgumentException("slack:<0");
        }
        // The old count is saved because arrayLimit is cleared before the zero fill.
        final int oldNum = arrayLimit;
        arrayLimit = 0;
        if (arrayMax != slack)
        {
            resizeAllocation(slack);
        }
        else
        {
            fillZeroedData(0, oldNum);
        }
    }
    public void empty()
    {
        empty(0);
    }
    public void remove(int index, int count)
    {
        if (count <= 0)
            return;
        checkElementIndex(index);
        // The end of the range may equal arrayLimit.
        checkAllocableIndex(index + count);
        // If removing just a single slot and the order of the elements doesn't matter,
        // then we can be a little faster by copying the data from the last slot
        // to the destination index.
        if (count == 1 && !shouldPreserveOrder)
        {
            // When the last element is removed, no copy is needed. Otherwise the last element
            // fills the hole.
            if (index != --arrayLimit)
            {
                copyData(arrayLimit, index);
            }
        }
        else
        {
            final int pos = index + count;
            // Example: with 10 elements, removing 3 at 2 copies 5 elements from 5 to 2, leaving 7.
            copyData(pos, index, (arrayLimit -= count) - index);
        }
        // The current size is passed back unchanged unless the shrink rule applies.
        resizeAllocation(newSizeOnShrink(arrayLimit, arrayMax));
        // Zeroes the vacated tail, clamped to the allocation. After a shrink to exactly
        // arrayLimit, amt is 0.
        final int i = arrayLimit, amt = (i + count < arrayMax) ? count : arrayMax - i;
        fillZeroedData(i, amt);
    }
    public void remove(int index)
    {
        remove(index, 1);
    }
    protected abstract boolean resizeAllocation(int newSize);
    protected abstract void fillZeroedData(int index, int length);
    protected abstract void copyData(int srcPos, int destPos);
    protected abstract void copyData(int srcPos, int destPos, int length);
    protected abstract void swapData(int a, int b);

}
