package ilog.cplex;

import ilog.concert.IloException;

/** Probing callback: called while the binaries are probed at the root.
 */
class CpxProbingCallback extends CpxMIPCallback {
    CpxProbingCallback(IloCplex.Callback callback) {
        super(callback);
    }

    /**
     * Ties this wrapper to the probing kind of callback.
     */
    int getCBType() {
        return Probing;
    }

    /**
     * Read from the engine's information for the current call.
     */
    final double getProgress() throws IloException {
        return getDoubleInfo(114);
    }
}
