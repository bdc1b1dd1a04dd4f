/*
 * Native entry point for the incumbent callback. It picks the CpxIncumbentCallback registered in
 * CplexI for the calling thread and binds it to the environment, callback data, objective value,
 * solution vector and the feasibility and action flags, then runs its main method. It returns 0
 * normally, -1 when aborted, or the status of the failed info query or exception.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxIncumbentCallbackFunction
  implements Cplex.IncumbentCallbackFunction{
    // -------------------------------------------------------------
    // callIt
    // -------------------------------------------------------------
    public int callIt(long env,long cbdata, int wherefrom, Object cbhandle,
	    double objval, double[] x, int[] isfeaP, 
	    int[] useraction_p) {
	try{
	    CplexI myCplex = (CplexI)cbhandle;
	    int [] thId = new int[] { 0 };
	    // query the calling thread id
	    int stat =  Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom,
				    122, thId);
	    if (stat != 0)
		return stat;
	    CpxIncumbentCallback incCb = (CpxIncumbentCallback)
		myCplex.getCallback(CpxCallback.Incumbent, thId[0]) ;
    
	    // The candidate is marked feasible before the callback runs. It is therefore accepted when
	    // no callback is registered or when the callback does not call reject.
	    isfeaP[0] = 1; 
    
	    if (incCb != null){
		incCb.setEnv(env);
		incCb.setCBdata(cbdata);
		incCb.setWherefrom(wherefrom);
		incCb.setObjVal(objval);
		incCb.setX(x);
		incCb.setIsFeas(isfeaP);
		incCb.setUserAction(useraction_p);
		incCb.callmain();
		if (incCb.isAborted())
		    return -1;
	    }
	    return 0;
	}
	catch(IloException e){
	    return ((CpxException)e).getStatus();
	}
    }
}
