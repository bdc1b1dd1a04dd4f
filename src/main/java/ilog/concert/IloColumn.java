/*
 * Combines columns so that installing the combined column on one variable installs each part in
 * turn, left before right.
 */
package ilog.concert;

/**
 * A column.
 */
public abstract class IloColumn {
	
	public abstract void install(IloNumVar x) throws IloException;

    private class Link extends IloColumn {
	    Link(IloColumn c1, IloColumn c2) {
		    _left = c1;
		    _right = c2;
	    }
	    public void install(IloNumVar x) throws IloException {                                              
	        _left.install(x);
	        _right.install(x);                                                           
	    }
	    IloColumn _left, _right;
    }
    
    /**
     * Chaining a.and(b).and(c) nests links, so installing runs a, then b, then c on the same
     * variable.
     */
    public IloColumn and(IloColumn c){
    	return new Link(this,c);
    }

}
