package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * An exception thrown when a column object failed to be installed 
 * to a modeling variable.
 *  
 **/
 public class CouldNotInstallColumnException extends IloException {

    private IloColumn _col;
    private IloNumVar _var;

    /**
     * Package-private, so only code in ilog.cplex creates this exception.
     */
    CouldNotInstallColumnException(IloColumn col, IloNumVar v) {
	_col = col;
	_var = v;
   }

    /**
     * Returns the column object that failed to be installed.
     *
     * @return The Column object
     */
    public IloColumn getColumn() { return _col; }

    /**
     * Returns the modeling variable that column failed to be installed.
     *
     * @return The modeling variable.
     */
     public IloNumVar getNumVar() { return _var; }

    /**
     * Reads the class of _col, so a null column makes this method throw NullPointerException.
     */
    public String toString() {
	return "IloColumn " + _col + " of type " + _col.getClass().getName() + " failed to be installed for variable " + _var;
    }
}
