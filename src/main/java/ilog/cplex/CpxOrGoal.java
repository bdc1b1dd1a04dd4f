package ilog.cplex;

import ilog.concert.IloException;

/** Or-goal: the node branches once per alternative, with its estimate. */
public class CpxOrGoal extends CpxGoal {
    IloCplex.Goal[] _goals;
    double[]        _est;

    CpxOrGoal(IloCplex.Goal[] goals, double[] est) {
        _goals = goals;
        _est = est;
    }

    public IloCplex.Goal execute(IloCplex cplex) throws IloException {
        // One branch per goal, in order, with the estimate at the same position; _est needs at
        // least _goals.length entries.
        for (int i = 0; i < _goals.length; i++)
            getNode().makeBranch(_goals[i], _est[i]);
        // Nothing more runs at this node; the branches carry the goals on.
        return null;
    }
}
