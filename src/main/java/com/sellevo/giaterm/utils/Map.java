package com.sellevo.giaterm.utils;

/**
 * Cuckoo hash map: a key lives in one of its two table slots, or in a small stash past the table
 * when both stay taken after a few pushes. Null keys are not allowed.
 */
public class Map<KeyType, ValueType> extends BaseCuckooHashAllocator
{
	private static final int PUSH_ITERATIONS = 8;
	private static final int STASH_CAPACITY = 4;

	private Object[] keys = new Object[0];
	private Object[] values = new Object[0];

	public Map()
	{
		resizeAllocation(8);
	}

	public void set(KeyType key, ValueType value)
	{
		int index = find(key);
		if (index >= 0)
		{
			values[index] = value;
			return;
		}
		// Keeps the table at most half full.
		if (++mapNum * 2 > mapMax)
		{
			resizeAllocation(mapMax * 2);
		}
		insert(key, value);
	}

	@SuppressWarnings("unchecked")
	public ValueType get(KeyType key)
	{
		int index = find(key);
		return index >= 0 ? (ValueType) values[index] : null;
	}

	private int hash1(Object key)
	{
		int h = key.hashCode();
		return (h ^ (h >>> 16)) & (mapMax - 1);
	}

	private int hash2(Object key)
	{
		int h = key.hashCode() * 0x9E3779B1;
		return (h ^ (h >>> 15)) & (mapMax - 1);
	}

	private int find(Object key)
	{
		int first = hash1(key), second = hash2(key);
		if (key.equals(keys[first]))
			return first;
		if (key.equals(keys[second]))
			return second;
		for (int i = mapMax; i < mapMax + stashSize; i++)
			if (key.equals(keys[i]))
				return i;
		return -1;
	}

	private void insert(Object key, Object value)
	{
		int index = keys[hash1(key)] == null ? hash1(key) : hash2(key);
		for (int i = 0; i < PUSH_ITERATIONS; i++)
		{
			Object pushedKey = keys[index], pushedValue = values[index];
			keys[index] = key;
			values[index] = value;
			if (pushedKey == null)
				return;
			// The pushed entry moves to its other slot.
			key = pushedKey;
			value = pushedValue;
			index = index == hash1(key) ? hash2(key) : hash1(key);
		}
		if (stashSize == STASH_CAPACITY)
		{
			resizeAllocation(mapMax * 2);
			insert(key, value);
			return;
		}
		keys[mapMax + stashSize] = key;
		values[mapMax + stashSize] = value;
		stashSize++;
	}

	@Override
	protected void resizeAllocation(int newSize)
	{
		Object[] oldKeys = keys, oldValues = values;
		mapMax = MathUtils.nextPowerOfTwo(newSize);
		stashSize = 0;
		keys = new Object[mapMax + STASH_CAPACITY];
		values = new Object[mapMax + STASH_CAPACITY];
		for (int i = 0; i < oldKeys.length; i++)
			if (oldKeys[i] != null)
				insert(oldKeys[i], oldValues[i]);
	}
}
