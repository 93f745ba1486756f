/*
 * Read-only list view: AbstractList makes every mutator throw, while get and size forward to the
 * wrapped list, so later changes to that list stay visible.
 */
package com.zenvolor.util.collections.unmodifiable;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list; every change throws UnsupportedOperationException.
 */
public class UnmodifiableList<E> extends AbstractList<E> {

    private final List<E> list;

    public UnmodifiableList(List<E> list) {
        this.list = list;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
