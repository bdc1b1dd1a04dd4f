/*
 * Turns the branches of the current node into constraint goals joined by or-goals, weighted with
 * the values getBranches returns.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

public class CpxBranchAsCplex extends IloCplex.Goal {

    public CpxBranchAsCplex() {
    }

    // Rebuilds CPLEX's own branches as a chain of or-goals
    public IloCplex.Goal execute(IloCplex cplex) throws IloException {
	IloCplex.Goal result = null;
	int nb = getNbranches();
	if (nb > 0) {
	    IloRange[][] ranges = new IloRange[nb][];
	    double[] d = getBranches(ranges);
	    for (int i = 0;i < nb ; i++) {
		IloCplex.Goal l = cplex.constraintGoal(ranges[i]);
		// The first branch only seeds result, so d[i-1] is first read at i=1; with three branches
		// the result is or(or(b0,b1,d[0],d[1]),b2,d[1],d[2]), and with none it stays null.
		if (result != null)
		    result = cplex.or(result,l,d[i-1],d[i]);
		else 
		    result = l;
	    }
	}
	return result;
    }

}
