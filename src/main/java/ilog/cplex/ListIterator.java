/*
 * Walks a circular doubly linked list from its header link, either through the Iterator methods or
 * through the MoveNext, getCurrent and Reset cursor, which share one position field.
 */
package ilog.cplex;

import java.util.Iterator;

/** Iterator over an ilog.cplex.LinkedList. */
class ListIterator implements Iterator {
    LinkedList      _list;
    LinkedList.Link link;

    ListIterator(LinkedList list) {
        _list = list;
        link = list._link;
    }

    public boolean hasNext() { return link._next != _list._link; }

    public Object next() {
        link = link._next;
        return link._obj;
    }

    public void remove() {
        link._prev._next = link._next;
        link._next._prev = link._prev;
        // Stepping back to the previous link lets the next call to next() reach the removed link's
        // successor.
        link = link._prev;
    }

    Object getCurrent() { return link._obj; }

    boolean MoveNext() {
        if (!hasNext()) return false;
        next();
        return true;
    }

    void Reset() { link = _list._link; }
}
