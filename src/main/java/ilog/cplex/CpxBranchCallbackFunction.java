/*
 * Native entry point for both the branch and the branch-without-solution callbacks. It finds the
 * per-thread CpxBranchCallback, loads all per-call data into it and runs the user's main. Any
 * IloException becomes its status code, and an aborted callback returns -1.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxBranchCallbackFunction implements Cplex.BranchCallbackFunction,
                                                  Cplex.BranchNoSolCallbackFunction
{
    public
    int callIt(long       env,
         long       cbdata,
         int        wherefrom,
             Object     cbhandle,
             int        brtype,
             int        brset,
             int        nodecnt,
             int        bdcnt, 
             double     [] nodeest,
             int        [] nodebeg,
             int        [] xindex,
             byte       [] lu,
             int        [] bd,
             int        [] useraction)
    {
       try{
       CplexI cplexI = (CplexI)cbhandle;
       // branch call without a solution is skipped while no root node exists
       if (wherefrom == 113
          && cplexI.getRootNode() == null) { return 0; }
       int[] threadNum = new int[1];
       // The callback info queried here is used as the thread index that selects this thread's
       // clone; a nonzero status is returned to the solver at once.
       int status = Cplex.CPXgetcallbackinfo(env,cbdata,wherefrom,
                                           122,
                                           threadNum);
       if (status != 0) return status;
       // Find the callback object that is used to execute this method
       CpxBranchCallback cb =
               (CpxBranchCallback)cplexI.getCallback(CpxCallback.Branch,
                               threadNum[0]);
     
       // No registered branch callback for this thread means nothing to run, and 0 is returned.
       if ( cb != null ) {
          cb.setEnv(env);
          cb.setCBdata(cbdata);
          cb.setWherefrom(wherefrom);
          cb.setBrType(brtype);
          cb.setBrSet(brset);
          cb.setNodeCnt(nodecnt);
          cb.setBdCnt(bdcnt);
          cb.setNodeEst(nodeest);
         cb.setNodeBeg(nodebeg);
          cb.setXIndex(xindex);
          cb.setLU(lu);
          cb.setBD(bd);
          cb.setUserAction(useraction);
          // All setters must run before callmain, since the user code reads env, cbdata and the
          // branch arrays through them.
          cb.callmain();
          if ( cb.isAborted() ) return -1;
       }
       return 0;
       } catch (IloException e) {
          // Errors here are CpxExceptions, whose native status code is passed back to the solver.
          return ((CpxException)e).getStatus();
       }
  }
}
