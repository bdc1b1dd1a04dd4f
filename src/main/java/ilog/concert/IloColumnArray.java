/*
 * Combines equally sized column arrays so that one install call applies both to the same variable
 * array, first then second.
 */
package ilog.concert;

/**
 * An array of columns.
 */
public abstract class IloColumnArray {

    public static class SizeMismatchException extends IloException {}

	public    abstract void install(IloNumVar[] x) throws IloException;
	public    abstract int getSize();
	
    private class Link extends IloColumnArray {
	    Link(IloColumnArray c1, IloColumnArray c2) throws SizeMismatchException {
				// Sizes are compared before the link exists, so combining a size 3 array with a
				// size 4 one throws.
				if (c1.getSize() != c2.getSize()) {
						throw new SizeMismatchException();
				}		
	    	_c1=c1;
	    	_c2=c2;
	    }
	    public void install(IloNumVar[] x) throws IloException {                                              
	        _c1.install(x);
	        _c2.install(x);                                                           
	    }
	    public int getSize() {
	    	// The first part's size stands for both, relying on the match checked at construction.
	    	return _c1.getSize();
	    }
	    IloColumnArray _c1, _c2;
    }

	public IloColumnArray and(IloColumnArray c) throws SizeMismatchException {
		return new Link(this,c);		
	}
}
