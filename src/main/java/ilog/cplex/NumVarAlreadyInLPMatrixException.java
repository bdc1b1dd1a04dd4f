/*
 * Exception carrying one variable; the no-argument constructor is private, so package code must
 * supply the variable.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

public class NumVarAlreadyInLPMatrixException extends IloException {

    private IloNumVar             _var;
    private NumVarAlreadyInLPMatrixException(){}

    NumVarAlreadyInLPMatrixException(IloNumVar var){_var=var;}

    public IloNumVar getNumVar() {return _var;}

}
