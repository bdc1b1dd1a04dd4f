/*
 * Native entry point for the heuristic callback. It looks up the calling thread's
 * CpxHeuristicCallback in CplexI, binds it to the environment, callback data and the output arrays
 * supplied by CPLEX, then runs its main method. It returns 0 normally, -1 when the callback
 * aborted, or the status of a failed info query or exception.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxHeuristicCallbackFunction implements Cplex.HeuristicCallbackFunction{

    public int callIt(long env,
		      long cbdata,
		      int wherefrom,
		      Object cbhandle,
		      double[]  objvalP,
		      double[]  x,
		      int[]   checkfeasP,
		      int[]   useraction_p)
    {
	try{
	    CplexI myCplex = (CplexI)cbhandle;
	    int[] thId = new int[] { 0 };
	    // query the calling thread id
	    int status = Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom,
				    122,
					  thId);
	    if (status != 0){
		return status;
	    }
	    // Callbacks are kept per thread, so the queried thread id selects the instance. When none
	    // is registered the call simply returns 0.
	    CpxHeuristicCallback heurCb = (CpxHeuristicCallback)
		myCplex.getCallback(CpxCallback.Heuristic, thId[0]);
	    
	    if (heurCb != null){
	      
		heurCb.setEnv(env);
		heurCb.setCBdata(cbdata);
		heurCb.setWherefrom(wherefrom);
		
		heurCb.setObjVal(objvalP);
		heurCb.setX(x);
		heurCb.setChkFeas(checkfeasP);
		heurCb.setUserAction(useraction_p);
		
		heurCb.callmain();
		if (heurCb.isAborted()){
		    return -1;
		}
	    }
	    
	    return 0;
	}
	catch(IloException e){
	    return ((CpxException)e).getStatus();
	}
    }
}
