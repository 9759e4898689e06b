/*
 * Keeps allocator elements in a generic Object array for the resize, copy, clear and swap hooks of
 * BaseArrayAllocator. arrayMax is the capacity, and the first arrayLimit slots survive each
 * resize.
 */
package com.sellevo.giaterm.utils;

import java.util.Arrays;

class ObjectArrayAllocator<ElementType> extends BaseArrayAllocator {
    protected ElementType[] data;

    public ObjectArrayAllocator() {}

    public ObjectArrayAllocator(int num) {
        super(num);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean resizeAllocation(int numElements) {
        // A capacity below arrayLimit would drop copied slots. The explicit throw fails even when
        // assertions are disabled.
        if (numElements < arrayLimit) {
            throw new AssertionError();
        }

        // Returns false when capacity is unchanged and true after reallocating. The first call
        // always allocates, so an empty array has storage to copy to and from.
        if (arrayMax == numElements && data != null) {
            return false;
        }

        if (numElements < 0) {
            numElements = 0;
        }

        arrayMax = numElements;

        if (data == null || arrayLimit == 0) {
            data = (ElementType[])new Object[arrayMax];
        } else {
            ElementType[] tmp = data;

            data = (ElementType[]) new Object[arrayMax];
            System.arraycopy(tmp, 0, data, 0, arrayLimit);
        }

        return true;
    }

    @Override
    protected void copyData(int origIdx, int destIdx) {
        data[destIdx] = data[origIdx];
    }

    @Override
    protected void copyData(int origIdx, int destIdx, int length) {
        // Overlapping ranges within the same array copy correctly, as if through a temporary
        // array.
        System.arraycopy(data, origIdx, data, destIdx, length);
    }

    @Override
    protected void fillZeroedData(int start, int length) {
        if (data != null) {
            // Nulls the released slots so the array no longer holds those objects; the end index
            // is exclusive.
            Arrays.fill(data, start, start + length, null);
        }
    }

    @Override
    protected void swapData(int idx1, int idx2) {
        checkElementIndex(idx1);
        checkElementIndex(idx2);

        ElementType tmp = data[idx1];
        data[idx1] = data[idx2];
        data[idx2] = tmp;
    }

    /**
     * The runtime type is Object[], so assigning the result to a concrete array type such as
     * String[] throws ClassCastException.
     */
    public ElementType[] getAllocation() {
        return data;
    }
}
