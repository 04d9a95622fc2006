/*
 * Provides an immutable map that stores entries in one array of alternating keys and values, plus
 * an optional table of key positions for lookups. m builds that table with linear probing over a
 * power-of-two size and rejects null entries and duplicate keys. n walks the same probe sequence
 * to find a value. The nested views read the same array with stride 2: c_2 for keys or values by
 * offset, a_2 for entries, and b_2 as a key set backed by c_2. Maps of zero or one entry keep no
 * table.
 */
package com.google.common.collect;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map.Entry;

/** An {@link ImmutableMap} backed by an array of alternating keys and values. */
final class y_2<K, V> extends ImmutableMap<K, V> {
  /**
   * Shared empty map: with a null table and size 0, n returns null for every key.
   */
  static final ImmutableMap<Object, Object> l =
      new y_2<Object, Object>(null, new Object[0], 0);

  /**
   * Table of key indexes into j, or null for maps with at most one entry. Empty slots hold -1.
   */
  private final transient int[] i;
  /**
   * Key at 2*i and value at 2*i+1 for entry i, because every table lookup here uses key offset 0.
   */
  final transient Object[] j;
  private final transient int k;

  private y_2(int[] hashTable, Object[] alternatingKeysAndValues, int size) {
    this.i = hashTable;
    this.j = alternatingKeysAndValues;
    this.k = size;
  }

  @SuppressWarnings("unchecked")
  static <K, V> y_2<K, V> l(int n, Object[] alternatingKeysAndValues) {
    // Zero and one entry skip table building. A single entry is still checked for nulls.
    if (n == 0) {
      return (y_2<K, V>) l;
    } else if (n == 1) {
      CollectPreconditions.checkEntryNotNull(alternatingKeysAndValues[0], alternatingKeysAndValues[1]);
      return new y_2<K, V>(null, alternatingKeysAndValues, 1);
    }
    // length >> 1 is the number of pairs the array can hold; for example, length 8 gives 4.
    k7.i_2.m(n, alternatingKeysAndValues.length >> 1);

    // Key offset 0 means keys sit at even indexes.
    int[] hashTable = m(alternatingKeysAndValues, n, ImmutableSet.chooseTableSize(n), 0);
    return new y_2<K, V>(hashTable, alternatingKeysAndValues, n);
  }

  /**
   * Builds an open-addressing table of key indexes for {@code n} entries whose keys sit at
   * {@code keyOffset} with stride {@code 2}. Returns null for a single entry.
   *
   * @throws IllegalArgumentException if two keys are equal
   */
  static int[] m(
      Object[] alternatingKeysAndValues, int n, int tableSize, int keyOffset) {
    // No table is needed for one entry; n compares that key directly instead.
    if (n == 1) {
      CollectPreconditions.checkEntryNotNull(
          alternatingKeysAndValues[keyOffset],
          alternatingKeysAndValues[keyOffset ^ 1]);
      return null;
    }
    // h & mask stands in for a modulo, which works only because tableSize is a power of two. For
    // example, size 8 gives mask 7.
    int mask = tableSize - 1;
    int[] hashTable = new int[tableSize];
    Arrays.fill(hashTable, -1);
    for (int i = 0; i < n; i++) {
      // With keyOffset 0 and i = 2, the key is at 4 and the value at 5. keyOffset ^ 1 picks the
      // other slot of the pair.
      int keyIndex = 2 * i + keyOffset;
      Object key = alternatingKeysAndValues[keyIndex];
      Object value = alternatingKeysAndValues[2 * i + (keyOffset ^ 1)];
      CollectPreconditions.checkEntryNotNull(key, value);
      // Linear probing: each collision tries the next slot, wrapping through the mask, until a
      // free slot is claimed or an equal key throws.
      for (int h = Hashing.smear(key.hashCode()); ; h++) {
        h &= mask;
        // previousKeyIndex ^ 1, used in the message, turns a key index into the index of its
        // value.
        int previousKeyIndex = hashTable[h];
        if (previousKeyIndex == -1) {
          hashTable[h] = keyIndex;
          break;
        } else if (alternatingKeysAndValues[previousKeyIndex].equals(key)) {
          throw new IllegalArgumentException(
              "Multiple entries with same key: "
                  + key
                  + "="
                  + value
                  + " and "
                  + alternatingKeysAndValues[previousKeyIndex]
                  + "="
                  + alternatingKeysAndValues[previousKeyIndex ^ 1]);
        }
      }
    }
    return hashTable;
  }

  /**
   * Looks up the value stored for {@code key}, or returns null if the key is null or absent.
   *
   * <p>The parameters must come from a map of the given {@code size}.
   */
  static Object n(
      int[] hashTable, Object[] alternatingKeysAndValues, int size, int keyOffset,
      Object key) {
    // Null keys are never stored, so they miss at once.
    if (key == null) {
      return null;
    } else if (size == 1) {
      // One-entry maps have no table, so the only key is compared directly.
      return alternatingKeysAndValues[keyOffset].equals(key) ? alternatingKeysAndValues[keyOffset ^ 1] : null;
    } else if (hashTable == null) {
      return null;
    }
    // The loop ends only at a -1 slot or a matching key, so the table needs at least one free
    // slot.
    int mask = hashTable.length - 1;
    for (int h = Hashing.smear(key.hashCode()); ; h++) {
      h &= mask;
      int keyIndex = hashTable[h];
      if (keyIndex == -1) {
        return null;
      } else if (alternatingKeysAndValues[keyIndex].equals(key)) {
        return alternatingKeysAndValues[keyIndex ^ 1];
      }
    }
  }

  @Override
  ImmutableSet<Entry<K, V>> d() {
    // Entry view over the same array from offset 0, holding k entries.
    return new a_2<K, V>(this, j, 0, k);
  }

  @SuppressWarnings("unchecked")
  @Override
  ImmutableSet<K> e() {
    // Keys are read at offset 0 with stride 2 and wrapped in b_2, so membership goes through the
    // map's lookup instead of a scan.
    ImmutableList<K> keyList = (ImmutableList<K>) new c_2(j, 0, k);
    return new b_2<K>(this, keyList);
  }

  @SuppressWarnings("unchecked")
  @Override
  ImmutableCollection<V> f() {
    // Values are the odd slots: offset 1 with stride 2.
    return (ImmutableCollection<V>) new c_2(j, 1, k);
  }

  @Override
  public V get(Object key) {
    @SuppressWarnings("unchecked")
    V value = (V) n(i, j, k, 0, key);
    return value;
  }

  @Override
  boolean h() {
    return false;
  }

  @Override
  public int size() {
    return k;
  }

  /** Keys or values of the array, read at the given offset with stride 2. */
  static final class c_2 extends ImmutableList<Object> {
    private final transient Object[] h;
    private final transient int i;
    private final transient int j;

    c_2(Object[] elements, int offset, int length) {
      this.h = elements;
      this.i = offset;
      this.j = length;
    }

    @Override
    boolean g() {
      return true;
    }

    @Override
    public Object get(int index) {
      k7.i_2.i(index, j);
      // Offset 0 gives keys and 1 gives values. For example, index 2 at offset 1 reads slot 5.
      return h[index * 2 + i];
    }

    @Override
    public int size() {
      return j;
    }
  }

  static class a_2<K, V> extends ImmutableSet<Entry<K, V>> {
    private final transient ImmutableMap<K, V> h;
    private final transient Object[] i;
    private final transient int j;
    private final transient int k;

    a_2(ImmutableMap<K, V> map, Object[] entries, int offset, int length) {
      this.h = map;
      this.i = entries;
      this.j = offset;
      this.k = length;
    }

    @Override
    int b(Object[] dst, int offset) {
      return a().b(dst, offset);
    }

    @Override public boolean contains(Object target) {
      if (target instanceof Entry) {
        Entry<?, ?> entry = (Entry<?, ?>) target;
        Object key = entry.getKey();
        Object value = entry.getValue();
        // A null value in the entry never matches, because stored values are non-null.
        return value != null
            && value.equals(h.get(key));
      }
      return false;
    }

    @Override
    boolean g() {
      return true;
    }

    @Override public l7.m_2<Entry<K, V>> iterator() {
      return a().iterator();
    }

    @SuppressWarnings("unchecked")
    @Override
    ImmutableList<Entry<K, V>> m() {
      return new ImmutableList<Entry<K, V>>() {
        @Override
        public boolean g() {
          return true;
        }

        @Override
        public int size() {
          return a_2.this.k;
        }

        @Override
        public Entry<K, V> get(int index) {
          k7.i_2.i(index, a_2.this.k);
          Object[] entries = a_2.this.i;
          int position = index * 2;
          // With j = 0 and index 3, the key is read from slot 6 and the value from slot 7.
          Object key = entries[a_2.this.j + position];
          Object value = a_2.this.i[position + (a_2.this.j ^ 1)];
          return new AbstractMap.SimpleImmutableEntry<K, V>((K) key, (V) value);
        }
      };
    }

    @Override
    public int size() {
      return k;
    }
  }

  static final class b_2<K> extends ImmutableSet<K> {
    private final transient ImmutableMap<K, ?> h;
    private final transient ImmutableList<K> i;

    b_2(ImmutableMap<K, ?> map, ImmutableList<K> keyList) {
      this.h = map;
      this.i = keyList;
    }

    @Override
    public ImmutableList<K> a() {
      return i;
    }

    @Override
    int b(Object[] dst, int offset) {
      return a().b(dst, offset);
    }

    @Override
    public boolean contains(Object target) {
      // Stored values are non-null, so a non-null get means the key is present.
      return h.get(target) != null;
    }

    @Override
    boolean g() {
      return true;
    }

    @Override
    public l7.m_2<K> iterator() {
      return a().iterator();
    }

    @Override
    public int size() {
      // Size comes from the map itself, not from the key list.
      return h.size();
    }
  }

}
