/*
 * Models the absolute value of another expression as a float variable bounded to zero through
 * Double.MAX_VALUE. installVar wraps the base in a CpxSubExpr, marks it as used, and registers an
 * abs constraint tying this variable's index to it. uninstallVar releases that sub-expression and
 * deletes the constraint, so the two calls must come in pairs.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

public class CpxAbsExpr extends CpxSubVar {
    private CpxNumExpr _base;
    CplexIndex _gcIndex;
    CpxSubExpr _subExpr;

    protected CpxAbsExpr(IloNumExpr base, String name) throws IloException {
	super(0,Double.MAX_VALUE,IloNumVarType.Float,name);
	_base = (CpxNumExpr)base;
    }

    void removeVarsFromSubVar(CplexIndex idx) throws IloException {
	// Wraps the base in a one-element array so removeVarsFromSubExpr can replace it, then stores
	// back whatever expression ends up in that slot.
	CpxNumExpr[] e = { _base };
	removeVarsFromSubExpr(e,idx);
	_base = e[0];
    }
  
    void installVar(IloCplexModeler cpx) throws IloException {
	double[] coeffs = { 1.0 };
	_subExpr = new CpxSubExpr(_base,null);
	CpxNumVar[] vars = { _subExpr };
	getCplexI().useVars(vars,0,1,true);
	// The abs constraint's handle is kept in _gcIndex so uninstallVar can later delete exactly
	// this constraint.
	_gcIndex = getCplexI().addAbs(this, _varIndex, 1, coeffs, vars, getName());
    }

    void uninstallVar(IloCplexModeler cpx) throws IloException {
	getCplexI().unUseVar(_subExpr);
	_subExpr = null;
	getCplexI().deleteGC(_gcIndex,9);
	_gcIndex = null;
    }

    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
	return ((IloMPModeler)cm.getModeler())
	    .abs((IloNumExpr)cm.getCopy(_base));
    }

    public void needCopy(IloCopyManager.Check c) throws IloCopyManager.Check {
	throw c;
    }
  
    public String toString() {
	StringBuffer s = new StringBuffer();
	s.append("Abs ( ");
	s.append(_base);
	s.append(" ) ");
	return s.toString();
    }
}
