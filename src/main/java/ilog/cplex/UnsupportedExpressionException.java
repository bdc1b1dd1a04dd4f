/*
 * CpxException with status -5 and a fixed message, holding the expression that caused it.
 */
package ilog.cplex;

import ilog.concert.IloNumExpr;

public class UnsupportedExpressionException extends CpxException {

    IloNumExpr _expr;

    public UnsupportedExpressionException(IloNumExpr expr) {
        super(-5,"CPLEX Error: Unsupported expression");
        _expr = expr;
    }

    public IloNumExpr getExpr() {return _expr;}

}
