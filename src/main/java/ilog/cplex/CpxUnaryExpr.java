/*
 * Base for expressions with a single operand _expr, which getExpr returns and accept visits.
 * needCopy always throws the check it is passed, and copying is left to each subclass's makeCopy.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

public abstract class CpxUnaryExpr implements CpxNumExpr, Serializable {

    CpxNumExpr _expr;
    
    CpxUnaryExpr(CpxNumExpr arg) { _expr = arg; }

    @Override
	public void needCopy(IloCopyManager.Check c) throws IloCopyManager.Check {
        throw c;
    }
    
    @Override
	public abstract IloCopyable makeCopy(IloCopyManager c) throws IloException;

    public CpxNumExpr getExpr() { return _expr; }

    public abstract Object accept(CpxExprVisitor v) throws IloException;

}
