/*
 * Entry point the native solver calls for MIP callback events. It finds the user callback
 * registered for the current thread and event kind, loads it with this call's env, cbdata and
 * wherefrom, and runs it. The returned int is the status handed back to the solver.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxMIPCallbackFunction implements Cplex.MIPCallbackFunction {
   public int callIt(long env, long cbdata, int wherefrom, Object cbhandle) {
      try {
	 CplexI cpi = (CplexI)cbhandle;
	 int[] threadnumAr = {0};
	 int status = Cplex.CPXgetcallbackinfo(env,cbdata,wherefrom,
                                               122,
                                               threadnumAr);
         // A failed thread query is returned as the status without running any callback.
         if ( status != 0 ) return status;
	 CpxCallback mycb = null;
         // pick the callback type registered for this wherefrom code
         switch(wherefrom) {
	      case 107:
                 mycb = cpi.getCallback(CpxCallback.Probing,threadnumAr[0]);
	         break;
	      case 108:
                 mycb = cpi.getCallback(CpxCallback.FractionalCut,threadnumAr[0]);
	         break;
	      case 109:
                 mycb = cpi.getCallback(CpxCallback.DisjunctiveCut,threadnumAr[0]);
	         break;
	      case 110:
                 mycb = cpi.getCallback(CpxCallback.FlowMIRCut,threadnumAr[0]);
	         break;
	      // Any other wherefrom value falls back to the general MIP callback.
	      default : 
	         mycb = cpi.getCallback(CpxCallback.MIP,threadnumAr[0]);
		 break;
         }
	 if (mycb != null) {
	    mycb.setEnv(env);
	    mycb.setCBdata(cbdata);
	    mycb.setWherefrom(wherefrom);
	    mycb.callmain();
	    // An aborted callback reports -1; a missing callback or a normal run reports 0.
	    if (mycb.isAborted()) return -1;
         }
	
	 return 0;
      } 
      catch (IloException e) {
	 // Errors become the solver status carried by the exception.
	 return ((CpxException)e).getStatus();
      }
   }
}
