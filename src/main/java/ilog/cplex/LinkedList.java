/*
 * Circular doubly linked list of extractables built around the sentinel _link. add inserts at the
 * end, just before the sentinel, and remove unlinks the first element that is the same object.
 * Both fields are transient, so serialization writes the count and then each element, and reading
 * rebuilds the list by calling add.
 */
package ilog.cplex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

class LinkedList implements Serializable {

    static class Link implements Serializable {

        Link _next;
        Link _prev;
        CpxExtractable _obj;

        Link(CpxExtractable obj) {
            _obj = obj;
            // A sentinel linked to itself is an empty list.
            _prev = _next = this;
        }
        
        Link(CpxExtractable obj,Link next,Link prev) {
            _obj = obj;
            _next = next;
            _prev = prev;
        }

    }

    transient Link             _link = new Link(null);
    transient int              _num  = 0;

    final boolean add(CpxExtractable obj) {
        // The new link goes between the current last element (_link._prev) and the sentinel.
        Link ln = new Link(obj,_link,_link._prev);
        ln._next._prev = ln;
        ln._prev._next = ln;
        ++_num;
        return true;
    }


    /**
     * Elements are matched by reference (==), and only the first match is removed.
     */
    final boolean remove(CpxExtractable obj) {
        ListIterator it = new ListIterator(this);
        while ( it.hasNext() ) {
            if ( it.next() == obj ) {
                it.remove();
                --_num;
                return true;
            }
        }
        return false;
    }

    final int size() { return _num; }

    final ListIterator listIterator() {return new ListIterator(this); }

    final Iterator iterator() { return new ListIterator(this); }

    private void writeObject(ObjectOutputStream o) throws IOException {
	o.writeInt(size());
	ListIterator e = listIterator();
	while (e.hasNext())
	    o.writeObject(e.next());
    }

    private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
	final int size = o.readInt();
	// Field initializers do not run during deserialization, so the sentinel must be recreated
	// here; _num starts at 0 and add counts it back up.
	_link = new Link(null);
	for (int i = 0; i < size; i++)
	    add(( CpxExtractable) o.readObject());
    }

}
