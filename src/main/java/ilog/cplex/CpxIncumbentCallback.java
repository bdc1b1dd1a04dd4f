package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * The <code>CpxIncumbentCallback</code> class is used to examine
 * candidate integer feasible solutions obtained during the CPLEX
 * search and possibly reject them.
 *
 * The callback receives the current objective and the solution vector
 * associated with the new incumbent.
 *
 * @see CpxMIPCallback
 */
class CpxIncumbentCallback extends CpxMIPCallback{

    /**
     * All of these are set by the callback function right before each call to main.
     */
    double _objVal;
    double[] _x = null;
    int[] _isFeas = null;
    int[] _userAction = null;

    final void setObjVal(double objVal){
	_objVal = objVal;
    }
    final void setX(double[] x){
	_x = x;
    }

    final void setIsFeas(int[] isFeas){
	_isFeas=isFeas;
    }
    final void setUserAction(int[] userAction){
	_userAction=userAction;
    }
    /**
     * Writes into the caller's array, so setUserAction(int[]) must have been called first.
     */
    final void setUserAction(int userAction){
	_userAction[0]=userAction;
    }

    /**
    * Requests that the optimization be aborted by setting the abort
    * user action.
    */ 
 void abort(){
   setUserAction(1);
 }

    CpxIncumbentCallback(IloCplex.Callback callback){
	super(callback);
    }


    int getCBType(){
	return Incumbent;
    }


  /**
    * Gets the value of the given variable for the current candidate
    * incumbent. 
    *
    * @param var The specified variable.
    * @return Returns the corresponding value
    * @exception IloException throws an exception if variable is not
    * in the original model.
    */ 
    double getX(IloNumVar var) throws IloException{
	// Wraps the single variable into one-element arrays for the indexed getX.
	double []  x = {0.0};
	int[] xIdx = {getVarIndexValue(var)};
	getX(x, xIdx);
	return x[0];
    }

  /**
    * Gets the values of the range of variables starting from offset
    * and ending after numValues elements for the current candidate
    * incumbent. 
    * Returned values corresponds to the following variables : 
    * vars[offset:offset+numValues-1]. The returned array is
    * of size numValues.
    * 
    * @param vars The specified variables.
    * @param offset The specified offset.
    * @param numValues The specified length.
    * @return Returns the corresponding values.
    * @exception IloException throws an exception if one variable is not
    * in the original model.
    */ 
    double[] getX(IloNumVar[] vars, int offset,
	   int numValues)throws IloException{
	int[] xIdx = new int[numValues];
	double []  x = new double[numValues];
	int ii;
	for (ii=0; ii < numValues; ++ii){
	    xIdx[ii] = getVarIndexValue(vars[ii+ offset]);
	} 
	getX(x, xIdx);
	return x;
    }
  /**
    * Gets the value of the given expression for the current candidate
    * incumbent. 
    *
    * @param expr The specified expression.
    * @return Returns the corresponding value
    * @exception IloException throws an exception if the expression
    * can not be evaluated.
    */ 
    double getValue(CpxNumExpr expr)throws IloException{
	// The buffer is sized from the CplexI's column count, while getX copies _x.length entries, so
	// _x must not be longer than that.
	double[] x = new double[getCplexI().getNcols()];
	getX(x);
	EvalVisitor visitor = new EvalVisitor(x);
	expr.accept(visitor);
	return visitor.getValue();
    }

  /**
    * Gets the objective value of the current candidate incumbent. 
    *
    * @return Returns the corresponding objective.
    */ 
    final double getObjValue(){
	return  _objVal;
    }

    final void getX(double[] x){
	int ii;
	// Copies every entry of _x; x must be at least as long.
	int nCols = _x.length;
	for (ii=0;ii < nCols;ii++)
	    x[ii] = _x[ii];
    }
    final void getX(double[] x, int[] xIdx){
	int ii;
	int len= xIdx.length;
	// Entries of xIdx index _x directly, in original column order.
	for (ii=0;ii < len;ii++)
	    x[ii] = _x[xIdx[ii]];
    }

    final void getSlacks(double [] slacks,double [] qslacks)
	throws IloException {
	// A null array skips that kind of slack. Slacks are computed on the original LP from the
	// candidate values.
	if (slacks != null) {
	    CALL(Cplex.CPXslackfromx(getCplexI().getEnv(),getCplexI().getLP(),_x,slacks));
	}
	if (qslacks != null) {
	    CALL(Cplex.CPXqconstrslackfromx(getCplexI().getEnv(),getCplexI().getLP(),_x,qslacks));
	}

     }

    final Object getNodeData() throws IloException{
	return getObjectNodeInfo(210,0);
    }
    
    final int getNodeId() throws IloException{
	return getIntNodeInfo(209,0);
    }

    /**
     * Clears the feasibility flag and sets user action 2, whereas abort sets 1.
     */
    final void reject(){
	_isFeas[0] = 0;
	_userAction[0] = 2;
    }
}
