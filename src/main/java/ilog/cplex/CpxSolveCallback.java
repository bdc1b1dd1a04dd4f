/*
 * Callback that lets user code give the solver a starting point for a node LP, re-solve that LP
 * and inspect the result. The object-based setVectors turns variables and ranges into column and
 * row indices and passes them to the index-based overload. That overload scatters the values into
 * full-length arrays, maps them into the node LP's space with CPXcrushx/CPXcrushpi when a reduced
 * LP exists, and hands them to CPXcopystart. solveAlg then runs an optimizer on the node LP, and
 * isPfeas, isDfeas and getCplexStatus read back its outcome.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

class CpxSolveCallback extends CpxControlCallback {
    CpxSolveCallback(IloCplex.Callback user) { super(user); }

    @Override
	int getCBType() { return Solve; }

    @Override
	void setVectors(double[] colVal,
			IloNumVar[] vars, int offVar, int numVar,
			double[] rowVal,
			IloRange[] rngs, int offRng, int numRng)
        throws IloException
    {
        // vIdx is sized offVar+numVar so that vIdx[i] lines up with colVal[i]; slots below offVar
        // stay 0 and are never read.
        int nv = offVar+numVar;
        int[] vIdx = new int[nv];
        for (int i = offVar; i < nv; i++)
            vIdx[i] = getVarIndexValue(vars[i]);
        int nr = offRng+numRng;
        int[] rIdx = new int[nr];
        for (int i = offRng; i < nr; i++)
            rIdx[i] = getIndexValue(rngs[i]);
        setVectors(colVal,vIdx,offVar,numVar,
                   rowVal,rIdx,offRng,numRng);
    }

    final void setVectors(double[] colVal,
			  int[] vIdx, int offVar, int numVar,
			  double[] rowVal,
			  int[] rIdx, int offRng, int numRng)
        throws IloException
    {
        final int ncols = getNcols();
        final int nrows = getNrows();
        // A nonzero reduced-LP handle means presolve is active, and the collected values must be
        // crushed before use.
        final boolean presolved = (getRedLP() != 0);
        final int ncols_orig = presolved ? ncols :  Cplex.CPXgetnumcols(getEnv(), getNodeLP());
        final int nrows_orig = presolved ? nrows : Cplex.CPXgetnumrows(getEnv(), getNodeLP());
        // Each column and row the caller does not name keeps a start value of 0.0.
        final double[] z0 = new double[ncols_orig];
        final double[] w0 = new double[nrows_orig];
        for (int i = 0; i < ncols_orig; i++)
            z0[i] = 0.0;
        for (int i = 0; i < nrows_orig; i++)
            w0[i] = 0.0;
        // For example, offVar=2 and numVar=3 copy colVal[2..4] into z0 at positions vIdx[2..4]; a
        // null index or value array leaves that side all zero.
        if ((vIdx != null) && (colVal != null)) {
            int ls = offVar + numVar;
            for (int i = offVar; i < ls; i++)
                z0[vIdx[i]] = colVal[i];
        }
        if ((rIdx != null) && (rowVal != null)) {
            int ls = offRng + numRng;
            for (int i = offRng; i < ls; i++) 
                w0[rIdx[i]] = rowVal[i];
        }
        // With presolve, z0/w0 are in the unreduced model's dimensions and are crushed into arrays
        // sized to the node LP; a side without indices stays null, so no start is copied for it.
        if (presolved) {
            double[] z1 = null;
            double[] w1 = null;
            if (vIdx != null) {
                z1 = new double[Cplex.CPXgetnumcols(getEnv(), getNodeLP())];
                for (int i = 0; i < z1.length; i++)
                    z1[i] = 0.0;
                CALL(Cplex.CPXcrushx(getCplexI().getEnv(),
                                     getCplexI().getLP(),
                                     z0, z1));
            }
            if (rIdx != null) {
                w1 = new double[Cplex.CPXgetnumrows(getEnv(),getNodeLP())];
                for (int i = 0; i < w1.length; i++)
                    w1[i] = 0.0;
                CALL(Cplex.CPXcrushpi(getCplexI().getEnv(),
                                      getCplexI().getLP(),
                                      w0, w1));
            }
            CALL(Cplex.CPXcopystart(getEnv(),getNodeLP(),null,null,z1,null,null,w1));
        } else {
            // The parameters are reused to pass null for a side that has no index array, so
            // CPXcopystart gets a start only for the sides that were given.
            colVal = vIdx != null ? z0 : null;
            rowVal = rIdx != null ? w0 : null;
            CALL(Cplex.CPXcopystart(getEnv(),getNodeLP(),null,null,colVal,null,null,rowVal));
        }
    }

    /**
     * CPXsolninfo writes the primal feasibility flag into _intAux[0]; if the query fails, the node
     * is reported as not feasible.
     */
    final boolean isPfeas() throws IloException {
        if ( Cplex.CPXsolninfo(getEnv(),getNodeLP(),null,null,null,_intAux) != 0 ) {
            return false;
        }
        else {
            return _intAux[0] == 1;
        }
    }

    final boolean isDfeas() throws IloException {
        // Same as isPfeas, but reads the dual feasibility flag.
        if ( Cplex.CPXsolninfo(getEnv(),getNodeLP(),null,null,_intAux,null) != 0 ) {
            return false;
        }
        else {
            return _intAux[0] == 1;
        }
    }

    final int getCplexStatus() throws IloException {
        return Cplex.CPXgetstat(getEnv(),getNodeLP());
    }

    /**
     * Code 1 runs CPXprimopt, 3 runs CPXhybnetopt and 4 runs CPXhybbaropt; any other code, 2
     * included, runs CPXdualopt on the node LP.
     */
    final void solveAlg(int alg) throws IloException {
        int status;
        switch ( alg ) {
        case 1:  status = Cplex.CPXprimopt(getEnv(),getNodeLP()); break;
        case 3:  status = Cplex.CPXhybnetopt(getEnv(),getNodeLP(),100); break;
        case 4:  status = Cplex.CPXhybbaropt(getEnv(),getNodeLP(),0); break;
        default: status = Cplex.CPXdualopt(getEnv(),getNodeLP()); break;
        }
        // status 1101 is tolerated as a non-fatal result
        if ( status != 0 && status != 1101 )
            throw new CpxException(status,Cplex.CPXgeterrorstring(getEnv(),status));
    }

    /**
     * Stores user action code 2 through the same setUserAction mechanism that
     * CpxSolveCallbackFunction sets up before callmain.
     */
    final void useSolution() {
        setUserAction(2);
    }

}
