/*
 * Represents the negation of one expression, for visitors, copying and printing.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

/** The negation of an expression. */
public class CpxNegative extends CpxUnaryExpr {
    CpxNegative(CpxNumExpr arg) { super(arg); }

    public Object accept(CpxExprVisitor v) throws IloException { return v.visitNegative(this); }

    public IloCopyable makeCopy(IloCopyManager c) throws IloException {
        return new CpxNegative((CpxNumExpr)c.getCopy(_expr));
    }

    /**
     * The operand is always parenthesized, so an operand that prints as a + b gives -(a + b).
     */
    public String toString() { return "-(" + _expr + ")"; }
}
