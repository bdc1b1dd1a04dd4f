package ilog.cplex;

import ilog.concert.IloException;

public class CpxAndGoal extends CpxGoal {

    IloCplex.Goal _goal1 = null;
    IloCplex.Goal _goal2 = null;

    /**
     * Execution order is g1 then g2.
     */
    public CpxAndGoal(IloCplex.Goal g1, IloCplex.Goal g2) {
	_goal1 = g1;
	_goal2 = g2;
    }
  
    // Pushes _goal2 first so that _goal1 is executed before it
    public IloCplex.Goal execute(IloCplex cplex) throws IloException {
	getNode().addGoalStack(_goal2);
	getNode().addGoalStack(_goal1);
	return null;
    }

}
