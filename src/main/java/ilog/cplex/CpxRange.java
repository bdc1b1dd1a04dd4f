/*
 * Represents a bounded expression that the engine can hold in two ways at once: as a row, tracked
 * by _index, or as an indicator constraint, tracked by _gcIndex. Installing the row twice adds it
 * once. change takes an installed row out and puts it back with the new data. removeVars rewrites
 * the expression tree in place.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloRange;

/** Linear range lb <= expr <= ub. Added to a model it is a row; used as a
 * variable it is the indicator b = 1 exactly when the range holds.
 */
public class CpxRange extends CpxGC implements IloRange {
    double     _rngLB;
    double     _rngUB;
    CpxNumExpr _expr;
    /**
     * Row index while the range is installed as a row, null otherwise; getIndexValue needs it to
     * be set.
     */
    transient CplexIndex _index = null;
    /**
     * Handle of the indicator constraint while the range is installed as a variable; kind 3 here
     * matches getGCExtractedType.
     */
    transient CplexIndex _gcIndex = null;
    transient CpxLinearNumExpr _used = null;

    CpxRange(CplexI cpx, double lb, CpxNumExpr expr, double ub, String name) throws IloException {
        super(name);
        _rngLB = lb;
        _rngUB = ub;
        _expr = expr != null ? expr : new CpxLinearNumExpr();
    }

    public double getLB() throws IloException { return _rngLB; }
    public double getUB() throws IloException { return _rngUB; }
    CpxNumExpr getCpxExpr() throws IloException { return _expr; }
    CplexIndex getIndex() { return _index; }
    void overwriteIndex(CplexIndex idx) { _index = idx; }
    int getIndexValue() throws IloException { return _index._index; }
    boolean isQC() throws IloException { return _expr instanceof CpxMult; }
    boolean isInstalledVar() throws IloException { return _gcIndex != null; }
    int getGCExtractedType() throws IloException { return 3; }

    void installCon(CplexI cplexi) throws IloException {
        cplexi.checkCplexI(this);
        // When a row is already present, a second install adds nothing.
        if (_index == null) {
            setCplexI(cplexi);
            _index = cplexi.addRow(this);
        }
    }

    void uninstallCon() throws IloException {
        if (_index != null) {
            getCplexI().delRow(this);
            _index = null;
            // The engine reference is kept while the range is still held as an indicator or as a
            // variable.
            if (_gcIndex == null && _varIndex == null) setCplexI(null);
        }
    }

    void installVar(IloCplexModeler cplex) throws IloException {
        // Relies on an engine already recorded for this range; this method does not record one.
        _gcIndex = getCplexI().addIndicator(this);
    }

    void uninstallVar(IloCplexModeler cplex) throws IloException {
        if (_gcIndex != null) getCplexI().deleteGC(_gcIndex, 3);
        _gcIndex = null;
    }

    /** Changes the range; an installed row is put in again. */
    void change(double lb, CpxNumExpr expr, double ub) throws IloException {
        // Only an installed row is taken out and put back, so the engine sees the new bounds and
        // expression; a detached range just takes the new values.
        CplexI cpx = _index != null ? getCplexI() : null;
        if (cpx != null) uninstallCon();
        _rngLB = lb;
        _expr = expr;
        _rngUB = ub;
        if (cpx != null) installCon(cpx);
    }

    void removeVars(CplexIndex idx) throws IloException {
        _expr = removeVars(_expr, idx);
    }

    private CpxNumExpr removeVars(CpxNumExpr e, CplexIndex idx) throws IloException {
        // Linked sums are rewritten link by link, and negations through their operand. Any other
        // node goes to the shared helper in a one-element array so it can be replaced, and the
        // result is stored back in its parent.
        if (e instanceof CpxLinkedExpr) {
            for (CpxLinkedExpr.Link l = ((CpxLinkedExpr)e).first; l != null; l = l.next)
                l.expr = removeVars(l.expr, idx);
        } else if (e instanceof CpxNegative) {
            ((CpxNegative)e)._expr = removeVars(((CpxNegative)e)._expr, idx);
        } else {
            CpxNumExpr[] single = {e};
            removeVarsFromSubExpr(single, idx);
            return single[0];
        }
        return e;
    }

    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        IloMPModeler mdl = (IloMPModeler)m.getModeler();
        IloRange r = mdl.range(_rngLB, _rngUB, getName());
        mdl.addToExpr(r, (IloNumExpr)m.getCopy(_expr));
        return r;
    }

    public String toString() {
        return (getName() != null ? getName() + ": " : "") + _rngLB + " <= " + _expr + " <= " + _rngUB;
    }
}
