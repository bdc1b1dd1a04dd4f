/*
 * Lazy constraint callback whose main passes itself to CplexI.postGlobalCuts. addGlobalCut adds
 * one range through the inherited add method.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

public class CpxGoalLazyConstraintCallback extends IloCplex.LazyConstraintCallback{
    CplexI _cplex;

    public CpxGoalLazyConstraintCallback(CplexI cplex){
        _cplex = cplex;
    }

    void addGlobalCut(IloRange r)throws IloException{
        add(r);
    }

    protected void main() throws IloException{
        _cplex.postGlobalCuts(this);
    }
}
