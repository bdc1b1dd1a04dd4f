package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

/**
 * Constant numeric expression. When copied, integral values become int constants and others become
 * double constants.
 */
public class CpxConstExpr implements CpxNumExpr, Serializable {
    double _cnst;

    public void needCopy(IloCopyManager.Check check)
        throws IloCopyManager.Check {
        // Always throws the given check, signalling that this expression must be copied by
        // makeCopy.
        throw check;
    }

    public
    IloCopyable makeCopy(IloCopyManager manager) throws IloException {
        // Example: 3.0 casts to 3 and compares equal, so an int constant is made; 2.5 casts to 2
        // and does not, so a double constant is made.
        int int_val = (int)getValue();
        if (int_val == getValue())
            return manager.getModeler().constant(int_val);
        else
            return manager.getModeler().constant(getValue());
        }

    CpxConstExpr(double v) { _cnst = v; }
    public double getValue() { return _cnst; }
    public Object accept(CpxExprVisitor v) throws IloException { return v.visitConst(this); }
    public String toString() { return "" + getValue(); }
}
