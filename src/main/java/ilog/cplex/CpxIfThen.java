/*
 * If-then constraint between two constraints held as CpxSubVar objects. makeRange expresses it as
 * the range 0 ≤ right − left, so the value of right must be at least that of left. toString prints
 * it as (left) => (right), and makeCopy rebuilds it through the copy manager's modeler.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

/**
 * The <code>CpxIfThen</code> class represents the <code>if-then</code> constraints.
 */
public class CpxIfThen extends CpxGC{


    CpxSubVar _left;
    CpxSubVar _right;

    public CpxIfThen(CplexI cplex,IloConstraint l,IloConstraint r,String name) throws IloException{
	super(name);
	_left = (CpxSubVar)l;
	_right = (CpxSubVar)r;
    }

    CpxRange makeRange(CplexI cplex) throws IloException{
	
	CpxLinearExpr expr = new CpxLinearNumExpr(null,null,0,0,0.0);
	
	// Only when this constraint has a name, unnamed operands take that name with a suffix; for a
	// constraint named c they become c_if and c_then.
	if (getName() != null){
	    if (_left.getName() == null)
		_left.setName(getName() + "_if");
	    if (_right.getName() == null)
		_right.setName(getName() + "_then");
	}
	
	expr.addTerm(_right, 1.0);
	expr.addTerm(_left, -1.0);
	
	// An upper bound of Double.MAX_VALUE leaves the range bounded only from below by 0.
	CpxRange r = new CpxRange(null, 0.0,
				  expr, java.lang.Double.MAX_VALUE,getName());
	r.setCplexI(getCplexI());
	// The built range shares this constraint's CplexI and variable index, so it stands in for this
	// constraint once extracted.
	r._varIndex = _varIndex;
	
	return r;
    }

    int getGCExtractedType()throws IloException{
	return 3;
    }

    void removeVars(CplexIndex index)throws IloException{
	_left.removeVars(index);
	_right.removeVars(index);
    }

    public String toString(){
	StringBuffer buf = new StringBuffer();
	buf.append("IloIfThen ");
	if (getName() != null)
	    buf.append(getName());
	buf.append(" {\n (");
	buf.append(_left);
	buf.append(") => (");
	buf.append(_right);
	buf.append(")\n}");
    return buf.toString();
    }

    public IloCopyable makeCopy(IloCopyManager map) throws IloException{
	return map.getModeler().ifThen((IloConstraint)map.getCopy(_left),
				       (IloConstraint)map.getCopy(_right));
    }

    public void needCopy(IloCopyManager.Check  check)throws IloCopyManager.Check {
	throw check;
    }


}
