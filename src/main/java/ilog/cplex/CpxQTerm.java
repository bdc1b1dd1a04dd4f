/*
 * Holds one quadratic term, a coefficient times the product of two variables, and passes it to a
 * visitor through the visitor's quadratic-term case.
 */
package ilog.cplex;

import ilog.concert.IloException;

import java.io.Serializable;

/** A quadratic term coefficient * var1 * var2. */
class CpxQTerm implements Serializable {
    double    _val;
    CpxNumVar _var1;
    CpxNumVar _var2;

    CpxQTerm(double val, CpxNumVar var1, CpxNumVar var2) {
        _val = val;
        _var1 = var1;
        _var2 = var2;
    }

    double getVal() throws IloException { return _val; }
    CpxNumVar getVar1() throws IloException { return _var1; }
    CpxNumVar getVar2() throws IloException { return _var2; }
    Object accept(CpxExprVisitor v) throws IloException { return v.visitQTerm(this); }
}
