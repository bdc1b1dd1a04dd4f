/*
 * Entry point the solver calls during node solves. It asks for callback info item 122 to get the
 * index of the registered solve callback and fetches that callback from the CplexI passed as
 * cbHandle. It binds the callback to this call's env, cbdata, where and user-action array, then
 * runs it. A result of 0 means continue and -1 means aborted; a failed info query or a
 * CpxException passes its status back instead.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxSolveCallbackFunction implements Cplex.SolveCallbackFunction {
    public int callIt(long env, long cbdata, int where,
                      Object cbHandle,
                      int[] useraction_p)
    {
        try {
            CplexI cpx = (CplexI)cbHandle;
            int[] idx = new int[1];
            int status = Cplex.CPXgetcallbackinfo(env,cbdata,where,
                                                  122,idx);
            // If the info query fails, its status is returned and no callback runs.
            if ( status != 0 )
                return status;
            CpxSolveCallback cb = (CpxSolveCallback)cpx.getCallback(CpxCallback.Solve,idx[0]);
            // When no solve callback is registered at that index, the call simply succeeds with 0.
            if ( cb != null ) {
                cb.setEnv(env);
                cb.setCBdata(cbdata);
                cb.setWherefrom(where);
                cb.setUserAction(useraction_p);
                cb.callmain();
            
                if ( cb.isAborted() )
                    return -1;
            }
            return 0;
        } catch ( IloException e ) {
            // The exception's CPLEX status becomes the return code the solver sees.
            return ((CpxException)e).getStatus();
        }          
    }
}
