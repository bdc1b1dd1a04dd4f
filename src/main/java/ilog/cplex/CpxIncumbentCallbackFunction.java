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
	    CpxIncumbentCallback IncCb = (CpxIncumbentCallback)
		myCplex.getCallback(CpxCallback.Incumbent, thId[0]) ;
    
	    isfeaP[0] = 1; 
    
	    if (IncCb != null){
		IncCb.setEnv(env);
		IncCb.setCBdata(cbdata);
		IncCb.setWherefrom(wherefrom);
		IncCb.setObjVal(objval);
		IncCb.setX(x);
		IncCb.setIsFeas(isfeaP);
		IncCb.setUserAction(useraction_p);
		IncCb.callmain();
		if (IncCb.isAborted())
		    return -1;
	    }
	    return 0;
	}
	catch(IloException e){
	    return ((CpxException)e).getStatus();
	}
    }
}
