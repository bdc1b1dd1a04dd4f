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
	    CpxHeuristicCallback HeurCb = (CpxHeuristicCallback)
		myCplex.getCallback(CpxCallback.Heuristic, thId[0]);
	    
	    if (HeurCb != null){
	      
		HeurCb.setEnv(env);
		HeurCb.setCBdata(cbdata);
		HeurCb.setWherefrom(wherefrom);
		
		HeurCb.setObjVal(objvalP);
		HeurCb.setX(x);
		HeurCb.setChkFeas(checkfeasP);
		HeurCb.setUserAction(useraction_p);
		
		HeurCb.callmain();
		if (HeurCb.isAborted()){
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
