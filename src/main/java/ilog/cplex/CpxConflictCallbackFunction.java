/*
 * Native conflict callback that always runs the callback object registered for thread 0, returning
 * -1 if it aborts.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxConflictCallbackFunction implements Cplex.ConflictCallbackFunction
{
  public int callIt(long       env,
                    long       cbdata,
                    int        wherefrom,
                    Object     cbhandle) {
     CplexI cplexI = (CplexI)cbhandle;
     
     int thread = 0;
     try {
        CpxCallback cb = cplexI.getCallback(CpxCallback.Conflict,thread);
        if ( cb != null ) {
           cb.setEnv(env);
           cb.setCBdata(cbdata);
           cb.setWherefrom(wherefrom);
           
           cb.callmain();
           if ( cb.isAborted() ) return -1;
        }
        return 0;
     } catch(IloException e) { return ((CpxException)e).getStatus(); }
  }
}
