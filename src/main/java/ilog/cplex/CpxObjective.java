/*
 * Holds an objective sense and expression and keeps the engine's objective in step with them.
 * installCon sets the objective in the engine, change sends it again when installed, and
 * uninstallCon deletes it. removeVars prunes variables only from linear expressions.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;

/** The objective: a sense and an expression, one per model. */
public class CpxObjective extends CpxExtractable implements IloObjective {
    IloObjectiveSense _sense;
    CpxNumExpr        _expr;
    transient CpxLinearNumExpr _used = null;

    CpxObjective(IloObjectiveSense sense, CpxNumExpr expr, String name) {
        super(name);
        _sense = sense;
        // A null expression becomes an empty linear one, so the getters return an expression right
        // after construction.
        _expr = expr != null ? expr : new CpxLinearNumExpr();
    }

    public IloObjectiveSense getSense() throws IloException { return _sense; }
    public IloNumExpr getExpr() throws IloException { return _expr; }

    void installCon(CplexI cplexi) throws IloException {
        // The engine is checked before the objective is sent and before the engine is recorded.
        cplexi.checkCplexI(this);
        cplexi.setObjective(this);
        setCplexI(cplexi);
    }

    void uninstallCon() throws IloException {
        // Deleting only when installed lets this run on a detached objective; the engine reference
        // is cleared either way.
        if (getCplexI() != null) getCplexI().delObjective(this);
        setCplexI(null);
    }

    /** Changes the expression; an installed objective is set again. */
    void change(CpxNumExpr expr) throws IloException {
        _expr = expr;
        if (getCplexI() != null) getCplexI().setObjective(this);
    }

    void removeVars(CplexIndex idx) throws IloException {
        // Expressions of any other kind are left untouched.
        if (_expr instanceof CpxLinearExpr) ((CpxLinearExpr)_expr).removeVars(idx);
    }

    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        IloMPModeler mdl = (IloMPModeler)m.getModeler();
        IloObjective o = mdl.objective(_sense, getName());
        mdl.addToExpr(o, (IloNumExpr)m.getCopy(_expr));
        return o;
    }

    public String toString() { return _sense + " " + _expr; }
}
