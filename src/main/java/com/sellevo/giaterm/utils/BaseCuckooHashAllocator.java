/*
 * Keeps the counters of a hash table with a side stash (element count, table size and stash size)
 * and leaves resizing to subclasses.
 */
package com.sellevo.giaterm.utils;

abstract class BaseCuckooHashAllocator
{

	int mapMax;
	int mapNum;
	private int hashShift;
	private int mask;
	private int threshold;
	int stashSize;
	private int stashCapacity;
	private int pushIterations;
	private float loadFactor;

	public int getNumberOfElements()
	{
		return mapNum;
	}

	public int getTableSize()
	{
		return mapMax;
	}

	public int getStashSize()
	{
		return stashSize;
	}

	/**
	 * Implementations size the table to newSize and keep mapMax in step with it.
	 */
	protected abstract void resizeAllocation(int newSize);

}
