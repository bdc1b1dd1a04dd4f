/*
 * Each execution clones the stored limit, initializes the clone for the current node and pushes it
 * onto that node's limit stack.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxLimitSearchGoal extends CpxGoal {
	IloCplex.SearchLimit _limit;
	public CpxLimitSearchGoal(IloCplex.SearchLimit limit) {
		_limit=limit;
	}
	public IloCplex.Goal execute(IloCplex cplex) throws IloException {
		IloCplex.SearchLimit lim = _limit.makeClone();
		lim.initNode(getNode());
		getNode().addLimitStack(lim);
		return null;
	}
}
