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
        EvalVisitor v = new EvalVisitor(_cplexi.getX());
        ((CpxNumExpr)expr).accept(v);
        return v.getValue();
    }

    /** Returns the values of variables in the solution. */
    public double[] getValues(IloNumVar[] vars) throws IloException {
        double[] x = _cplexi.getX(), r = new double[vars.length];
        for (int i = 0; i < r.length; i++) r[i] = x[((CpxNumVar)vars[i]).getVarIndexValue()];
        return r;
    }

    /** Returns the objective value of the solution. */
    public double getObjValue() throws IloException {
        return _cplexi.getObjValue();
    }

    /** Releases the engine. */
    public void end() {
        try { _cplexi.end(); } catch (IloException e) { }
    }

    /** The negation of a constraint. */
    public IloConstraint not(IloConstraint con) throws IloException {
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
        for (int i = 0; i < r.length; i++)
            if (x[s._in[i].getVarIndexValue()] > 0.5) r[n++] = s._vals[i];
        return java.util.Arrays.copyOf(r, n);
    }

    // -------------------------------------------------------------- callbacks

    /** Base class of the user callbacks. */
    public static abstract class Callback implements Cloneable {
        CpxCallback cb;
        protected abstract void main() throws IloException;
        protected Object makeClone() {
            try { return clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        protected void abort() { cb.abort(); }
    }

    /** Callback called during the MIP search. */
    public static abstract class MIPCallback extends Callback {
        protected int getMyThreadNum() throws IloException { return ((CpxMIPCallback)cb).getMyThreadNum(); }
        protected int getNremainingNodes() throws IloException { return ((CpxMIPCallback)cb).getNremainingNodes(); }
    }

    /** Callback that may control the MIP search. */
    public static abstract class ControlCallback extends MIPCallback {
        protected Object getNodeData() throws IloException { return ((CpxControlCallback)cb).getNodeData(); }
        protected double getObjValue() throws IloException { return ((CpxControlCallback)cb).getObjValue(); }
    }

    /** Callback that may make or prune the branches of a node. */
    public static abstract class BranchCallback extends ControlCallback {
        protected NodeId getNodeId() throws IloException { return new NodeId(((CpxBranchCallback)cb).getNodeId()); }
        protected NodeId makeBranch(IloConstraint[] cons, double estimate, Object data) throws IloException {
            return ((CpxBranchCallback)cb).makeBranch(cons, estimate, data);
        }
        protected void prune() throws IloException { ((CpxBranchCallback)cb).prune(); }
    }

    /** Callback that may add cuts. */
    public static abstract class CutCallback extends ControlCallback {
        protected IloConstraint add(IloConstraint cut) throws IloException { return ((CpxCutCallback)cb).addCut(cut); }
    }

    /** Callback that adds lazy constraints. */
    public static abstract class LazyConstraintCallback extends CutCallback {
    }

    /** Callback that selects the next node. */
    public static abstract class NodeCallback extends MIPCallback {
        protected Object getNodeData(int node) throws IloException { return ((CpxNodeCallback)cb).getNodeData(node); }
        protected void selectNode(int node) throws IloException { ((CpxNodeCallback)cb).selectNode(node); }
    }

    /** Callback called for each new incumbent candidate. */
    public static abstract class IncumbentCallback extends ControlCallback {
        protected NodeId getNodeId() throws IloException { return new NodeId(((CpxIncumbentCallback)cb).getNodeId()); }
        protected Object getNodeData() throws IloException { return ((CpxIncumbentCallback)cb).getNodeData(); }
        protected void reject() throws IloException { ((CpxIncumbentCallback)cb).reject(); }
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
        public static final BranchDirection Up = new BranchDirection(1);
        public static final BranchDirection Down = new BranchDirection(-1);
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

    /** A goal of the goal-driven search. */
    public static abstract class Goal implements Cloneable {
        CpxNode _node;
        public abstract Goal execute(IloCplex cplex) throws IloException;
        Goal executeNode(IloCplex cplex, CpxNode node) throws IloException {
            _node = node;
            return execute(cplex);
        }
        CpxNode getNode() throws IloException { return _node; }
        public Goal makeClone() {
            try { return (Goal)clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        public int getNbranches() throws IloException { throw new UnsupportedOperationException("issue 7"); }
        public double[] getBranches(IloRange[][] ranges) throws IloException { throw new UnsupportedOperationException("issue 7"); }
    }

    /** A user evaluator of the nodes of a goal search. */
    public static abstract class NodeEvaluator implements Cloneable {
        int _id;
        int getId() { return _id; }
        public NodeEvaluator makeClone() {
            try { return (NodeEvaluator)clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        boolean isInit() throws IloException { throw new UnsupportedOperationException("issue 7"); }
        void initNode(CpxNode node) throws IloException { throw new UnsupportedOperationException("issue 7"); }
        double evaluateNode(CpxNode node, int tryLevel) throws IloException { throw new UnsupportedOperationException("issue 7"); }
        boolean callSubsume(double e1, double e2) { throw new UnsupportedOperationException("issue 7"); }
    }

    /** A user limit of the goal search below a node. */
    public static abstract class SearchLimit implements Cloneable {
        public SearchLimit makeClone() {
            try { return (SearchLimit)clone(); } catch (CloneNotSupportedException e) { return null; }
        }
        void initNode(CpxNode node) throws IloException { throw new UnsupportedOperationException("issue 7"); }
        boolean isViolated() { throw new UnsupportedOperationException("issue 7"); }
        boolean checkNode(CpxNode node) { throw new UnsupportedOperationException("issue 7"); }
        void setViolated() { throw new UnsupportedOperationException("issue 7"); }
    }

    public Goal constraintGoal(IloRange[] rngs) throws IloException { throw new UnsupportedOperationException("issue 7"); }
    public Goal or(Goal g1, Goal g2, double d1, double d2) throws IloException { throw new UnsupportedOperationException("issue 7"); }
    public void setDefaultSearch(boolean b) throws IloException { _cplexi._defaultSearch = b; }
}
