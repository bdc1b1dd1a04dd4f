/*
 * Runs one node of a goal-driven search. Goals sit on a linked stack that solve pops and executes
 * until it reaches an OR goal, an unrecognized goal or a point where cuts were added, and then
 * hands off to makeBranch. makeBranch builds a child that inherits the goal stack, limits and
 * evaluators, lends it the callbacks while its first goals run, and records it in _newNodes. Cuts
 * gathered along the way are exposed through getCuts and getGlobalCuts and can be checked against
 * incumbent values by checkFeasibility.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;

class CpxNode {

    /**
     * Capacity of _newNodes; makeBranch stores each child at _nNewNodes, so a node can record at
     * most two children before the index runs past the array.
     */
    private  static final int MAX_NUM_NODES = 2;

    /**
     * Top of a singly linked goal stack; a push makes a new head pointing at the old one, so a
     * child can share the parent's cells without either node's pushes or pops changing the other's
     * view.
     */
    private GoalStack           _goalStack  = null;
    private LimitStack          _limitStack = null;
    /**
     * _evaluators heads the evaluator list in the order added; _nextEval marks the first one
     * evaluate has not yet run, and is null once all have run.
     */
    private EvaluatorInfo       _evaluators = null;
    private EvaluatorInfo	_nextEval = null;
    /**
     * Set by evaluate when an evaluator returns Double.MAX_VALUE, which stops any further
     * evaluation of this node.
     */
    private boolean		_fathomed = false;
    private boolean		_fail = false;
    /**
     * _ranges holds cuts for this node only and _globalRanges cuts added as global;
     * prepareToBranch replaces both with empty lists, and checkFeasibility reads both.
     */
    private java.util.ArrayList _ranges     = new java.util.ArrayList();
    private java.util.ArrayList _globalRanges = new java.util.ArrayList();
    private double              _estimate;
    private CpxNode[]           _newNodes;
    private int                 _nNewNodes;
    private CpxNodeCallback     _ndCallback;
    private CpxBranchCallback   _brCallback;
    private CpxIncumbentCallback _incCallback;
    /**
     * _nSons counts children made by makeBranch, and zero selects sharing over cloning in the copy
     * methods; _depth counts branchings from the root, _lDepth only those where the node was its
     * parent's first child.
     */
    private int			_nSons;
    private int			_depth;
    private int                 _lDepth;
    IloCplex _cplex;
    IloCplex.NodeId             _nId;

    protected class GoalStack {
        GoalStack      _prev;
        IloCplex.Goal  _goal;

        GoalStack(IloCplex.Goal g, GoalStack previous) { _goal = g; _prev = previous; }
    }

    protected class LimitStack {
        LimitStack          _prev;
        IloCplex.SearchLimit  _limit;

        LimitStack(IloCplex.SearchLimit limit, LimitStack previous) { _limit = limit; _prev = previous; }
    }

    protected class EvaluatorInfo {
	IloCplex.NodeEvaluator _evaluator;
	double		     _evaluation;
	EvaluatorInfo      _next;

	EvaluatorInfo (IloCplex.NodeEvaluator evaluator) {
	    _evaluator = evaluator;
	    _evaluation = Double.MIN_VALUE;
	    _next = null;
	}
    }



    CpxNode(IloCplex cplex, double estimate) {
        _estimate     = estimate;
        _newNodes     = new CpxNode[MAX_NUM_NODES];
        _nNewNodes    = 0;
        _ndCallback   = null;
        _brCallback   = null;
        _incCallback  = null;
	_nSons        = 0;
        _cplex = cplex;
    }

    final IloCplex getCplex()
    { return _cplex; }

    void addGoalStack(IloCplex.Goal g) {
        if ( g==null )
            return;
        g._node = null;
        _goalStack = new GoalStack(g, _goalStack);
    }
    
    final IloCplex.Goal popGoalStack() {
        if ( _goalStack==null )
            return null;
        IloCplex.Goal g = _goalStack._goal;
        _goalStack = _goalStack._prev;
        return g;
    }

    final void addLimitStack(IloCplex.SearchLimit limit)
    { _limitStack = new LimitStack(limit, _limitStack); }

    final boolean checkLimits() {
	boolean withinLimits = true;
	LimitStack limitStack = _limitStack;
	IloCplex.SearchLimit limit = null;

	// Walks from the most recently pushed limit downward and stops at the first one already
	// violated or failing checkNode; marking it makes later calls return false through isViolated
	// without running checkNode again.
	while(limitStack != null)  {
	    limit = limitStack._limit;
	    if (limit.isViolated() || limit.checkNode(this)) {
		withinLimits = false;
		limit.setViolated();
		break;
	    }
	    limitStack = limitStack._prev;
	}
	return withinLimits;
    }

    final void performBranch() throws IloException
    {
        // Runs CpxGoal goals from the top until the stack empties or the top is null, an OR goal
        // or another goal type; each goal's returned goal is pushed, and a null return pushes
        // nothing.
        while ( _goalStack != null && _goalStack._goal != null && !(_goalStack._goal instanceof CpxOrGoal) ) {
            if ( _goalStack._goal instanceof CpxGoal ) {
                IloCplex.Goal g = this.popGoalStack();
                IloCplex.Goal h = g.executeNode(_cplex,this);
                this.addGoalStack(h);
            }
            else
                break;
        }
    }

    final void addCut(IloConstraint range)
    { _ranges.add(range); }

    final void addCuts(IloConstraint[] array) {
	for (int i=0; i<array.length; i++) {
	    addCut(array[i]);
	}
    }

    final void addGlobalCut(IloConstraint range) 
    { _globalRanges.add(range); }

    final void addGlobalCuts(IloConstraint[] array) {
	for (int i=0; i<array.length; i++) {
	    addGlobalCut(array[i]);
	}
    }

    /* Called only before making the branch */
    final void prepareToBranch() {
        _newNodes     = new CpxNode[MAX_NUM_NODES];
        _ranges       = new java.util.ArrayList();
        _globalRanges = new java.util.ArrayList();
    }

    final void setNodeCallback(CpxNodeCallback c)
    { _ndCallback = c; }
    final CpxNodeCallback getNodeCallback()
    { return _ndCallback; }
    final void setBranchCallback(CpxBranchCallback b, int nodeId)
    { _brCallback = b; }
    final CpxBranchCallback getBranchCallback()
    { return _brCallback; }
    final void setIncumbentCallback(CpxIncumbentCallback c)
    { _incCallback = c; }
    final CpxIncumbentCallback getIncumbentCallback()
    { return _incCallback; }

    final CpxNode makeBranch(IloCplex.Goal g, double estimate) throws IloException {
        CpxNode newnode = new CpxNode(_cplex, estimate);

	// The first child receives the parent's goal stack, limits and evaluators unchanged; later
	// children (nSons above zero) receive makeClone copies.
	this.copyGoalStack (newnode);
	this.copyLimitStack (newnode);
	this.copyEvaluators (newnode);
	// Start the child's evaluation at its first evaluator so evaluate runs all of them.
	newnode._nextEval = newnode._evaluators;

        // The callbacks are lent to the child only while performBranch runs the new goal, so goals
        // executed there can reach getValue, and are cleared afterwards.
        newnode._incCallback = this._incCallback;
        newnode._brCallback  = this._brCallback;
        newnode._ndCallback  = this._ndCallback;
        newnode.addGoalStack(g);
        newnode.prepareToBranch();
        newnode.performBranch();
        newnode._incCallback = null;
        newnode._brCallback  = null;
        newnode._ndCallback  = null;
	newnode._depth = this._depth + 1;
	// Example: a root at depth 0 with lDepth 0 gives its first child depth 1 and lDepth 1 and its
	// second child depth 1 and lDepth 0, so getRightDepth is 0 and 1 respectively.
	if (this._nSons == 0) {
	    newnode._lDepth = this._lDepth + 1;
	}
	else {
	    newnode._lDepth = this._lDepth;
	}
        _nSons ++;
        _newNodes[_nNewNodes++] = newnode;
		
        return newnode;
    }

    final boolean isFail() {
	return _fail;
    }

    final void setFail(boolean fail) {
	_fail = fail;
    }

    final int getLeftDepth() {
	return _lDepth;
    }
    final int getRightDepth() {
	return _depth - _lDepth;
    }
    final int getDepth() {
	return _depth;
    }

    final synchronized void evaluate(int nodeIndex) throws IloException {
	// Resumes at _nextEval, so evaluators already run for this node are not run again; an
	// uninitialized evaluator gets initNode first, and the loop ends at the list's end or once one
	// returns Double.MAX_VALUE.
	while (_nextEval != null && !_fathomed) {
	    if (!_nextEval._evaluator.isInit()) {
		_nextEval._evaluator.initNode(this);
	    }
	    _nextEval._evaluation = _nextEval._evaluator.evaluateNode(this, nodeIndex);
	    if (_nextEval._evaluation == Double.MAX_VALUE) {
		_fathomed = true;
	    }
	    _nextEval = _nextEval._next;
	}
    }

    final boolean subsume (CpxNode node) {
	// With no other node, or no evaluators on this one, the result is true.
	if ((node == null) || (_evaluators == null)) {
	    return true;
	}
	EvaluatorInfo thisInfo = _evaluators;
	EvaluatorInfo otherInfo = node._evaluators;
	boolean ineq = true;

	// Compares evaluations pairwise while both lists continue with evaluators of equal id; the
	// walk ends with true once callSubsume(other, this) holds, and returns false only if
	// callSubsume(this, other) holds first.
	while( thisInfo != null && otherInfo != null 
		&& thisInfo._evaluator.getId() == otherInfo._evaluator.getId()
		&& !thisInfo._evaluator.callSubsume(otherInfo._evaluation, thisInfo._evaluation) ) {
	    if (thisInfo._evaluator.callSubsume(thisInfo._evaluation, otherInfo._evaluation)) {
		ineq = false;
		break;
	    }
	    thisInfo = thisInfo._next;
	    otherInfo = otherInfo._next;
	}

	return ineq;
    }

    final boolean isFathomed() {
	return _fathomed;
    }

    final void addEvaluator(IloCplex.NodeEvaluator evaluator) {
	// Appends at the tail to keep evaluation order; if every earlier evaluator has already run,
	// _nextEval is pointed at the new one so the next evaluate call covers it.
	if (_evaluators != null) {
	    EvaluatorInfo last = _evaluators;
	    while (last._next != null) {
		last = last._next;
	    }
	    last._next = new EvaluatorInfo(evaluator);
	    if (_nextEval == null) {
		_nextEval = last._next;
	    }
	    return;
	}
	_evaluators = new EvaluatorInfo(evaluator);
	_nextEval = _evaluators;
    }

    final void copyEvaluators(CpxNode newnode) {
	EvaluatorInfo ptr = _evaluators;
	while (ptr != null) {
	    if (this._nSons == 0) {
		newnode.addEvaluator(ptr._evaluator);
	    } else {
		newnode.addEvaluator(ptr._evaluator.makeClone());
	    }
	    ptr = ptr._next;
	}
    }

    final void copyLimitStack(CpxNode newnode) {
	LimitStack stack = _limitStack;
	// Walking from the top and pushing each limit onto the child leaves the child's stack in
	// reverse order.
	while(stack != null)  {
	    if (this._nSons == 0) {
		newnode.addLimitStack(stack._limit);
	    }
	    else {
		newnode.addLimitStack(stack._limit.makeClone());
	    }
	    stack = stack._prev;
	}
    }

    final void copyGoalStack(CpxNode newnode) {
	GoalStack stack = this._goalStack;
	if (stack == null)
	    return;
	GoalStack newstack = null;
	IloCplex.Goal g = null;
	// The first child shares the whole linked stack; later pushes and pops on either node only
	// move that node's own head.
	if (this._nSons == 0) {
	    newnode._goalStack = this._goalStack;
	    return;
	}
	// Later children get a deep copy built from the top down, each clone appended below the
	// previous one, so the order matches the parent's.
	g = this._goalStack._goal.makeClone();
	newstack = new GoalStack (g, null);
	newnode._goalStack = newstack;
	stack = stack._prev;
	while (stack != null) {
	    g = stack._goal.makeClone();
	    GoalStack ptr = new GoalStack (g, null);
	    newstack._prev = ptr;
	    newstack = ptr;
	    stack = stack._prev;
	}
    }

    final void solve() throws IloException {
        if ( this._goalStack==null )
            return;
        // Unless the popped goal is an OR goal, goals keep being executed and their results
        // pushed; the loop continues past a non-CpxGoal goal only while no local cut has been
        // added.
        IloCplex.Goal g = this.popGoalStack();
        if ( !(g instanceof CpxOrGoal) ) {
            do {
                IloCplex.Goal h = g.executeNode(_cplex,this);
                this.addGoalStack(h);
                g = this.popGoalStack();
            } while ( g!=null && ((g instanceof CpxGoal) || this._ranges.size()==0) && !(g instanceof CpxOrGoal) );
        }

        // Branching happens when the goals ran out after cuts were added, or when the goal that
        // stopped the loop is not a CpxGoal; makeBranch pushes that goal onto the child, and a
        // null goal is skipped there.
        if ( (g==null && this._ranges.size()!=0) || (g!=null && !(g instanceof CpxGoal)) ) {
            this.makeBranch(g,this._estimate);
        }
        else if ( g!=null ) {
            // Otherwise a remaining goal is executed once here and its result pushed for a later
            // call.
            IloCplex.Goal h = g.executeNode(_cplex,this);
            this.addGoalStack(h);
        }
    }

    final int getNNewNodes()
    { return this._nNewNodes; }
    final double getEstimate()
    { return this._estimate; }
    final CpxNode[] getNewNodes()
    { return this._newNodes; }
    final void delNewNodes()
    { this._newNodes = null; }
    
    final java.util.ArrayList getCuts()
    { return this._ranges; }

    final java.util.ArrayList getGlobalCuts()
    { return this._globalRanges; }

    final boolean hasGoals() {
        return (this._goalStack!=null);
    }

    final CpxNode duplicate() {
        CpxNode newnode = new CpxNode(_cplex, this._estimate);
	try {
	    // Only the goal stack and estimate are copied; limits, evaluators, cuts and callbacks stay
	    // unset, and the finally block sets the count back to zero even if a clone throws.
	    this._nSons = 1;  // force deep copy of the goal stack.
	    this.copyGoalStack(newnode);
	}
	finally {
	    this._nSons = 0;
	}
        return newnode;
    }

    final double getValue(CpxNumExpr v) throws IloException {
        // One of the two callbacks must be set; when both are, the incumbent callback is used.
        if ( this._incCallback!=null)
            return this._incCallback.getValue(v);
        return this._brCallback.getValue(v);
    }

    final boolean checkFeasibility (double eps) throws IloException {
	CpxRange o;
	double val;
	int i;

	// Every cut must be a CpxRange and the incumbent callback must be set; a bound equal to
	// ±Double.MAX_VALUE is skipped, and a value fails only at least eps past a bound, so with lb 1
	// and eps 1e-6, 0.9999995 passes and 0.999 fails.
	for (i=0; i<this._ranges.size(); i++) {
	    o = (CpxRange)(_ranges.get(i));
	    CpxNumExpr e = o.getCpxExpr();
	    val = _incCallback.getValue(e);
	    if ( ((o.getLB() != -Double.MAX_VALUE) && (val <= o.getLB()-eps)) ||
		 ( (o.getUB() != Double.MAX_VALUE) && (val >= o.getUB()+eps)) ) {
		return false;
	    }
	}
	for (i=0; i<this._globalRanges.size(); i++) {
	    o = (CpxRange)(_globalRanges.get(i));
	    CpxNumExpr e = o.getCpxExpr();
	    val = _incCallback.getValue(e);
	    if ( ((o.getLB() != -Double.MAX_VALUE) && (val <= o.getLB()-eps)) ||
		 ( (o.getUB() != Double.MAX_VALUE) && (val >= o.getUB()+eps)) ) {
		return false;
	    }
	}
	return true;
    }
}
