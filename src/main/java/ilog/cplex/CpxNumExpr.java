package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

/** An expression of the library: visitors walk it. */
public interface CpxNumExpr extends IloNumExpr {
    /**
     * Each expression class calls its own visit method and returns what the visitor returns.
     */
    public Object accept(CpxExprVisitor v) throws IloException;
}
