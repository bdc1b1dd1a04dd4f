/*
 * Reads solver state from inside a MIP callback. Each query takes the environment, callback data
 * and wherefrom value held by the CpxCallback base, which the dispatcher sets before the user code
 * runs, and passes them to a native Cplex call whose status goes through CALL. The answer is then
 * read from a one-element shared buffer (_intAux, _objectAux or _doubleAux). Most accessors only
 * forward a fixed integer code to getIntInfo or getDoubleInfo. Objective coefficients are instead
 * read from the model's own environment and LP.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxMIPCallback extends CpxCallback {
   protected CpxMIPCallback(IloCplex.Callback callback) {
	super(callback);
   }
   
   /**
    * Reports MIP as the type this callback is registered under; the dispatcher looks callbacks up
    * by such a type and a thread number.
    */
   int getCBType() {
   	return MIP;
   }
    /**
     * The native call fills the shared _intAux, so the value is read right after it, before
     * another query reuses the buffer.
     */
    int getIntNodeInfo(int info, int nodeno) throws IloException {
      try {
         CALL(Cplex.CPXgetcallbacknodeinfo(getEnv(),getCBdata(),getWherefrom(),nodeno,info,_intAux));
	 return _intAux[0];
       }
      catch (IloException e){
	 throw e;
      }
   }
    int getIntSeqInfo(int info, int nodeno) throws IloException {
      try {
         CALL(Cplex.CPXgetcallbackseqinfo(getEnv(),getCBdata(),getWherefrom(),nodeno,info,_intAux));
	 return _intAux[0];
       }
      catch (IloException e){
	 throw e;
      }
   }
    /**
     * Object-valued counterparts of the integer node and sequence queries, returned through the
     * shared _objectAux.
     */
    Object getObjectNodeInfo(int info, int nodeno) throws IloException {
      try {
         CALL(Cplex.CPXgetcallbacknodeinfo(getEnv(),getCBdata(),getWherefrom(),nodeno,info,_objectAux));
	 return _objectAux[0];
       }
      catch (IloException e){
	 throw e;
      }
   }
    Object getObjectSeqInfo(int info, int nodeno) throws IloException {
      try {
         CALL(Cplex.CPXgetcallbackseqinfo(getEnv(),getCBdata(),getWherefrom(),nodeno,info,_objectAux));
	 return _objectAux[0];
       }
      catch (IloException e){
	 throw e;
      }
   }
   final int getMyThreadNum() throws IloException {
      return getIntInfo(122);
   }
   final int getUserThreads() throws IloException {
      return getIntInfo(123);
   }
   final boolean hasIncumbent() throws IloException {
      // Only an integer answer of exactly 1 counts as true.
      return (getIntInfo(109) == 1);
   }
   final double getBestObjValue() throws IloException {
      return getDoubleInfo(102);
   }
   final double getCutoff() throws IloException {
      return getDoubleInfo(106);
   }
   final double getIncumbentObjValue() throws IloException {
      return getDoubleInfo(101);
   }
   /**
    * Fetches one incumbent entry by requesting the range j..j into _doubleAux.
    */
   final double getIncumbentValue(int j) throws IloException {
      CALL(Cplex.CPXgetcallbackincumbent(getEnv(),getCBdata(),getWherefrom(),
                                         _doubleAux,j,j));
      return _doubleAux[0];
   }
   /**
    * Requires a non-empty indices array and a values array at least as long. One native call reads
    * the contiguous range from the smallest to the largest index, and the wanted entries are then
    * picked out: for indices {5,2,7}, first is 2, last is 7, buf holds 6 values and values[0]
    * takes buf[3].
    */
   final void getIncumbentValues(double[] values, int[] indices) throws IloException {
   	int first = indices[0];
   	int last = indices[0];
   	int len = indices.length;
   	for (int i = 1; i < len; i++) {
   		// The else branch is enough because a value above last cannot also be below first.
   		if (indices[i] > last) last = indices[i];
   		else if (indices[i] < first) first = indices[i];
   	}
   	// The buffer size follows the spread of the indices, not their count.
   	double[] buf = new double[last-first+1];
	CALL(Cplex.CPXgetcallbackincumbent(getEnv(),getCBdata(),getWherefrom(),
                                         buf,first,last));
   	for (int i = 0; i < len; i++)
   		values[i] = buf[indices[i]-first];
   }
   final int getNnodes() throws IloException {
      return getIntInfo(103);
   }
   final int getNremainingNodes() throws IloException {
      return getIntInfo(104);
   }
   final int getNiterations() throws IloException {
      return getIntInfo(105);
   }
   // CPX Separation
   final int getNcliques() throws IloException {
      return getIntInfo(107);
   }
   final int getNcovers() throws IloException {
      return getIntInfo(108);
   }
   final int getNflowCovers() throws IloException {
      return getIntInfo(110);
   }
   final int getNflowPaths() throws IloException {
      return getIntInfo(119);
   }
   final int getNGUBcovers() throws IloException {
      return getIntInfo(111);
   }
   final int getNfractionalCuts() throws IloException {
      return getIntInfo(115);
   }
   final int getNdisjunctiveCuts() throws IloException {
      return getIntInfo(117);
   }
   final int getNMIRs() throws IloException {
      return getIntInfo(120);
   }
   final int getNimpliedBounds() throws IloException {
      return getIntInfo(112);
   }
   final double getObjCoef(int j) throws IloException {
	// Uses the model's environment and LP rather than the callback data used by the other queries.
	CALL(Cplex.CPXgetobj(getCplexI().getEnv(),getCplexI().getLP(),_doubleAux,j,j));
	return _doubleAux[0];
   }
   final void getObjCoefs(double[] values, int[] indices) throws IloException {
   	int first = indices[0];
   	int last = indices[0];
   	int len = indices.length;
   	for (int i = 1; i < len; i++) {
   		if (indices[i] > last) last = indices[i];
   		else if (indices[i] < first) first = indices[i];
   	}
   	double[] buf = new double[last-first+1];
	// Same range-then-pick scheme as getIncumbentValues.
	CALL(Cplex.CPXgetobj(getCplexI().getEnv(),getCplexI().getLP(),
                         buf,first,last));
   	for (int i = 0; i < len; i++)
   		values[i] = buf[indices[i]-first];
   }
}
