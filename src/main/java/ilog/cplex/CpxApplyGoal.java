/*
 * Attaches a clone of a node evaluator to the current node and switches off default search. An
 * evaluator with id -1 gets a fresh id from a synchronized class-wide counter starting at 0.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxApplyGoal extends CpxGoal {
    IloCplex.NodeEvaluator _eval = null;
    static int _evalId = 0;

    static synchronized int getNewEvalId() { return _evalId++; }

    public CpxApplyGoal(IloCplex.NodeEvaluator eval) {
	if (eval.getId() == -1) {
	    eval._id = getNewEvalId();
	}
	_eval = eval;
    }

    public IloCplex.Goal execute(IloCplex cplex) throws IloException {
	IloCplex.NodeEvaluator eval = _eval.makeClone();
	getNode().addEvaluator(eval);
	cplex.setDefaultSearch(false);
	return null;
    }

}
