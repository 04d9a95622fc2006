/*
 * Provides an immutable set that keeps its elements in insertion order in one array and a separate
 * hash table for membership tests. contains probes the table linearly from the element's smeared
 * hash until it finds an equal element or an empty slot. Iteration, copying and the list view all
 * read the first l elements of the element array.
 */
package com.google.common.collect;

/** An {@link ImmutableSet} backed by an element array and an open-addressing hash table. */
final class z_2<E> extends ImmutableSet<E> {

  /**
   * Empty set: its null table makes contains false for every input.
   */
  static final z_2<Object> m =
      new z_2<>(new Object[0], 0, null, 0, 0);

  final transient Object[] h;
  final transient Object[] i;
  private final transient int j;
  private final transient int k;
  private final transient int l;

  /**
   * The arguments come in a different order from the field assignments: hashCode goes to k and
   * mask goes to j.
   */
  z_2(
      Object[] elements,
      int hashCode,
      Object[] table,
      int mask,
      int size) {
    this.h = elements;
    this.i = table;
    this.j = mask;
    this.k = hashCode;
    this.l = size;
  }

  @Override
  int b(Object[] dst, int offset) {
    // Copies the l elements into dst and returns the index just past them; for example, offset 3
    // with 4 elements returns 7.
    System.arraycopy(h, 0, dst, offset, l);
    return offset + l;
  }

  @Override
  public boolean contains(Object target) {
    Object[] table = this.i;
    if (target == null || table == null) {
      return false;
    }
    // The probe ends only at a null slot or an equal element, so the table must keep an empty
    // slot.
    for (int index = Hashing.smearedHash(target); ; index++) {
      index &= j;
      Object candidate = table[index];
      if (candidate == null) {
        return false;
      } else if (candidate.equals(target)) {
        return true;
      }
    }
  }

  @Override
  boolean g() {
    return false;
  }

  @Override
  public l7.m_2<E> iterator() {
    return a().iterator();
  }

  @Override
  public int size() {
    return l;
  }

  @Override
  public int hashCode() {
    // Returns the hash code fixed at construction without recomputing it.
    return k;
  }

  @Override
  ImmutableList<E> m() {
    return ImmutableList.asImmutableList(h, l);
  }

  @Override
  boolean n() {
    return true;
  }

  @Override
  Object[] d() {
    return h;
  }

  @Override
  int f() {
    return 0;
  }

  @Override
  int e() {
    return l;
  }
}
