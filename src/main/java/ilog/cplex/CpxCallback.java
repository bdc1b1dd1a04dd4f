/*
 * Base class for the per-thread callback objects that wrap a user IloCplex.Callback. It holds the
 * native env, cbdata and wherefrom handles for the current call and turns nonzero native returns
 * into CpxExceptions. initThreads builds a linked chain of clones, one per thread, each with its
 * own user callback and scratch arrays. callmain runs the user code, storing other failures and
 * setting the abort flag that the callback functions check.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

abstract class CpxCallback implements Cloneable {
    long              _env;
    long              _cbdata;
    int               _wherefrom;
    
    /**
     * Any nonzero native return code throws a CpxException carrying that code and its message.
     */
    final void CALL(int ret)
       throws IloException {
       if (ret != 0)
             throw new CpxException(ret, getCplexI()._getErrorMessage(ret));
    }
    
    boolean           _abort = false;
    /**
     * One-element arrays used as output parameters for native calls; each clone gets fresh ones so
     * threads do not write into shared buffers.
     */
    double[]          _doubleAux = new double[1];
    int[]             _intAux = new int[1];
    byte[]            _byteAux = new byte[1];
    Object[]          _objectAux = new Object[1];
    long[]            _longAux = new long[1];
    
    void setEnv(long env) {_env = env;}
    void setCBdata(long cbdata) {_cbdata = cbdata;}
    final long getEnv() {return _env;}
    final long getCBdata() {return _cbdata;}
    
    void setWherefrom(int wf) {_wherefrom = wf;}
    final int getWherefrom() {return _wherefrom;}
    
    boolean isAborted() {return _abort;}
    
    IloException     _exception = null;
    RuntimeException _throwable = null;

    IloCplex.Callback _userCB;

    CpxCallback(IloCplex.Callback cb) { _userCB = cb; }

    CpxCallback makeClone() throws CloneNotSupportedException {
       CpxCallback callback = (CpxCallback)clone();
       callback._doubleAux = new double[1];
       callback._intAux    = new int[1];
       callback._byteAux   = new byte[1];
       callback._objectAux = new Object[1];
       callback._longAux   = new long[1];
       return callback;
    }

    /**
     * Next clone in the per-thread chain built by initThreads; null ends the chain.
     */
    CpxCallback _next = null;
    IloCplex    _cplex;

    // callback type codes
    public final static int Continuous = -1;
    public final static int Presolve = 0;
    public final static int Simplex = 1;
    public final static int Barrier = 2;
    public final static int Crossover = 3;
    public final static int Conflict = 4;
    public final static int Network = 5;
    public final static int MIP = 6;
    public final static int Probing = 7;
    public final static int FractionalCut = 8;
    public final static int DisjunctiveCut = 9;
    public final static int Branch = 10;
    public final static int Cut = 11;
    public final static int Node = 12;
    public final static int Heuristic = 13;
    public final static int Incumbent = 14;
    public final static int Solve = 15;
    public final static int Lazy = 16;
    public final static int FlowMIRCut = 17;

    abstract int getCBType();

    /**
     * Links numthreads-1 clones after this one through _next. Each clone gets a cloned user
     * callback whose cb field points back to that clone. Any throwable during cloning makes it
     * return false.
     */
    boolean initThreads(int numthreads, int numvars) {
       try {
          CpxCallback callback = this;
          for (int i=1; i<numthreads; ++i) {
             callback._next = makeClone();
             callback._next._userCB = (IloCplex.Callback)_userCB.makeClone();
             callback._next._userCB.cb = callback._next;
             callback = callback._next;
          }
          return true;
       } catch ( Throwable t ) {
          return false;
       }
    }

    IloCplex getCplex(){ return _cplex; }
    CplexI getCplexI()    { return _cplex.getCplexI(); }
    void setCplex(IloCplex cplex) { _cplex = cplex; }
    final long getRedLP() throws IloException {
       CALL(Cplex.CPXgetredlp(getCplexI().getEnv(),getCplexI().getLP(),_longAux));
       return _longAux[0];
    }
    final double getDoubleInfo(int itm) throws IloException {
       CALL(Cplex.CPXgetcallbackinfo(_env,_cbdata,_wherefrom,itm,_doubleAux));
       return _doubleAux[0];
    }
    final int getIntInfo(int itm) throws IloException {
       CALL(Cplex.CPXgetcallbackinfo(_env,_cbdata,_wherefrom,itm,_intAux));
       return _intAux[0];
    }
    final int getNcols() {
       return Cplex.CPXgetnumcols(getCplexI().getEnv(),getCplexI().getLP());
    }
    final int getNrows() {
       return Cplex.CPXgetnumrows(getCplexI().getEnv(),getCplexI().getLP());
    }
    final int getNQCs() {
       return Cplex.CPXgetnumqconstrs(getCplexI().getEnv(),getCplexI().getLP());
    }
    final int getVarIndexValue(IloNumVar var) 
       throws IloException { return ((CpxNumVar)var).getVarIndexValue(); }
    final IloNumVar getNumVar(int idx) throws IloException { return getCplexI().getVariable(idx); }
    final int getIndexValue(IloRange r) throws IloException { return ((CpxRange)r).getIndexValue(); }
    /**
     * Rethrows a stored user failure, IloException first, after the native call has returned.
     */
    final void checkException() throws IloException {
       if ( _exception != null ){ throw  _exception; }
       if ( _throwable != null ){ throw  _throwable; }
    }

    /**
     * RuntimeExceptions and non-native IloExceptions are stored and the abort flag is set, so the
     * native side sees -1 and checkException can rethrow later. CpxExceptions propagate at once to
     * the callback function.
     */
    Object callmain() throws IloException {
       try {
          _userCB.main();
       } catch ( RuntimeException t ) {
          _throwable = t;
          abort();
       } catch ( CpxException e ) {
          throw e;
       } catch ( IloException e ) {
          _exception = e;
          abort();
       }
       return this;
    }

    void abort() { _abort = true; }
                             
}
