package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloIntSet;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The <code>CpxIntSet</code> class represents a CPLEX integer set.
 *
 */
public class CpxIntSet implements IloIntSet{

  /**
   * Elements are stored as boxed Integers in a HashSet: duplicates collapse and there is no order.
   */
  HashSet _elements = new HashSet();

    CpxIntSet() throws IloException{}

    /**
     * Fills min to max inclusive. With min > max the set stays empty.
     */
    CpxIntSet(int min, int max) throws IloException{
	for(int i=min;i<=max;++i)
	    add(i);
    }

    CpxIntSet(int [] v)throws IloException{
	// Duplicates in v are stored once.
	add(v);
    }

  /**
    * Adds an element with the given value in the set.
    *
    * @param element The element which must be added.
    */ 
    public void add(int element) throws IloException{
	_elements.add(new Integer(element));
    }

  /**
    * Adds elements with the given values in the set.
    *
    * @param elements The elements which must be added.
    */ 
    public void add(int[] elements)throws IloException{
	for(int i=0;i < elements.length;++i)
	    add(elements[i]);
    }

  /**
    * Removes an element with the specified value from the set.
    *
    * @param element The element which must be removed.
    */ 
    public void remove(int element) throws IloException{
	// Removing a value that is absent does nothing.
	_elements.remove(new Integer(element));
    }

  /**
    * Removes elements with the given values in the set.
    *
    * @param elements The elements which must be removed.
    */ 
    public void  remove(int[] elements) throws IloException{
	for(int i=0; i < elements.length;++i)
	    remove(elements[i]);
    }
        
  /**
    * Indicates whether the set contains an element with the
    * specified value. 
    *
    * @param element The element to be found in the set.
    * @return True if the set contains such an element, false
    * otherwise. 
    */ 
    public boolean contains(int element)throws IloException{
	return _elements.contains(new Integer(element));
    }

  /**
    * Indicates whether the set contains all the elements of the given set. 
    *
    * @param set A set of int whose elements are included in this set.
    * @return True if this set contains elements of the specified set, false
    * otherwise. 
    */ 
    public boolean contains(CpxIntSet set)throws IloException{
	// True for an empty argument set. It stops at the first element that is missing.
	Iterator it = set._elements.iterator();
	while (it.hasNext()){
	    if (!contains(((Integer)it.next()).intValue()))
		return false;
	}
	return true;
    }
        
  /**
    * Gets the number of elements in the set.
    *
    * @return The number of values in the set.
    */ 
    public int size()throws IloException{
	return _elements.size();
    }
        

  /**
    * Gets an iterator for this set.
    *
    * @return An iterator for this set.
    */ 
    public Iterator iterator() throws IloException{
	return _elements.iterator();
    }
        
  /**
    * Returns an Int array containing all of the int values of the set (no
    * particular order is assured). The resulting array will be a
    * copy, not a view, so modifying is safe and will have no effect on
    * the original set.
    *
    * @return An Int array containing all of the values of the set.
    */ 
    public int[] toArray()throws IloException{
	// The order of the array follows the HashSet's iteration order.
	int[] rc = new int[size()];
	Iterator it = _elements.iterator();
	int i=0;
	while(it.hasNext()){
	    rc[i] = ((Integer)it.next()).intValue(); 
	    i=i+1;
	}
	return rc;
    }

    /**
     * Prints, for example, "Set ( [1, 2] ) ".
     */
    public String toString(){
	StringBuffer buf = new StringBuffer();
	buf.append("Set ( ");
	buf.append(_elements);
	buf.append(" ) ");
	return buf.toString();
    }

}
