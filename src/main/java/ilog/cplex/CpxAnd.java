/*
 * Groups constraints into a conjunction whose members live in an ExternalAnd list that also serves
 * as the object's index. Every add or remove first uninstalls the conjunction from the attached
 * CplexI, edits the list, then reinstalls it, so the solver is handed the new member set as a
 * whole; with no CplexI attached, only the list changes. makeRange chains the members into one
 * expression for a range, and makeCopy rebuilds the conjunction through the copy manager's
 * modeler.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloAnd;
import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloModeler;

import java.util.Iterator;

public class CpxAnd extends CpxGC implements IloAnd {
    CplexIndex _index;

    /**
     * Keeps the member constraints; super(-1) gives this index the value -1, and the list, not the
     * number, carries the conjunction's content.
     */
    class ExternalAnd extends CplexIndex {
	private LinkedList _elements;
	ExternalAnd(){
	    super(-1);
	    _elements = new LinkedList();
	}

	int size() { return _elements.size(); }

	/**
	 * The cast to CpxExtractable runs before the list is touched, so an addable of another class
	 * fails with ClassCastException and leaves the list unchanged.
	 */
	synchronized public IloAddable add(IloAddable extractable) throws IloException {
	    _elements.add((CpxExtractable)extractable);
	    return extractable;
	}

	synchronized public IloAddable remove(IloAddable extractable) {
	    _elements.remove((CpxExtractable)extractable);
	    return extractable;
	}

	/**
	 * Wraps the list iterator and remembers the last element returned, so remove can delete it
	 * through the enclosing CpxAnd.
	 */
	private class AndIterator implements Iterator {
	    protected ListIterator _ite;
	    protected Object _object;
	    
	    public AndIterator(ListIterator iterator){
		_ite = iterator;
		_object = null;
	    }

	    public Object next(){
		_object = _ite.next();
		return _object;
	    }
	    public boolean hasNext(){
		return _ite.hasNext();
	    }
	    public Object getCurrent(){
		return _ite.getCurrent();
	    }
	    public boolean MoveNext(){
		return _ite.MoveNext();
	    }
	    public void Reset(){
		_ite.Reset();
	    }
	    // Removes the current constraint as CpxAnd.remove does
	    public void remove(){
		try {
		    // Going through CpxAnd.remove makes the conjunction be uninstalled and reinstalled
		    // around the change, just as a direct remove call would.
		    CpxAnd.this.remove((IloConstraint)_object);
		} catch (IloException e){
		    // Iterator.remove cannot declare IloException, so a failure surfaces as an unchecked
		    // IllegalStateException.
		    throw new IllegalStateException();
		}
	    }
	}

	public Iterator iterator(){
	    return new AndIterator(_elements.listIterator());
	}
    }

    public CpxAnd(CplexI cpx, String name) throws IloException {
	super(name);
	if (cpx != null)
	    setCplexI(cpx); 
	_index = new ExternalAnd();
    }

    public synchronized IloConstraint add(IloConstraint ext) throws IloException {
	CplexI cpx = getCplexI();
	// Uninstalling before the edit and reinstalling after lets the solver see the updated member
	// set rather than the one it was installed with.
	if (cpx != null) uninstallGC();
	((ExternalAnd)_index).add(ext);
	if (cpx != null) reinstallGC(cpx);
	return ext;
    }

    public synchronized IloConstraint[] add(IloConstraint[] array) throws IloException {
	CplexI cpx = getCplexI();
	if (cpx != null) uninstallGC();
	for(int i=0;i<array.length;i++) 
	    ((ExternalAnd)_index).add(array[i]);
	if (cpx != null) reinstallGC(cpx);
	return array;
    }

    /**
     * Adds array[first] through array[first+length-1]; for example first=2 and length=3 adds
     * indices 2, 3 and 4, yet the whole array is returned.
     */
    public synchronized IloConstraint[] add(IloConstraint[] array,
						int first, int length) throws IloException {
	CplexI cpx = getCplexI();
	if (cpx != null) uninstallGC();
	for (int i=first;i<first+length;i++)
	    ((ExternalAnd)_index).add(array[i]);
	if (cpx != null) reinstallGC(cpx);
	return array;
    }

    public synchronized IloConstraint remove(IloConstraint ext) throws IloException{
	CplexI cpx = getCplexI();
	if (cpx != null) uninstallGC();
	((ExternalAnd)_index).remove(ext);
	if (cpx != null) reinstallGC(cpx);
	return ext;
    }

    public synchronized IloConstraint[] remove(IloConstraint[] array) throws IloException {
	CplexI cpx = getCplexI();
	if (cpx != null) uninstallGC();
	for(int i=0;i<array.length;i++) 
	    ((ExternalAnd)_index).remove(array[i]);
	if (cpx != null) reinstallGC(cpx);
	return array;
    }

    /**
     * Removes the same slice rule as the ranged add, one element at a time, and returns the whole
     * array.
     */
    public synchronized IloConstraint[] remove(IloConstraint[] array,
						int first, int length) throws IloException {
	CplexI cpx = getCplexI();
	if (cpx != null) uninstallGC();
	for (int i=first;i<first+length;i++)
	    ((ExternalAnd)_index).remove(array[i]);
	if (cpx != null) reinstallGC(cpx);
	return array;
    }

    public Iterator iterator(){
	return ((ExternalAnd)_index).iterator();
    }

    /**
     * Chains every member, cast to CpxSubVar, into one CpxLinkedExpr while counting them; three
     * members give count 3, and no members leave expr null with count 0. The range passes
     * Double.MAX_VALUE and takes this conjunction's CplexI and _varIndex.
     */
    CpxRange makeRange(CplexI cpx) throws IloException {
	Iterator it = ((ExternalAnd)_index).iterator();
	CpxLinkedExpr expr = null;
	if ( it.hasNext() )
	    expr = new CpxLinkedExpr((CpxSubVar)it.next());
	int count = expr == null ? 0 : 1;
	for (; it.hasNext(); ) {
	    expr.add((CpxSubVar)it.next());
	    count++;
	}
	CpxRange range = new CpxRange(null,count,expr,Double.MAX_VALUE,null);
	range.setCplexI(getCplexI());
	range._varIndex = _varIndex;
	return range;
    }

    int getGCExtractedType() throws IloException {
	return 3;
    }

    /**
     * Treats every member as a CpxRange, so each one drops the variables identified by idx.
     */
    void removeVars(CplexIndex idx) throws IloException {
	for (Iterator i = this.iterator() ; i.hasNext();) {
	    CpxRange c = (CpxRange) i.next() ;  
	    c.removeVars(idx);
	}
    }


    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("IloAnd ");
	if(getName() != null)
	    buf.append(getName());
	buf.append(" {\n");
	for (Iterator i = this.iterator() ; i.hasNext();) {
	    buf.append(i.next());
	    buf.append('\n');
	}
	buf.append("\n}");
	return buf.toString();
    }

    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
	IloModeler mdl = cm.getModeler();
	int count = 0;
	// Sizing the array from the list first lets each copied member fill the next slot in iteration
	// order.
	IloConstraint[] csts = new IloConstraint[((ExternalAnd)_index).size()];
	for (Iterator i = this.iterator();i.hasNext();) {
	    csts[count++]= (IloConstraint)cm.getCopy((IloCopyable)i.next());
	}
	return mdl.and(csts);
    }

}
