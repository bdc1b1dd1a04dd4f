package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * The <code>CpxHeuristicCallback</code> class is used to define
 * primal heuristics that can provide integer feasible solutions
 * during the cplex MIP search.
 */
class CpxHeuristicCallback extends CpxControlCallback{

    /**
     * One-element arrays owned by the caller, so values written here reach the caller.
     */
    double[] _objVal;
    double[] _x = null;
    int[] _checkFeas;

    /**
     * Used internally to set the objective value array for the
     * current solution.
     * 
     * @param objVal one element array of double, whose value is the
     * objective value for the given solution.
     */ 
    final void setObjVal(double[] objVal){
	_objVal = objVal;
    }
    /**
     * Used internally to set the vector of variables values for the
     * current solution.
     * 
     * @param x set of values of the columns of the node problem.
     */ 
    final void setX(double[] x){
	_x = x;
    }
    /**
     * Used internally to set the feasibility check flag for the
     * current solution.
     * 
     * @param chkFeas one element array of int whose value is set to 1
     * when a solution is provided.
     */ 
    final void setChkFeas(int[] chkFeas){
	_checkFeas = chkFeas;
    }

    CpxHeuristicCallback(IloCplex.Callback callback){
	super(callback);
    }


    int getCBType(){
	return Heuristic;
    }


  /**
    * Sets the bounds of the specified variable to the specified
    * bounds in the node problem. 
    * It does not change the bounds of the (original) problem
    * associated to the current MIP model. 
    *
    * @param variable The specified variable.
    * @param lowerBound The specified lower bound.
    * @param upperBound The specified upper bound.
    * @exception IloException throws an exception if the variable is
    * not part of the presolved problem.
    */ 
    void setBounds(IloNumVar variable,
				   double lowerBound,
				   double upperBound) throws IloException{
	// The single-variable form wraps its arguments into one-element arrays.
	setBounds(new int[] {getVarIndexValue(variable)},
		  new double[] {lowerBound},
		  new double[] {upperBound},
		  1);
    }
  /**
    * Sets the bounds of the specified variables to the specified
    * bounds in the node problem. The bounds of the specified
    * vars[offset:offset+length-1] are set to the values at the same
    * positions of the bound arrays. 
    * It does not change the bounds of the (original) problem
    * associated to the current MIP model. 
    *
    * @param vars The specified variables.
    * @param lowerBounds The specified lower bounds.
    * @param upperBounds The specified upper bounds.
    * @param offset The specifier offset.
    * @param length The specified length.
    * @exception IloException throws an exception if a variable is not
    * part of the presolved problem.
    */ 
    void setBounds(IloNumVar[] vars, double[] lowerBounds,
			  double[] upperBounds, int offset,
			  int length) throws IloException{
	int[] indices = new int[length];
	for (int i=0; i < length; ++i)
	    indices[i] = getVarIndexValue(vars[i + offset]);
	// With offset 0 the caller's arrays are passed as they are, and only the first length entries
	// are used. Otherwise the slice is copied to start at 0, because the overload below reads from
	// index 0.
	if (offset == 0)
	    setBounds(indices,lowerBounds,upperBounds,length);
	else{
	    double[] lowerBoundsSend = new double[length];
	    double[] upperBoundsSend = new double[length];
	    System.arraycopy(lowerBounds,offset,lowerBoundsSend,0,length);
	    System.arraycopy(upperBounds,offset,upperBoundsSend,0,length);
	    setBounds(indices, lowerBoundsSend, upperBoundsSend, length);
	}
    }

  /**
    * Sets the solution to the specified values for
    * vars[offset:offset+length-1]. The other columns keep the values
    * of the current node solution. The solution is handed to cplex
    * with feasibility checking requested.
    * 
    * @param vars The specified variables.
    * @param values The specified values.
    * @param offset The specified offset.
    * @param length The specified length.
    * @param objValue The specified objective value.
    * @exception IloException throws an exception if a variable is not
    * associated to the original problem.
    */ 
    void setSolution(IloNumVar[] vars, double[] values,
			    int offset, int length,
			    double objValue) throws IloException{
	int ii;
	// indices has length + offset entries so that indices[i] lines up with values[i]. The first
	// offset entries stay 0 and are never read, since setSolution loops from offset.
	int[] indices = new int[length + offset];
	for (ii=offset; ii < length + offset; ++ii)
	    indices[ii] = getVarIndexValue(vars[ii]);
	setSolution(indices, values, offset, length, objValue);
    }

    /**
     * An error from CPXsolninfo yields false instead of an exception. _intAux is used as scratch
     * space.
     */
    final boolean isPfeas() throws IloException{
	if (Cplex.CPXsolninfo(getEnv(), getNodeLP(),
			      null, null, null, _intAux) != 0)
	    return false;
	return (_intAux[0] == 1);
    }
    final boolean isDfeas()throws IloException{
	if (Cplex.CPXsolninfo(getEnv(), getNodeLP(),
			      null, null, _intAux, null) != 0)
	    return false;
	return (_intAux[0] == 1);
    }

    final int getCplexStatus()throws IloException{
	return Cplex.CPXgetstat(getEnv(),getNodeLP());
    }

    /**
     * Any flag other than 1, 3 or 4, including 2, runs the dual simplex.
     */
    final void solveAlg(int flag)throws IloException{
	int stat = 0;
	switch(flag){
	    case 1: stat =Cplex. CPXprimopt(getEnv(), getNodeLP()); break;
	    case 3: stat =Cplex. CPXhybnetopt(getEnv(), getNodeLP(),100); break;
	    case 4: stat =Cplex. CPXhybbaropt(getEnv(), getNodeLP() ,0); break;
	    default: stat =Cplex. CPXdualopt(getEnv(), getNodeLP()); break;
	}
	// Status 1101 is accepted like 0. Any other nonzero status throws with CPLEX's message.
	if ((stat != 0) && (stat != 1101))
	    throw new CpxException(stat,
				   Cplex.CPXgeterrorstring(getEnv(), stat));
    }

    final void getSolnInfo(int [] stat){
    }

    /**
     * indices are original column numbers. When a presolved LP exists they are first mapped
     * through the presolve column status. For example, stat[7] = 3 changes column 3 of the node
     * LP. A negative mapping throws error 1201.
     */
    final void setBounds(int[] indices, double[] lowerBounds,
			  double[] upperBounds, int length) throws IloException
    {
	int ii;
	int[] jIndices = new int[length];
	boolean preLP = (getRedLP() != 0);

	if (preLP){
	    // map original column indices to presolved ones
	    int[] stat = new int[getNcols()];
	    CALL(Cplex.CPXgetprestat(getCplexI().getEnv(),
				     getCplexI().getLP(), null, stat,
				     null, null, null));

	    for (ii=0; ii < length; ++ii){
		int jcol = stat[indices[ii]];
		if (jcol < 0)
		    throw new CpxException(1201,
					   Cplex.CPXgeterrorstring(getEnv(), 1201));
		jIndices[ii] = jcol;
	    }
	}
	else{
	    for (ii=0; ii < length; ++ii)
		jIndices[ii] = indices[ii];
	}

	// Lower and upper bounds are changed in two CPXchgbds calls that share one sense array: it is
	// filled with 'L' first, then with 'U'.
	byte [] bdSense = new  byte[length];
	for(ii=0; ii < length;++ii){
	    bdSense[ii]= 'L';
	}
	CALL(Cplex.CPXchgbds(getEnv(),getNodeLP(),length,jIndices,bdSense,lowerBounds));

	for(ii=0; ii < length;++ii){
	    bdSense[ii]= 'U';
	}
	CALL(Cplex.CPXchgbds(getEnv(),getNodeLP(),length,jIndices,bdSense,upperBounds));
    }

    /**
     * Starts from the current node solution over all ncols columns and overwrites only the given
     * entries, so _x must hold at least ncols values. The three output slots are written only
     * after _x has been filled.
     */
    final void setSolution(int [] indices, double [] values,
			   int offset, int length, double objValue)
	throws IloException{
	int i;
	int ncols = getNcols();
	CALL(Cplex.CPXgetcallbacknodex(getEnv(), getCBdata(), getWherefrom(),
				       _x, 0, ncols - 1));
	for(i=offset; i < offset + length; i++){
	    _x[(indices[i])] = values[i];
	}
	_objVal[0] = objValue;
	_checkFeas[0] = 1;
	_userAction[0] = 2;
    }
}
