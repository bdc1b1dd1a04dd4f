/*
 * Evaluates an expression tree against _vals, an array indexed by variable column index. Each
 * visit leaves its result in _val, and composite nodes recurse into their children and combine the
 * results. getValue returns the final value and drops the array, so each instance evaluates once.
 */
package ilog.cplex;

import ilog.concert.IloException;

class EvalVisitor implements CpxExprVisitor {
    double[]   _vals;
    double     _val;

    EvalVisitor(double[] vals)  {
        _vals = vals;
        _val     = 0.0;
    }

    /**
     * Once _vals is cleared, any later visit that reads a variable fails on the null array.
     */
    final double getValue() {
        _vals = null;
        return _val;
    }

    @Override
	public Object visitNumVar(CpxNumVar v) throws IloException {
        _val = _vals[v.getVarIndexValue()];
        return null;
    }
    
    @Override
	public Object visitLinearExpr(CpxLinearExpr e) throws IloException {
        // For example, constant 2 with term 3*x and x=4 gives 2 + 12 = 14.
        _val = e.getCpxConstant();
        CpxLinearExpr.LinIterator it = new CpxLinearExpr.LinIterator(e);
        while ( it.hasNext() ) {
            _val += (_vals[it.nextCpxVar().getVarIndexValue()] * it.getCpxValue());
        }
        return null;
    }

    @Override
	public Object visitNegative(CpxNegative n) throws IloException {
        n.getExpr().accept(this);
        _val = - _val;
        return null;
    }

    @Override
	public Object visitLinkedExpr(CpxLinkedExpr e) throws IloException {
        // Each child visit overwrites _val, so the partial sum is kept in a local.
        double sum = 0.0;
        for (CpxLinkedExpr.Link cur = e.first;cur != null; cur = cur.next){
            cur.expr.accept(this);
            sum += _val;
        }
        _val = sum;
        return null;
    }
    
    @Override
	public Object visitMult(CpxMult m) throws IloException {
        m.getLeft().accept(this);
        // The left value is saved because visiting the right operand overwrites _val.
        double val = _val;
        m.getRight().accept(this);
        _val *= val;
        return null;
    }

    @Override
	public Object visitQTerm(CpxQTerm q) throws IloException {
        // Coefficient times both variable values: 2*x*y with x=3 and y=5 gives 30.
        _val = q.getVal();
        _val *= _vals[q.getVar1().getVarIndexValue()];
        _val *= _vals[q.getVar2().getVarIndexValue()];
        return null;
    }

    @Override
	public Object visitConst(CpxConstExpr c) throws IloException {
        _val = c.getValue();
        return null;
    }
}
