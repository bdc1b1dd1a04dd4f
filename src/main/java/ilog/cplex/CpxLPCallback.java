/*
 * Exposes LP progress values to a user callback by reading numbered integer and double info
 * entries through getIntInfo and getDoubleInfo inherited from CpxCallback. The objective and
 * feasibility accessors branch on getWherefrom(), so the wherefrom code must already be set on the
 * callback, as CpxLPCallbackFunction does before calling callmain. When wherefrom is 2, primal
 * feasibility is derived from a numeric value and dual feasibility from an integer flag; at any
 * other location the roles swap.
 */
package ilog.cplex;

import ilog.concert.IloException;

/**
 * Internal class not documented
 * 
 * Used to implement user callbacks for LP
 */
class CpxLPCallback extends CpxCallback {
    /**
     * Callback category fixed at construction and returned unchanged by getCBType.
     */
    int _type;
	
    CpxLPCallback(IloCplex.Callback cb, int type){
        super(cb); _type = type;
    }


    int getCBType(){ return _type; }

    /**
     * At wherefrom 2 this reads double info 2, the same entry getDualObjValue reads; any other
     * location reads info 1.
     */
    final double getObjValue() throws IloException {
        int wf = getWherefrom();
        if(wf==2)
	    return getDoubleInfo(2);
        else
	    return getDoubleInfo(1);
    }

    final double getDualObjValue() throws IloException {
	return getDoubleInfo(2);
    }

    final double getInfeasibility() throws IloException {
	return getDoubleInfo(3);
    }

    final double getDualInfeasibility() throws IloException {
	return getDoubleInfo(4);
    }

    /**
     * At wherefrom 2, feasible means getInfeasibility() is at most 0.0; elsewhere it means integer
     * info 5 equals 1.
     */
    final boolean isFeasible() throws IloException {
        int wf = getWherefrom();
        if(wf==2)
            return (getInfeasibility()<=0.0);
        else
	    return (getIntInfo(5)==1);
    }
 
    /**
     * Mirror of isFeasible: an integer flag at wherefrom 2, a nonpositive dual infeasibility
     * elsewhere.
     */
    final boolean isDualFeasible() throws IloException {
        int wf = getWherefrom();
        if(wf==2)
	    return (getIntInfo(6)==1);
        else
	    return (getDualInfeasibility()<=0.0);
    }
 
    final int getNiterations() throws IloException {
	return getIntInfo(7);
    }

    // presolve statistics
    final int getNremovedRows() throws IloException {
	return getIntInfo(13);
    }

    final int getNremovedCols() throws IloException {
	return getIntInfo(14);
    }

    final int getNaggregations() throws IloException {
	return getIntInfo(15);
    }

    final int getNmodifiedCoeffs() throws IloException {
	return getIntInfo(16);
    }

    // push and exchange counts
    final int getNprimalPushes() throws IloException {
	return getIntInfo(8);
    }

    final int getNprimalExchanges() throws IloException {
	return getIntInfo(9);
    }

    final int getNdualPushes() throws IloException {
	return getIntInfo(10);
    }

    final int getNdualExchanges() throws IloException {
	return getIntInfo(11);
    }

    // superbasic count
    final int getNsuperbasics() throws IloException {
	return getIntInfo(12);
    }
}
