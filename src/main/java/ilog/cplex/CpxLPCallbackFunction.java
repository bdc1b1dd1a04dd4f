/*
 * Routes a native LP callback to the Java callback registered for its location code, loads env,
 * cbdata and wherefrom into it, runs it, and turns the outcome into a status: 0 to continue, -1 if
 * aborted, or the exception's status.
 */
package ilog.cplex;

import ilog.concert.IloException;

/**
 * Internal class not documented
 * 
 * Callback manager for LP
 */
class CpxLPCallbackFunction implements Cplex.LPCallbackFunction {
	public int callIt(long env, long cbdata, int wherefrom,
					  Object cbhandle)
	{
		try {
			CplexI cpx = (CplexI) cbhandle;
			// Lookup always uses the thread 0 registration.
			int thread = 0;
			CpxCallback cb = null;
			// Select the registered callback type for this location
			switch(wherefrom) {
				case 1:
				case 2:
				case 9:
					cb = cpx.getCallback(CpxCallback.Simplex, thread);
					break;
				case 4:
				case 5:
					cb = cpx.getCallback(CpxCallback.Crossover, thread);
					break;
				case 6:
				case 8:
					cb = cpx.getCallback(CpxCallback.Barrier, thread);
					break;
				case 7:
					cb = cpx.getCallback(CpxCallback.Presolve, thread);
					break;
				// Unlisted codes find no callback, so the call returns 0.
				default: 
					break;
			}
			if(cb!=null) {
				cb.setEnv(env);
				cb.setCBdata(cbdata);
				cb.setWherefrom(wherefrom);
				cb.callmain();
				if(cb.isAborted())
					return(-1);
			}
			return(0);
		} catch (IloException e) {
			return ((CpxException) e).getStatus();
		}
	}
}
