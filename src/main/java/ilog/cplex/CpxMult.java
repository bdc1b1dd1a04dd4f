/*
 * Represents the product of two numeric expressions: it sends visitors to their product case and
 * copies both operands through the copy manager.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

/** The product of two expressions. */
public class CpxMult extends CpxBinaryExpr {
    CpxMult(CpxNumExpr l, CpxNumExpr r) { super(l, r); }

    public Object accept(CpxExprVisitor v) throws IloException { return v.visitMult(this); }

    public IloCopyable makeCopy(IloCopyManager c) throws IloException {
        return new CpxMult((CpxNumExpr)c.getCopy(_left), (CpxNumExpr)c.getCopy(_right));
    }
}
