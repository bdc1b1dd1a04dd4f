package ilog.cplex;

import ilog.concert.IloException;

public class CpxNodeCallbackFunction implements Cplex.NodeCallbackFunction {
    public int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int[] nodenum, int [] useraction) {
        int status = 0;
        int[] result_out = new int[1];
        try {
            CplexI mod = (CplexI)cbhandle;
            status = Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom, 122, result_out);
            if ( status != 0 ) return status;
            int contextid = result_out[0];
            CpxNodeCallback ptr = (CpxNodeCallback)mod.getCallback(CpxCallback.Node, contextid);
            if ( ptr != null ) {
                ptr.setEnv(env);
                ptr.setCBdata(cbdata);
                ptr.setWherefrom(wherefrom);
                ptr.setNodeNum(nodenum);
                ptr.setUserAction(useraction);
                ptr.callmain();
                if ( ptr.isAborted() ) {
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
