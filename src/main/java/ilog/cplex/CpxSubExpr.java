/*
 * Variable that stands for an arbitrary expression _base. Installing it adds the equality
 * constraint this == base through the modeler and keeps that constraint's index in _eqIndex.
 * Uninstalling looks the constraint up by that index and removes it. Removing variables rewrites
 * _base in place.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

public class CpxSubExpr extends CpxSubVar {
    private CpxNumExpr _base;
    CplexIndex         _eqIndex;

    protected CpxSubExpr(IloNumExpr base,
			 String     name) throws IloException {
        // Bounds run from -Double.MAX_VALUE to Double.MAX_VALUE so that the equality alone fixes
        // the value.
        super(-Double.MAX_VALUE,Double.MAX_VALUE,
              IloNumVarType.Float,name);
        _base = (CpxNumExpr)base;
    }

    @Override
	void removeVarsFromSubVar(CplexIndex which) throws IloException {
        // The base expression goes in a one-element array because removeVarsFromSubExpr may swap
        // the slot for a constant, and the new slot value is read back into _base.
        CpxNumExpr[] single = new CpxNumExpr[1];
        single[0] = _base;
        removeVarsFromSubExpr(single,which);
        _base = single[0];
    }

    @Override
	void installVar(IloCplexModeler autoMod) throws IloException {
        CpxRange cpxeq    = (CpxRange)autoMod.eq(this,_base);
        cpxeq.installCon(getCplexI());
        _eqIndex = cpxeq.getIndex();
    }	

    @Override
	void uninstallVar(IloCplexModeler autoMod) throws IloException {
        getCplexI().getRange(_eqIndex.getValue()).uninstallCon();
    }	

    @Override
	public Object accept(CpxExprVisitor v) throws IloException {
        return v.visitNumVar(this);
    }

}
