/*
 * CpxException with status -3 and a fixed message that carries the variables involved; the
 * single-variable constructor wraps its argument in a one-element array.
 */
package ilog.cplex;

import ilog.concert.IloNumVar;

public class MultipleConversionException extends CpxException {

    IloNumVar[] _vars;

    public MultipleConversionException(IloNumVar[] vars) {
        super(-3,"CPLEX Error: multiple type conversions on a variable");
        _vars = vars;
    }

    public MultipleConversionException(IloNumVar var) {
        super(-3,"CPLEX Error: multiple type conversions on a variable");
        _vars = new IloNumVar[1];
        _vars[0] = var;
    }

    public IloNumVar[] getNumVars() { return _vars; }

}
