/*
 * Bridges a native node-callback call to the Java callback registered for the current context. It
 * binds the call's environment, data and output arrays to that callback, runs it, and turns the
 * outcome into the status returned.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxNodeCallbackFunction implements Cplex.NodeCallbackFunction {
    public int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int[] nodenum, int [] useraction) {
        int status = 0;
        int[] result_out = new int[1];
        try {
            CplexI cplexI = (CplexI)cbhandle;
            // Info code 122 yields the context id used to find the registered callback; a nonzero
            // status from that query is returned at once.
            status = Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom, 122, result_out);
            if ( status != 0 ) return status;
            int contextid = result_out[0];
            CpxNodeCallback cb = (CpxNodeCallback)cplexI.getCallback(CpxCallback.Node, contextid);
            if ( cb != null ) {
                cb.setEnv(env);
                cb.setCBdata(cbdata);
                cb.setWherefrom(wherefrom);
                cb.setNodeNum(nodenum);
                cb.setUserAction(useraction);
                cb.callmain();
                // An aborted callback reports -1, and an IloException reports its CpxException
                // status.
                if ( cb.isAborted() ) {
                    status = -1;
                }
            }
        }
        catch (IloException e) {
            status = ((CpxException)e).getStatus();
        }
        return status;
    }
}
