/*
 * Base for expressions built from a left and a right operand, stored as given. Subclasses supply
 * visiting and copying, while needCopy always throws the check it receives.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

public abstract class CpxBinaryExpr implements CpxNumExpr, CpxCopyable, Serializable {

    CpxNumExpr _left;
    CpxNumExpr _right;
  
    CpxBinaryExpr( CpxNumExpr l, CpxNumExpr r ) {
	_left = l;
	_right = r;
    }

    public abstract Object accept(CpxExprVisitor v) throws IloException;
    public abstract IloCopyable makeCopy(IloCopyManager cm) throws IloException;

    public void needCopy(IloCopyManager.Check c) throws IloCopyManager.Check {
	throw c;
    }

    public CpxNumExpr getLeft() { return _left; }
    public CpxNumExpr getRight() { return _right; }
  
}
