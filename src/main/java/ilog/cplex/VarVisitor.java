/*
 * Collects the variables an expression refers to, in visit order, into _vars. Linear terms add
 * each variable, quadratic terms add both factors and constants add nothing. Negation, sums and
 * products recurse into their parts. getVars copies the result into an array.
 */
package ilog.cplex;

import ilog.concert.IloException;

import java.util.Vector;

class VarVisitor implements CpxExprVisitor {

    /**
     * Duplicates are kept, so a variable appearing in several terms is listed once per appearance.
     */
    Vector _vars = new Vector();

    VarVisitor() {}

    @Override
	public Object visitNumVar(CpxNumVar v) throws IloException {
        _vars.add(v);
        return null;
    }

    @Override
	public Object visitLinearExpr(CpxLinearExpr e) throws IloException {
        CpxLinearExpr.LinIterator it = new CpxLinearExpr.LinIterator(e);
        while ( it.hasNext() ) {
            _vars.add(it.nextCpxVar());
        }
        return null;
    }

    @Override
	public Object visitNegative(CpxNegative n) throws IloException {
        return n.getExpr().accept(this);
    }

    @Override
	public Object visitLinkedExpr(CpxLinkedExpr e) throws IloException {
        for (CpxLinkedExpr.Link cur = e.first;cur != null; cur = cur.next){
            cur.expr.accept(this);
        }
        return null;
    }

    @Override
	public Object visitMult(CpxMult m) throws IloException {
        m.getLeft().accept(this);
        m.getRight().accept(this);
        return null;
    }

    @Override
	public Object visitQTerm(CpxQTerm q) throws IloException {
        // A square term x*x adds x twice.
        _vars.add(q.getVar1());
        _vars.add(q.getVar2());
        return null;
    }

    @Override
	public Object visitConst(CpxConstExpr c) throws IloException {
        return null;
    }

    /**
     * Each entry is cast to CpxNumVar while copying, in the same order as collected.
     */
    CpxNumVar[] getVars() {
        CpxNumVar[] result = new CpxNumVar[_vars.size()];
        for (int i=0, sz=_vars.size();i<sz;++i)
            result[i] = (CpxNumVar)_vars.get(i);
        return result;
    }
}
