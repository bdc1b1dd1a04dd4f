package ilog.cplex;

import ilog.concert.*;

/** The CPLEX solver: build a model with its modeler methods, solve it and
 * query the solution; watch or steer the search with callbacks and goals.
 */
public class IloCplex extends IloCplexModeler {

    public IloCplex() throws IloException {
        super();
    }

    /** Solves the active model.
     * @return whether a feasible solution was found. */
    public boolean solve() throws IloException {
        return _cplexi.solve();
    }

    /** Returns the value of an expression in the solution. */
    public double getValue(IloNumExpr expr) throws IloException {
        // Evaluated by column index against the whole solution vector, which is read once.
        EvalVisitor v = new EvalVisitor(_cplexi.getX());
        ((CpxNumExpr)expr).accept(v);
        return v.getValue();
    }

    /** Returns the values of variables in the solution. */
    public double[] getValues(IloNumVar[] vars) throws IloException {
        double[] x = _cplexi.getX(), r = new double[vars.length];
        // x is indexed by column, so each variable must be installed; the result follows the order
        // of vars.
        for (int i = 0; i < r.length; i++) r[i] = x[((CpxNumVar)vars[i]).getVarIndexValue()];
        return r;
    }

    /** Returns the objective value of the solution. */
    public double getObjValue() throws IloException {
        return _cplexi.getObjValue();
    }

    /** Releases the engine. */
    public void end() {
        // An IloException from the engine is dropped, so end declares none.
        try { _cplexi.end(); } catch (IloException e) { }
    }

    /** The negation of a constraint. */
    public IloConstraint not(IloConstraint con) throws IloException {
        // No engine and no name are recorded.
        return new CpxNot(null, con, null);
    }

    // ----------------------------------------------------------- integer sets

    public IloIntSet intSet(int[] vals) throws IloException { return new CpxIntSet(vals); }
    public IloIntSet intSet(int min, int max) throws IloException { return new CpxIntSet(min, max); }
    public CpxIntSetVar intSetVar(IloIntSet possible, String name) throws IloException {
        return new CpxIntSetVar((CpxIntSet)possible, name);
    }
    public IloIntVar card(CpxIntSetVar setvar) throws IloException { return new CpxIntSetCardVar(setvar, null); }
    public IloConstraint eq(CpxIntSetVar s1, CpxIntSetVar s2) throws IloException { return new CpxIntSetEq(s1, s2, null); }
    public IloConstraint eq(CpxIntSetVar s, IloIntSet set) throws IloException { return new CpxIntSetEq(s, (CpxIntSet)set, null); }

    /** Returns the values that a set variable holds in the solution. */
    public int[] getValues(CpxIntSetVar s) throws IloException {
        double[] x = _cplexi.getX();
        int n = 0;
        int[] r = new int[s._vals.length];
        // A member is in the set when its indicator exceeds 0.5, which absorbs solver tolerance:
        // 0.9999 counts as in, 1e-7 as out.
        for (int i = 0; i < r.length; i++)
            if (x[s._in[i].getVarIndexValue()] > 0.5) r[n++] = s._vals[i];
        // Trimmed to the members found, in the order of the set's values.
        return java.util.Arrays.copyOf(r, n);
    }

    // -------------------------------------------------------------- callbacks

    /** Base class of the user callbacks: <code>use</code> makes the engine call
     * <code>main</code> at the callback's point of the solve. */
    public static abstract class Callback implements Cloneable {
        /**
         * Set by use; the accessors go through it, so they work only once the callback is in use.
         */
        CpxCallback cb;
        protected abstract void main() throws IloException;
        protected Object makeClone() {
            // Callback is Cloneable, so null comes only from an overriding clone that throws.
            try { return clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        /** Stops the solve: no further callback is called. */
        protected void abort() { cb.abort(); }
        /** The internal callback that serves this kind (null: not one <code>use</code> takes). */
        CpxCallback wrap() { return null; }
        protected int getNcols() { return cb.getNcols(); }
        protected int getNrows() { return cb.getNrows(); }
        protected int getNQCs() { return cb.getNQCs(); }
        /**
         * Column indexes in the order of vars; every variable must be installed.
         */
        static int[] idx(IloNumVar[] vars) {
            int[] r = new int[vars.length];
            for (int i = 0; i < r.length; i++) r[i] = idx(vars[i]);
            return r;
        }
        static int idx(IloNumVar var) { return ((CpxNumVar)var).getVarIndexValue(); }
        /** The entries of the ranges' rows in the slacks of all rows. */
        static double[] slacks(double[] all, IloRange[] rngs) throws IloException {
            double[] r = new double[rngs.length];
            // all is indexed by row, so each range must be installed as a row.
            for (int i = 0; i < r.length; i++) r[i] = all[((CpxRange)rngs[i]).getIndexValue()];
            return r;
        }
        /** A range with a linear expression free of constants, as the internal callbacks read it. */
        static CpxRange linRange(IloConstraint c) throws IloException {
            CpxRange r = (CpxRange)c;
            // Quadratic ranges go through unchanged.
            if (r.isQC()) return r;
            CpxLinearNumExpr e = CplexI.linear(r._expr, null);
            double k = e._const;
            e._const = 0;
            // The constant moves into both bounds: 2 <= x + 3 <= 5 becomes -1 <= x <= 2. The new
            // range has no engine and no name.
            return new CpxRange(null, r._rngLB - k, e, r._rngUB - k, null);
        }
    }

    /** Callback called during the MIP search: information on the search. */
    public static abstract class MIPCallback extends Callback {
        /**
         * The internal callback made here is what the accessors of this class cast cb to.
         */
        CpxCallback wrap() { return new CpxMIPCallback(this); }
        private CpxMIPCallback mip() { return (CpxMIPCallback)cb; }
        protected int getMyThreadNum() throws IloException { return mip().getMyThreadNum(); }
        protected int getUserThreads() throws IloException { return mip().getUserThreads(); }
        protected boolean hasIncumbent() throws IloException { return mip().hasIncumbent(); }
        protected double getBestObjValue() throws IloException { return mip().getBestObjValue(); }
        protected double getCutoff() throws IloException { return mip().getCutoff(); }
        protected double getIncumbentObjValue() throws IloException { return mip().getIncumbentObjValue(); }
        protected double getIncumbentValue(IloNumVar var) throws IloException { return mip().getIncumbentValue(idx(var)); }
        protected double[] getIncumbentValues(IloNumVar[] vars) throws IloException {
            double[] r = new double[vars.length];
            // Filled in place in the order of vars.
            mip().getIncumbentValues(r, idx(vars));
            return r;
        }
        protected int getNnodes() throws IloException { return mip().getNnodes(); }
        protected int getNremainingNodes() throws IloException { return mip().getNremainingNodes(); }
        protected int getNiterations() throws IloException { return mip().getNiterations(); }
        protected int getNcliques() throws IloException { return mip().getNcliques(); }
        protected int getNcovers() throws IloException { return mip().getNcovers(); }
        protected int getNflowCovers() throws IloException { return mip().getNflowCovers(); }
        protected int getNflowPaths() throws IloException { return mip().getNflowPaths(); }
        protected int getNGUBcovers() throws IloException { return mip().getNGUBcovers(); }
        protected int getNfractionalCuts() throws IloException { return mip().getNfractionalCuts(); }
        protected int getNdisjunctiveCuts() throws IloException { return mip().getNdisjunctiveCuts(); }
        protected int getNMIRs() throws IloException { return mip().getNMIRs(); }
        protected int getNimpliedBounds() throws IloException { return mip().getNimpliedBounds(); }
        protected double getObjCoef(IloNumVar var) throws IloException { return mip().getObjCoef(idx(var)); }
        protected double[] getObjCoefs(IloNumVar[] vars) throws IloException {
            double[] r = new double[vars.length];
            mip().getObjCoefs(r, idx(vars));
            return r;
        }
    }

    /** Called during the probing of the binaries at the root. */
    public static abstract class ProbingCallback extends MIPCallback {
        CpxCallback wrap() { return new CpxProbingCallback(this); }
        /**
         * The cast holds because wrap made a CpxProbingCallback.
         */
        protected double getProgress() throws IloException { return ((CpxProbingCallback)cb).getProgress(); }
    }

    /** Called during the fractional cut phase at the root. */
    public static abstract class FractionalCutCallback extends MIPCallback {
        CpxCallback wrap() { return new CpxFractionalCutCallback(this); }
        protected double getProgress() throws IloException { return ((CpxFractionalCutCallback)cb).getProgress(); }
    }

    /** Called during the disjunctive cut phase at the root. */
    public static abstract class DisjunctiveCutCallback extends MIPCallback {
        CpxCallback wrap() { return new CpxDisjunctiveCutCallback(this); }
        protected double getProgress() throws IloException { return ((CpxDisjunctiveCutCallback)cb).getProgress(); }
    }

    /** Called during the flow cover and MIR cut phase at the root. */
    public static abstract class FlowMIRCutCallback extends MIPCallback {
        CpxCallback wrap() { return new CpxFlowMIRCutCallback(this); }
        protected double getProgress() throws IloException { return ((CpxFlowMIRCutCallback)cb).getProgress(); }
    }

    /** Callback that may control the MIP search: the current node's LP solution and bounds. */
    public static abstract class ControlCallback extends MIPCallback {
        private CpxControlCallback ctl() { return (CpxControlCallback)cb; }
        protected Object getNodeData() throws IloException { return ctl().getNodeData(); }
        protected double getObjValue() throws IloException { return ctl().getObjValue(); }
        protected double getValue(IloNumVar var) throws IloException { return ctl().getX(idx(var)); }
        protected double[] getValues(IloNumVar[] vars) throws IloException {
            double[] r = new double[vars.length];
            ctl().getX(r, idx(vars));
            return r;
        }
        protected double getLB(IloNumVar var) throws IloException { return ctl().getLB(idx(var)); }
        protected double getUB(IloNumVar var) throws IloException { return ctl().getUB(idx(var)); }
        protected double[] getLBs(IloNumVar[] vars) throws IloException {
            double[] r = new double[vars.length];
            ctl().getLBs(r, idx(vars));
            return r;
        }
        protected double[] getUBs(IloNumVar[] vars) throws IloException {
            double[] r = new double[vars.length];
            ctl().getUBs(r, idx(vars));
            return r;
        }
        /** Integer feasibility of a variable at the node: 0 feasible, 1 fractional, 2 not integer. */
        protected int getFeasibility(IloNumVar var) throws IloException { return ctl().getFeasibility(idx(var)); }
        protected int[] getFeasibilities(IloNumVar[] vars) throws IloException {
            int[] r = new int[vars.length];
            ctl().getFeasibilities(r, idx(vars));
            return r;
        }
        protected double getDownPseudoCost(IloNumVar var) throws IloException { return ctl().getDownPseudoCost(idx(var)); }
        protected double getUpPseudoCost(IloNumVar var) throws IloException { return ctl().getUpPseudoCost(idx(var)); }
        /** Slacks of ranges at the node solution. */
        protected double[] getSlacks(IloRange[] rngs) throws IloException {
            // The engine fills the slacks of all rows; the ranges' entries are picked out after.
            double[] s = new double[getNrows()];
            ctl().getSlacks(s, null);
            return slacks(s, rngs);
        }
        /** Feasibility of a special ordered set at the node: 0 feasible, 1 not. */
        protected int getSOSFeasibility(IloSOS1 sos) throws IloException { return ctl().getSOSFeasibility(CplexI.ix(((CpxSOS)sos)._index)); }
        /**
         * As for SOS1: the set must be installed, since its index is read directly.
         */
        protected int getSOSFeasibility(IloSOS2 sos) throws IloException { return ctl().getSOSFeasibility(CplexI.ix(((CpxSOS)sos)._index)); }
        /** Information <code>which</code> about the first special ordered set. */
        protected int getSOSInfo(int which) throws IloException { return ctl().getSOSInfo(which); }
        /** The action the callback has asked for so far: 0 none, 1 abort, 2 its own (branch, prune, cut, ...). */
        protected int getUserAction() { return ctl().getUserAction(); }
    }

    /** Callback that may make or prune the branches of a node. */
    public static abstract class BranchCallback extends ControlCallback {
        CpxCallback wrap() { return new CpxBranchCallback(this); }
        private CpxBranchCallback br() { return (CpxBranchCallback)cb; }
        protected BranchType getBranchType() throws IloException { return br().getBranchType(); }
        /** Number of branches the engine proposes (0: the node is integer feasible). */
        protected int getNbranches() throws IloException { return br().getNbranches(); }
        /** The proposed branches as ranges, one array per child; returns the children's estimates. */
        protected double[] getBranches(IloRange[][] rngs) throws IloException { return br().getBranches(rngs); }
        /** The proposed branches as bound changes; returns the children's estimates. */
        protected double[] getBranches(IloNumVar[][] vars, double[][] bounds, BranchDirection[][] dirs) throws IloException {
            return br().getBranches(vars, bounds, dirs);
        }
        protected boolean isIntegerFeasible() throws IloException { return br().isIntegerFeasible(); }
        protected NodeId getNodeId() throws IloException { return new NodeId(br().getNodeId()); }
        protected NodeId makeBranch(IloNumVar var, double bound, BranchDirection dir, double estimate, Object data) throws IloException {
            return br().makeBranch(var, bound, dir, estimate, data);
        }
        protected NodeId makeBranch(IloNumVar[] vars, double[] bounds, BranchDirection[] dirs, double estimate, Object data) throws IloException {
            return br().makeBranch(vars, bounds, dirs, estimate, data);
        }
        protected NodeId makeBranch(IloRange rng, double estimate, Object data) throws IloException {
            // The range goes to the engine with its constant moved into the bounds.
            return br().makeBranch(linRange(rng), estimate, data);
        }
        protected NodeId makeBranch(IloConstraint[] cons, double estimate, Object data) throws IloException {
            IloConstraint[] c = new IloConstraint[cons.length];
            // Every constraint must be a CpxRange; each is rewritten the same way.
            for (int i = 0; i < c.length; i++) c[i] = linRange(cons[i]);
            return br().makeBranch(c, estimate, data);
        }
        /** Drops the node and the subtree below it. */
        protected void prune() throws IloException { br().prune(); }
    }

    /** Callback that may add cuts: global ones, or local ones that hold only below the node. */
    public static abstract class CutCallback extends ControlCallback {
        CpxCallback wrap() { return new CpxCutCallback(this); }
        /**
         * Returns the cut as given, not the rewritten range the engine gets.
         */
        protected IloConstraint add(IloConstraint cut) throws IloException { ((CpxCutCallback)cb).addCut(linRange(cut)); return cut; }
        protected IloConstraint addLocal(IloConstraint cut) throws IloException { ((CpxCutCallback)cb).addLocalCut(linRange(cut)); return cut; }
    }

    /** Callback that adds lazy constraints: called also at each integer feasible node, a constraint it adds cuts the solution off. */
    public static abstract class LazyConstraintCallback extends CutCallback {
    }

    /** Callback that may try a solution at a node: bounds, node-LP solves, solution handed in. */
    public static abstract class HeuristicCallback extends ControlCallback {
        CpxCallback wrap() { return new CpxHeuristicCallback(this); }
        private CpxHeuristicCallback heu() { return (CpxHeuristicCallback)cb; }
        /** Changes the bounds of a variable in the node LP only. */
        protected void setBounds(IloNumVar var, double lb, double ub) throws IloException { heu().setBounds(var, lb, ub); }
        /**
         * Whole arrays: lb and ub need at least vars.length entries.
         */
        protected void setBounds(IloNumVar[] vars, double[] lb, double[] ub) throws IloException { heu().setBounds(vars, lb, ub, 0, vars.length); }
        /** Hands in a solution (other columns keep the node LP values); it is checked before it may become the incumbent. */
        protected void setSolution(IloNumVar[] vars, double[] vals, double obj) throws IloException { heu().setSolution(vars, vals, 0, vars.length, obj); }
        /** Solves the node LP: alg 1 primal, 2 dual, 3 network, 4 barrier; returns whether it is primal feasible. */
        protected boolean solve(int alg) throws IloException { heu().solveAlg(alg); return heu().isPfeas(); }
        protected boolean isPrimalFeasible() throws IloException { return heu().isPfeas(); }
        protected boolean isDualFeasible() throws IloException { return heu().isDfeas(); }
        protected int getCplexStatus() throws IloException { return heu().getCplexStatus(); }
    }

    /** Callback that may solve the node LP itself. */
    public static abstract class SolveCallback extends ControlCallback {
        CpxCallback wrap() { return new CpxSolveCallback(this); }
        private CpxSolveCallback sol() { return (CpxSolveCallback)cb; }
        /** Start vectors for the node LP: values of variables and of ranges (either may be null). */
        protected void setVectors(double[] x, IloNumVar[] vars, double[] pi, IloRange[] rngs) throws IloException {
            // A null array counts as no entries; x and pi need as many entries as their arrays.
            sol().setVectors(x, vars, 0, vars == null ? 0 : vars.length, pi, rngs, 0, rngs == null ? 0 : rngs.length);
        }
        /** Solves the node LP: alg 1 primal, 2 dual, 3 network, 4 barrier; returns whether it is primal feasible. */
        protected boolean solve(int alg) throws IloException { sol().solveAlg(alg); return sol().isPfeas(); }
        protected boolean isPrimalFeasible() throws IloException { return sol().isPfeas(); }
        protected boolean isDualFeasible() throws IloException { return sol().isDfeas(); }
        protected int getCplexStatus() throws IloException { return sol().getCplexStatus(); }
        /** The engine takes the node LP solution made here instead of solving the node itself. */
        protected void useSolution() throws IloException { sol().useSolution(); }
    }

    /** Callback that selects the next node among the remaining ones, by number or by id. */
    public static abstract class NodeCallback extends MIPCallback {
        CpxCallback wrap() { return new CpxNodeCallback(this); }
        private CpxNodeCallback nd() { return (CpxNodeCallback)cb; }
        /**
         * Node numbers index the remaining nodes at this call; the id names the node itself.
         */
        protected NodeId getNodeId(int node) throws IloException { return new NodeId(nd().getNodeId(node)); }
        protected IloNumVar getBranchVar(int node) throws IloException { return nd().getBranchVar(node); }
        protected IloNumVar getBranchVar(NodeId id) throws IloException { return nd().getBranchVarById(id._id); }
        protected double getObjValue(int node) throws IloException { return nd().getObjValue(node); }
        protected double getObjValue(NodeId id) throws IloException { return nd().getObjValueById(id._id); }
        protected double getEstimatedObjValue(int node) throws IloException { return nd().getEstimatedObjValue(node); }
        protected double getEstimatedObjValue(NodeId id) throws IloException { return nd().getEstimatedObjValueById(id._id); }
        protected int getDepth(int node) throws IloException { return nd().getDepth(node); }
        protected int getDepth(NodeId id) throws IloException { return nd().getDepthById(id._id); }
        protected double getInfeasibilitySum(int node) throws IloException { return nd().getInfeasibilitySum(node); }
        protected double getInfeasibilitySum(NodeId id) throws IloException { return nd().getInfeasibilitySumById(id._id); }
        protected int getNinfeasibilities(int node) throws IloException { return nd().getNinfeasibilities(node); }
        protected int getNinfeasibilities(NodeId id) throws IloException { return nd().getNinfeasibilitiesById(id._id); }
        protected Object getNodeData(int node) throws IloException { return nd().getNodeData(node); }
        protected Object getNodeData(NodeId id) throws IloException { return nd().getNodeDataById(id._id); }
        protected void selectNode(int node) throws IloException { nd().selectNode(node); }
        protected void selectNode(NodeId id) throws IloException { nd().selectNodeById(id._id); }
    }

    /** Callback called for each new incumbent candidate, which it may reject. */
    public static abstract class IncumbentCallback extends MIPCallback {
        CpxCallback wrap() { return new CpxIncumbentCallback(this); }
        private CpxIncumbentCallback inc() { return (CpxIncumbentCallback)cb; }
        protected double getObjValue() throws IloException { return inc().getObjValue(); }
        protected double getValue(IloNumVar var) throws IloException { return inc().getX(var); }
        protected double[] getValues(IloNumVar[] vars) throws IloException { return inc().getX(vars, 0, vars.length); }
        protected double[] getSlacks(IloRange[] rngs) throws IloException {
            double[] s = new double[getNrows()];
            inc().getSlacks(s, null);
            return slacks(s, rngs);
        }
        protected NodeId getNodeId() throws IloException { return new NodeId(inc().getNodeId()); }
        protected Object getNodeData() throws IloException { return inc().getNodeData(); }
        /** The candidate never becomes the incumbent. */
        protected void reject() throws IloException { inc().reject(); }
    }

    /** Called by the presolve of an LP. */
    public static abstract class PresolveCallback extends Callback {
        CpxCallback wrap() { return new CpxLPCallback(this, CpxCallback.Presolve); }
        private CpxLPCallback lp() { return (CpxLPCallback)cb; }
        protected int getNremovedRows() throws IloException { return lp().getNremovedRows(); }
        protected int getNremovedCols() throws IloException { return lp().getNremovedCols(); }
        protected int getNaggregations() throws IloException { return lp().getNaggregations(); }
        protected int getNmodifiedCoeffs() throws IloException { return lp().getNmodifiedCoeffs(); }
    }

    /** Base of the callbacks of an LP optimizer: its progress. */
    public static abstract class ContinuousCallback extends Callback {
        private CpxLPCallback lp() { return (CpxLPCallback)cb; }
        protected double getObjValue() throws IloException { return lp().getObjValue(); }
        protected double getDualObjValue() throws IloException { return lp().getDualObjValue(); }
        protected boolean isFeasible() throws IloException { return lp().isFeasible(); }
        protected boolean isDualFeasible() throws IloException { return lp().isDualFeasible(); }
        protected int getNiterations() throws IloException { return lp().getNiterations(); }
    }

    /** Called by the simplex optimizers. */
    public static abstract class SimplexCallback extends ContinuousCallback {
        CpxCallback wrap() { return new CpxLPCallback(this, CpxCallback.Simplex); }
    }

    /** Called by the barrier optimizer. */
    public static abstract class BarrierCallback extends ContinuousCallback {
        CpxCallback wrap() { return new CpxLPCallback(this, CpxCallback.Barrier); }
    }

    /** Called by the crossover after a barrier solve. */
    public static abstract class CrossoverCallback extends Callback {
        CpxCallback wrap() { return new CpxLPCallback(this, CpxCallback.Crossover); }
        private CpxLPCallback lp() { return (CpxLPCallback)cb; }
        protected int getNprimalPushes() throws IloException { return lp().getNprimalPushes(); }
        protected int getNprimalExchanges() throws IloException { return lp().getNprimalExchanges(); }
        protected int getNdualPushes() throws IloException { return lp().getNdualPushes(); }
        protected int getNdualExchanges() throws IloException { return lp().getNdualExchanges(); }
        protected int getNsuperbasics() throws IloException { return lp().getNsuperbasics(); }
    }

    /** Called by <code>refineConflict</code> at each test of the conflict refiner. */
    public static abstract class ConflictCallback extends Callback {
        CpxCallback wrap() { return new CpxConflictCallback(this, CpxCallback.Conflict); }
    }

    /** Makes the callback called at its point of each later solve; a callback
     * of the same kind used before is replaced (cut and lazy constraint
     * callbacks are one kind). */
    public void use(Callback cb) throws IloException {
        // Made first, so an unknown kind throws before anything changes.
        CpxCallback c = cb.wrap();
        if (c == null) throw new IloException("unknown callback kind " + cb.getClass().getName());
        // Linked both ways before the engine gets it, so the accessors work from the first call.
        cb.cb = c;
        c.setCplex(this);
        _cplexi.setCallback(c);
    }

    /** For an infeasible model, finds a minimal subset of the given ranges
     * (added to the model) that keeps it infeasible with the rest of the
     * model, calling the conflict callback at each test.
     * @return that subset. */
    public IloConstraint[] refineConflict(IloConstraint[] cts) throws IloException {
        int[] rows = new int[cts.length];
        for (int i = 0; i < cts.length; i++) {
            // All constraints are checked before the engine is asked, so a bad one throws with
            // nothing started.
            _cplexi.checkCplexI((CpxExtractable)cts[i]);
            // Only ranges installed as rows can be refined.
            if (!(cts[i] instanceof CpxRange) || ((CpxRange)cts[i])._index == null)
                throw new UnknownObjectException((CpxExtractable)cts[i]);
            rows[i] = ((CpxRange)cts[i]).getIndexValue();
        }
        int[] in = _cplexi.refineConflict(rows);
        java.util.ArrayList r = new java.util.ArrayList();
        // in holds one flag per given constraint; kept constraints stay in input order.
        for (int i = 0; i < cts.length; i++) if (in[i] != 0) r.add(cts[i]);
        return (IloConstraint[])r.toArray(new IloConstraint[r.size()]);
    }

    /** Identifier of a node. */
    public static class NodeId {
        int _id;
        public NodeId(int id) throws IloException { _id = id; }
        public String toString() { return "Node" + _id; }
    }

    /** Kind of a branch. */
    public static class BranchType {
        int _type;
        BranchType(int type) { _type = type; }
        public int getValue() { return _type; }
    }

    /** Direction of a branch: Up raises a lower bound, Down lowers an upper bound. */
    public static class BranchDirection {
        int _dir;
        BranchDirection(int dir) { _dir = dir; }
        /**
         * Single instances, so == compares directions that come from getDirection.
         */
        public static final BranchDirection Up = new BranchDirection(1);
        public static final BranchDirection Down = new BranchDirection(-1);
        /**
         * Every value but 1 maps to Down: 0 gives Down.
         */
        static BranchDirection getDirection(int dir) { return dir == 1 ? Up : Down; }
        public int getValue() throws IloException { return _dir; }
        public String toString() { return _dir == 1 ? "Up" : "Down"; }
    }

    /** Thrown for an object that cannot be extracted. */
    public static class UnknownObjectException extends IloException {
        CpxExtractable _ext;
        UnknownObjectException(CpxExtractable ext) {
            super("CPLEX Error: unknown object " + ext);
            _ext = ext;
        }
    }

    // ------------------------------------------------------------------ goals

    /** A goal of the goal-driven search: <code>execute</code> runs at a node
     * and returns the goal to run next there (null: none). */
    public static abstract class Goal implements Cloneable {
        CpxNode _node;
        public abstract Goal execute(IloCplex cplex) throws IloException;
        Goal executeNode(IloCplex cplex, CpxNode node) throws IloException {
            // Set before execute, so getNode and the helpers refer to the node being run.
            _node = node;
            return execute(cplex);
        }
        CpxNode getNode() throws IloException { return _node; }
        public Goal makeClone() {
            try { return (Goal)clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        /** Number of branches the engine would make at the node (0 when checking a solution). */
        public int getNbranches() throws IloException {
            CpxBranchCallback b = _node.getBranchCallback();
            // No branch callback means a solution is being checked: 0 branches.
            return b == null ? 0 : b.getNbranches();
        }
        /** The engine's branches as ranges, one array per child; returns their estimates. */
        public double[] getBranches(IloRange[][] ranges) throws IloException {
            // Needs a branch callback; while a solution is being checked there is none.
            return _node.getBranchCallback().getBranches(ranges);
        }
        /** Value of an expression in the node solution (or in the solution being checked). */
        public double getValue(IloNumExpr expr) throws IloException { return _node.getValue((CpxNumExpr)expr); }
        /** Objective value of the node solution (or of the solution being checked). */
        public double getObjValue() throws IloException {
            CpxIncumbentCallback i = _node.getIncumbentCallback();
            // While a solution is being checked the incumbent callback answers; otherwise the
            // node's branch callback does.
            return i != null ? i.getObjValue() : _node.getBranchCallback().getObjValue();
        }
        /** Bounds of a variable at the node (its own bounds when checking a solution). */
        public double getLB(IloNumVar var) throws IloException {
            CpxBranchCallback b = _node.getBranchCallback();
            // With no branch callback, the variable's own bounds are returned.
            return b == null ? var.getLB() : b.getLB(Callback.idx(var));
        }
        public double getUB(IloNumVar var) throws IloException {
            CpxBranchCallback b = _node.getBranchCallback();
            return b == null ? var.getUB() : b.getUB(Callback.idx(var));
        }
    }

    /** A user evaluator of the open nodes of a goal search (see <code>apply</code>):
     * <code>evaluate</code> rates a node; <code>subsume</code> says which rating is
     * explored first; a node rated <code>Double.MAX_VALUE</code> is dropped. */
    public static abstract class NodeEvaluator implements Cloneable {
        /**
         * -1 until an id is assigned.
         */
        int _id = -1;
        int _index;
        boolean _init;
        CpxNode _node;
        protected abstract double evaluate() throws IloException;
        /** Whether a node rated val1 goes before one rated val2: the lower first. */
        protected boolean subsume(double val1, double val2) { return val1 < val2; }
        protected int getDepth() { return _node.getDepth(); }
        protected int getLeftDepth() { return _node.getLeftDepth(); }
        protected int getRightDepth() { return _node.getRightDepth(); }
        protected double getObjValue() throws IloException { return _node.getNodeCallback().getObjValue(_index); }
        protected double getEstimatedObjValue() throws IloException { return _node.getNodeCallback().getEstimatedObjValue(_index); }
        int getId() { return _id; }
        public NodeEvaluator makeClone() {
            try { return (NodeEvaluator)clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        boolean isInit() throws IloException { return _init; }
        /**
         * Only marks the evaluator as initialised; the node is not kept.
         */
        void initNode(CpxNode node) throws IloException { _init = true; }
        double evaluateNode(CpxNode node, int nodeIndex) throws IloException {
            _node = node;
            // Node and index are set before evaluate, so the accessors read this node.
            _index = nodeIndex;
            return evaluate();
        }
        boolean callSubsume(double e1, double e2) { return subsume(e1, e2); }
    }

    /** A user limit of the goal search below a node (see <code>limitSearch</code>):
     * once <code>check</code> says it is reached, the nodes it governs are pruned. */
    public static abstract class SearchLimit implements Cloneable {
        boolean _violated;
        CpxNode _node;
        protected abstract boolean check() throws IloException;
        protected int getDepth() { return _node.getDepth(); }
        protected int getLeftDepth() { return _node.getLeftDepth(); }
        protected int getRightDepth() { return _node.getRightDepth(); }
        protected double getObjValue() throws IloException { return _node.getBranchCallback().getObjValue(); }
        protected double getEstimate() { return _node.getEstimate(); }
        public SearchLimit makeClone() {
            try { return (SearchLimit)clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        void initNode(CpxNode node) throws IloException { _node = node; }
        boolean isViolated() { return _violated; }
        boolean checkNode(CpxNode node) {
            _node = node;
            // checkNode declares no IloException, so one from check leaves as a RuntimeException
            // with it as the cause.
            try { return check(); } catch (IloException e) { throw new RuntimeException(e); }
        }
        void setViolated() { _violated = true; }
    }

    /** Both goals, the first one first. */
    public Goal and(Goal g1, Goal g2) throws IloException { return new CpxAndGoal(g1, g2); }
    /** Branches: one child runs g1, the other g2. */
    public Goal or(Goal g1, Goal g2) throws IloException { return or(g1, g2, 1e20, 1e20); }
    /** Branches with estimates of the children's objective. */
    public Goal or(Goal g1, Goal g2, double d1, double d2) throws IloException {
        // Goals and estimates in matching positions, as CpxOrGoal reads them.
        return new CpxOrGoal(new Goal[] {g1, g2}, new double[] {d1, d2});
    }
    /** Fails the node: it is pruned. */
    public Goal failGoal() throws IloException { return new CpxFailGoal(); }
    /** Adds the constraint to the node and the subtree below it. */
    public Goal constraintGoal(IloConstraint c) throws IloException { return new CpxCutGoal(c); }
    public Goal constraintGoal(IloConstraint[] cs) throws IloException { return new CpxCutArrayGoal(cs); }
    /** Adds the constraint to the node and, as a cut, to every node after it. */
    public Goal globalCutGoal(IloConstraint c) throws IloException { return new CpxGlobalCutGoal(c); }
    public Goal globalCutGoal(IloConstraint[] cs) throws IloException { return new CpxGlobalCutArrayGoal(cs); }
    /** Branches as the engine would. */
    public Goal branchAsCplex() throws IloException { return new CpxBranchAsCplex(); }
    /** The goal with its search limited. */
    public Goal limitSearch(Goal goal, SearchLimit limit) throws IloException {
        // The limit goal runs first, so it is in place before the goal branches.
        return and(new CpxLimitSearchGoal(limit), goal);
    }
    /** The goal with the open nodes below it chosen by the evaluator. */
    public Goal apply(Goal goal, NodeEvaluator evaluator) throws IloException {
        // The evaluator goal runs first, so it is in place before the goal makes nodes.
        return and(new CpxApplyGoal(evaluator), goal);
    }
    /** With false, the nodes are chosen by the node evaluators applied. */
    public void setDefaultSearch(boolean b) throws IloException { _cplexi._defaultSearch = b; }

    /** Solves the active model searching with the goal at the root.
     * @return whether a feasible solution was found. */
    public boolean solve(Goal goal) throws IloException {
        CplexI c = _cplexi;
        // The callbacks in use before the goal solve, restored at the end; meanwhile the four used
        // below replace any user callbacks of their kinds.
        CpxCallback[] old = c._callbacks.clone();
        // A fresh root holds the goal for this solve only; its estimate is 1e20.
        c._root = new CpxNode(this, 1e20);
        c._root.addGoalStack(goal);
        // Global cuts from an earlier goal solve must not carry over.
        c._globalCuts.clear();
        try {
            use(new CpxGoalBranchCallback(c));
            use(new CpxGoalNodeCallback(c));
            use(new CpxGoalIncumbentCallback(c, 1e-6));
            use(new CpxGoalLazyConstraintCallback(c));
            return c.solve();
        } finally {
            // Copied back into the existing array rather than replacing it.
            System.arraycopy(old, 0, c._callbacks, 0, old.length);
            c._root = null;
            // A setDefaultSearch(false) therefore lasts for one goal solve only.
            c._defaultSearch = true;
        }
    }
}
