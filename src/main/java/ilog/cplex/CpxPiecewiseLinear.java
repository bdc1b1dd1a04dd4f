/*
 * Models y = f(base) for a piecewise-linear f as a float variable with unbounded range. installVar
 * registers the base as a sub-expression and then adds the constraint that links the two, so the
 * sub-expression is in use before the constraint refers to it. uninstallVar undoes both steps in
 * reverse order.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

/** Piecewise-linear function of an expression: the sub-variable y = f(base),
 * f through the points (bpx[k], bpy[k]), with slope pre left of the first
 * and slope post right of the last. */
public class CpxPiecewiseLinear extends CpxSubVar {
    private CpxNumExpr _base;
    private double[] _bpx;
    private double[] _bpy;
    private double _pre;
    private double _post;
    CplexIndex _gcIndex;
    CpxSubExpr _subExpr;

    CpxPiecewiseLinear(IloNumExpr base, double[] bpx, int start, int end, double[] bpy,
		       int ystart, double pre, double post, String name) throws IloException {
	super(-Double.MAX_VALUE,Double.MAX_VALUE,IloNumVarType.Float,name);
	_base = (CpxNumExpr)base;
	// Each array takes end - start points. With start 1, end 4 and ystart 0, x comes from
	// bpx[1..3] and y from bpy[0..2].
	_bpx = new double[end - start];
	_bpy = new double[end - start];
	System.arraycopy(bpx, start, _bpx, 0, _bpx.length);
	System.arraycopy(bpy, ystart, _bpy, 0, _bpy.length);
	_pre = pre;
	_post = post;
    }

    void removeVarsFromSubVar(CplexIndex idx) throws IloException {
	// The base goes in a one-element array so the helper can replace it; the new base is read back
	// afterwards.
	CpxNumExpr[] e = { _base };
	removeVarsFromSubExpr(e,idx);
	_base = e[0];
    }

    void installVar(IloCplexModeler cpx) throws IloException {
	_subExpr = new CpxSubExpr(_base,null);
	CpxNumVar[] vars = { _subExpr };
	getCplexI().useVars(vars,0,1,true);
	_gcIndex = getCplexI().addPiecewiseLinear(this, _varIndex, _subExpr, _pre, _post, _bpx, _bpy);
    }

    void uninstallVar(IloCplexModeler cpx) throws IloException {
	getCplexI().deleteGC(_gcIndex,10);
	_gcIndex = null;
	getCplexI().unUseVar(_subExpr);
	_subExpr = null;
    }

    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
	return ((IloMPModeler)cm.getModeler())
	    .piecewiseLinear((IloNumExpr)cm.getCopy(_base), _bpx, _bpy, _pre, _post);
    }
}
