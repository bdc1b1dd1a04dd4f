/*
 * Holds the native engine handles of one solver and keeps every extracted object in step with the
 * engine. Expressions are flattened into linear sums, their variables become engine columns
 * through useVars, and rows, indicators, SOS and general constraints are added. Each of these is
 * recorded in an IndexManager table, so an engine position maps back to its object. Delete methods
 * take entries out of the engine and the tables and then uninstall the variables recorded at add
 * time. solve resets the registered callbacks, runs the MIP optimizer and rethrows what a callback
 * raised before it checks the engine status. After end the handles are 0 and no further engine
 * call is valid.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

import java.util.ArrayList;
import java.util.Iterator;

/** The engine instance of an IloCplex: it owns the engine handles, the
 * column and row tables, the objective, the callbacks and the goal search.
 */
class CplexI {
    /**
     * Engine environment handle; it is 0 when the instance was built with false or after end.
     */
    long _env;
    long _lp;
    int  _registerAdd = 0;
    /**
     * Needed by delColumn, which walks the model's objects, and by useVars with install, which
     * passes it to sub-variables; it must be set before either runs.
     */
    IloCplexModeler _modeler;

    /**
     * Maps each engine column to its variable; a new entry's index is the table's count at the
     * time it is added.
     */
    final IndexManager _cols = new IndexManager();
    final IndexManager _rows = new IndexManager();
    /**
     * Holds indicator ranges and min, max, abs and piecewise-linear constraints; delColumn and
     * deleteGC look objects up here.
     */
    final IndexManager _gcs  = new IndexManager();
    final IndexManager _sets = new IndexManager();
    final IndexManager _sos  = new IndexManager();
    /**
     * Each entry is the array of rows made for one set constraint, and its list position is that
     * constraint's index. deleteGC nulls the slot instead of removing it, so later positions keep
     * their meaning.
     */
    final ArrayList    _setCons = new ArrayList();
    /**
     * The one objective in use; setObjective rejects a different one while this is set.
     */
    CpxObjective _obj = null;

    /**
     * One slot per callback type, indexed by getCBType; each slot heads a chain that getCallback
     * walks by _next, one link per thread.
     */
    final CpxCallback[] _callbacks = new CpxCallback[18];
    CpxNode   _root = null;
    boolean   _defaultSearch = true;
    /**
     * Cuts buffered by addGlobalCuts until postGlobalCuts hands them to a lazy-constraint
     * callback.
     */
    final ArrayList _globalCuts = new ArrayList();

    /** Opens an engine, or, with <code>false</code>, makes the instance
     * that ended objects carry: it has no engine, so every use fails. */
    CplexI(boolean open) {
        // When open is false both handles stay 0, and that is how checkCplexI tells an ended
        // instance apart.
        if (open) {
            int[] status = new int[1];
            _env = Cplex.CPXopenCPLEX(status);
            _lp = Cplex.CPXcreateprob(_env, status, "ilocplex");
        }
    }

    /**
     * Every engine call goes through here: status 0 is success, and any other value becomes a
     * CpxException carrying the engine's message text.
     */
    void CALL(int status) throws IloException {
        if (status != 0)
            throw new CpxException(status, _getErrorMessage(status));
    }

    String _getErrorMessage(int status) throws IloException {
        return Cplex.CPXgeterrorstring(_env, status);
    }

    long getEnv() { return _env; }
    long getLP()  { return _lp; }
    /**
     * Asks the engine each time instead of using _cols, so it counts every column in the problem.
     */
    int getNcols() throws IloException { return Cplex.CPXgetnumcols(_env, _lp); }
    IloCplexModeler getModeler() throws IloException { return _modeler; }
    IloNumVar getVariable(int idx) { return (IloNumVar)_cols.getObject(idx); }
    CpxRange getRange(int idx) throws IloException { return (CpxRange)_rows.getObject(idx); }

    /**
     * The problem is freed before its environment is closed, because it lives in that environment;
     * zeroing both handles then marks the instance as ended.
     */
    void end() throws IloException {
        Cplex.CPXfreeprob(_env, _lp);
        Cplex.CPXcloseCPLEX(_env);
        _env = _lp = 0;
    }

    /**
     * A missing index maps to -1, the value every engine call below receives for it.
     */
    static int ix(CplexIndex i) { return i == null ? -1 : i._index; }

    /**
     * An object may be unowned or owned by this instance. If it is owned by an ended instance,
     * whose _env is 0, the engine call is made on purpose so that CALL throws the engine's own
     * error. If it is owned by another live instance, an IloException is thrown.
     */
    void checkCplexI(CpxExtractable e) throws IloException {
        CplexI c = e.getCplexI();
        if (c != null && c != this) {
            // an ended object: the engine refuses its null handles
            if (c._env == 0) CALL(Cplex.CPXgetx(0, 0, new double[1], 0, 0));
            throw new IloException("object is extracted by another IloCplex");
        }
    }

    // ---------------------------------------------------------------- columns

    void useVars(CpxNumVar[] vars, int start, int num, boolean install) throws IloException {
        // Walks vars[start] up to vars[start+num-1]. A variable gets a new column only when it has
        // no index yet, so a repeated call adds no second column. The column is made with
        // objective 0 and the variable's engine bounds and type, and its table index becomes the
        // variable's index.
        for (int i = start; i < start+num; i++) {
            CpxNumVar v = vars[i];
            checkCplexI(v);
            if (v._varIndex == null) {
                CALL(Cplex.CPXnewcols(_env, _lp, 1, new double[] {0.0},
                                      new double[] {v.getCpxLB()}, new double[] {v.getCpxUB()},
                                      new byte[] {v.getCpxType()}));
                v.setIndex(_cols.addIndex(new CplexIndex(_cols.getNum()), v), this);
            }
            // Sub-variables also install their own definitions on every call with install true,
            // including calls for variables that already had a column.
            if (install && v instanceof CpxSubVar)
                ((CpxSubVar)v).userInstall(_modeler);
        }
    }

    /**
     * Only sub-variables are uninstalled; plain columns stay in the engine.
     */
    void unUseVars(CpxNumVar[] vars, int start, int num) throws IloException {
        for (int i = start; i < start+num; i++)
            if (vars[i] instanceof CpxSubVar)
                ((CpxSubVar)vars[i]).userUninstall(_modeler);
    }

    void unUseVar(CpxSubExpr v) throws IloException {
        v.userUninstall(_modeler);
    }

    /** Deletes a column after removing its variable from every installed
     * object that uses it. */
    void delColumn(CplexIndex idx) throws IloException {
        // When the column has an object, every row, indicator, the objective and each conversion
        // in the model that mentions it drop it first. This way no installed object still lists
        // the column once the engine has deleted it.
        CpxNumVar v = (CpxNumVar)_cols.getObject(idx);
        if (v != null) {
            for (int i = 0; i < _rows.getNum(); i++) {
                CpxRange r = (CpxRange)_rows.getObject(i);
                if (uses(r._expr, v)) r.removeVars(idx);
            }
            // Only the range entries of _gcs are checked, because other general constraints have
            // no _expr to scan.
            for (int i = 0; i < _gcs.getNum(); i++) {
                CpxExtractable g = _gcs.getObject(i);
                if (g instanceof CpxRange && uses(((CpxRange)g)._expr, v)) ((CpxRange)g).removeVars(idx);
            }
            if (_obj != null && uses(_obj._expr, v)) _obj.removeVars(idx);
            for (Iterator it = _modeler._model.iterator(); it.hasNext(); ) {
                Object o = it.next();
                if (o instanceof CpxConversion && ((CpxConversion)o).getType(v) != null)
                    ((CpxConversion)o).removeVars(idx);
            }
        }
        // The engine column and the table entry are deleted even when no object was recorded for
        // the index.
        CALL(Cplex.CPXdelcols(_env, _lp, ix(idx), ix(idx)));
        _cols.deleteIndices(idx, idx);
    }

    /**
     * Collects every variable reachable from e with a VarVisitor and then tests membership, so
     * each call walks the whole expression.
     */
    static boolean uses(CpxNumExpr e, CpxNumVar v) throws IloException {
        VarVisitor vis = new VarVisitor();
        e.accept(vis);
        return vis._vars.contains(v);
    }

    void setLB(CplexIndex idx, double lb) throws IloException {
        // Changes one bound of one column; 'L' selects the lower bound.
        CALL(Cplex.CPXchgbds(_env, _lp, 1, new int[] {ix(idx)}, new byte[] {'L'}, new double[] {lb}));
    }

    void setUB(CplexIndex idx, double ub) throws IloException {
        CALL(Cplex.CPXchgbds(_env, _lp, 1, new int[] {ix(idx)}, new byte[] {'U'}, new double[] {ub}));
    }

    void setType(CplexIndex idx, byte type) throws IloException {
        // type is the engine's type byte, as getCpxType supplies it to CPXnewcols.
        CALL(Cplex.CPXchgctype(_env, _lp, 1, new int[] {ix(idx)}, new byte[] {type}));
    }

    // ------------------------------------------------------- linear flattening

    /** Flattens an expression into a linear one whose variables are
     * installed, each once. */
    CpxLinearNumExpr flatten(CpxNumExpr e) throws IloException {
        // Duplicates are merged before installing, so each variable is installed once per flatten.
        // The caller must keep the result in order to uninstall exactly these variables later.
        CpxLinearNumExpr lin = linear(e, null);
        useVars(lin._vars, 0, lin._num, true);
        return lin;
    }

    /** The sum of two expressions (the second may be null) as a linear
     * expression in which each variable stands once. */
    static CpxLinearNumExpr linear(CpxNumExpr a, CpxNumExpr b) throws IloException {
        CpxLinearNumExpr lin = new CpxLinearNumExpr();
        flatten(a, 1.0, lin);
        flatten(b, 1.0, lin);
        lin.removeDuplicates();
        return lin;
    }

    /**
     * Recurses with a scale s that every coefficient and constant is multiplied by. Each
     * CpxNegative flips the sign of s, so -(-(x)) adds x with coefficient +1. A null e adds
     * nothing, which is what linear(a, null) relies on, and any other kind of expression throws
     * UnsupportedExpressionException.
     */
    private static void flatten(CpxNumExpr e, double s, CpxLinearExpr lin) throws IloException {
        if (e instanceof CpxLinearExpr) {
            CpxLinearExpr l = (CpxLinearExpr)e;
            lin._const += s * l._const;
            for (int i = 0; i < l._num; i++)
                lin.addCoef(l._vars[i], s * l._vals[i]);
        } else if (e instanceof CpxLinkedExpr) {
            for (CpxLinkedExpr.Link c = ((CpxLinkedExpr)e).first; c != null; c = c.next)
                flatten(c.expr, s, lin);
        } else if (e instanceof CpxNegative) {
            flatten(((CpxNegative)e).getExpr(), -s, lin);
        } else if (e instanceof CpxNumVar) {
            lin.addCoef((CpxNumVar)e, s);
        } else if (e instanceof CpxConstExpr) {
            lin._const += s * ((CpxConstExpr)e).getValue();
        } else if (e != null) {
            throw new UnsupportedExpressionException(e);
        }
    }

    static int[] indices(CpxLinearExpr lin) { return indices(lin._vars, lin._num); }

    /**
     * Reads the engine column of each of the first n variables, so these must already be columns,
     * as flatten and addSOS ensure by calling useVars first.
     */
    static int[] indices(CpxNumVar[] vars, int n) {
        int[] ind = new int[n];
        for (int i = 0; i < n; i++) ind[i] = vars[i].getVarIndexValue();
        return ind;
    }

    // -------------------------------------------------------------------- rows

    CplexIndex addRow(CpxRange r) throws IloException {
        // The constant is moved to both bounds: 10 <= x + 3 <= 20 becomes the row 7 <= x <= 17.
        // r._used keeps the flattened variables for delRow.
        CpxLinearNumExpr lin = flatten(r._expr);
        r._used = lin;
        CALL(Cplex.CPXaddrows(_env, _lp, 1, lin._num,
                              new double[] {r._rngLB - lin._const},
                              new double[] {r._rngUB - lin._const},
                              new int[] {0}, indices(lin), lin._vals));
        return _rows.addIndex(new CplexIndex(_rows.getNum()), r);
    }

    /**
     * Deletes the engine row and its table entry, then uninstalls the variables saved at add time
     * rather than those of the current expression.
     */
    void delRow(CpxRange r) throws IloException {
        int i = ix(r._index);
        CALL(Cplex.CPXdelrows(_env, _lp, i, i));
        _rows.deleteIndices(r._index, r._index);
        unUseVars(r._used._vars, 0, r._used._num);
    }

    /**
     * Shifts the bounds by the constant as addRow does. The indicator's column comes from
     * r.getVarIndexValue(), and the constraint is recorded in _gcs, where deleteGC and delColumn
     * find it.
     */
    CplexIndex addIndicator(CpxRange r) throws IloException {
        CpxLinearNumExpr lin = flatten(r._expr);
        r._used = lin;
        CALL(Cplex.CPXaddindicator(_env, _lp, r.getVarIndexValue(),
                                   r._rngLB - lin._const, r._rngUB - lin._const,
                                   lin._num, indices(lin), lin._vals));
        return _gcs.addIndex(new CplexIndex(_gcs.getNum()), r);
    }

    // --------------------------------------------------------------------- SOS

    CplexIndex addSOS(CpxSOS s) throws IloException {
        // Members are installed first so that indices can read their columns; the weights are
        // passed in member order.
        useVars(s._vars, 0, s._vars.length, true);
        int[] ind = indices(s._vars, s._vars.length);
        CALL(Cplex.CPXaddsos(_env, _lp, 1, ind.length, new byte[] {s._type}, new int[] {0}, ind, s._weights));
        return _sos.addIndex(new CplexIndex(_sos.getNum()), s);
    }

    void delSOS(CpxSOS s) throws IloException {
        CALL(Cplex.CPXdelsos(_env, _lp, ix(s._index), ix(s._index)));
        _sos.deleteIndices(s._index, s._index);
        unUseVars(s._vars, 0, s._vars.length);
    }

    // --------------------------------------------------------------- objective

    void setObjective(CpxObjective o) throws IloException {
        // Setting the same objective again is allowed and rebuilds it in place.
        if (_obj != null && _obj != o) throw new MultipleObjectiveException();
        CpxLinearNumExpr old = o._used;
        // The new expression is flattened, which installs its variables, before the old variables
        // are uninstalled. A variable used by both is therefore never uninstalled in between.
        CpxLinearNumExpr lin = flatten(o._expr);
        // CPXchgobj changes only the columns it lists, so every coefficient is zeroed first, and
        // no column left out of the new objective keeps an old coefficient.
        clearObjective();
        CALL(Cplex.CPXchgobj(_env, _lp, lin._num, indices(lin), lin._vals));
        // The flattened constant becomes the engine's objective offset.
        CALL(Cplex.CPXchgobjoffset(_env, _lp, lin._const));
        CALL(Cplex.CPXchgobjsen(_env, _lp, o._sense.getValue()));
        _obj = o;
        o._used = lin;
        if (old != null) unUseVars(old._vars, 0, old._num);
    }

    /** Sets every objective coefficient to 0. */
    private void clearObjective() throws IloException {
        // With no columns, empty arrays are passed.
        int n = getNcols();
        int[] all = new int[n];
        for (int i = 0; i < n; i++) all[i] = i;
        CALL(Cplex.CPXchgobj(_env, _lp, n, all, new double[n]));
    }

    /**
     * Zeroes the coefficients and the offset and clears _obj, so a different objective can be set
     * afterwards.
     */
    void delObjective(CpxObjective o) throws IloException {
        clearObjective();
        CALL(Cplex.CPXchgobjoffset(_env, _lp, 0.0));
        unUseVars(o._used._vars, 0, o._used._num);
        o._used = null;
        _obj = null;
    }

    // ----------------------------------------------------- general constraints

    CplexIndex addAbs(CpxAbsExpr e, CplexIndex var, int n, double[] coefs,
                      CpxNumVar[] vars, String name) throws IloException {
        // The n variables must already be columns, and the constraint is recorded in _gcs under
        // the next index.
        CALL(Cplex.CPXaddabs(_env, _lp, ix(var), n, indices(vars, n), coefs));
        return _gcs.addIndex(new CplexIndex(_gcs.getNum()), e);
    }

    CplexIndex addMax(CpxMaxExpr e, CplexIndex var, boolean b, double cst, int n, int[] ind,
                      double[] val, CpxSubExpr[] vars, String name) throws IloException {
        // Max and min share addMinMax and differ only in the isMax flag.
        return addMinMax(e, var, true, cst, n, ind, vars);
    }

    CplexIndex addMin(CpxMinExpr e, CplexIndex var, boolean b, double cst, int n, int[] ind,
                      double[] val, CpxSubExpr[] vars, String name) throws IloException {
        return addMinMax(e, var, false, cst, n, ind, vars);
    }

    /**
     * ind picks operands out of vars: with ind {2, 0} the columns sent are those of vars[2] and
     * then vars[0]. cst is the constant operand, and var is the result column.
     */
    private CplexIndex addMinMax(CpxSubVar e, CplexIndex var, boolean isMax, double cst, int n,
                                 int[] ind, CpxSubExpr[] vars) throws IloException {
        int[] cols = new int[n];
        for (int i = 0; i < n; i++) cols[i] = vars[ind[i]].getVarIndexValue();
        CALL(Cplex.CPXaddminmax(_env, _lp, ix(var), isMax, cst, n, cols));
        return _gcs.addIndex(new CplexIndex(_gcs.getNum()), e);
    }

    CplexIndex addPiecewiseLinear(CpxPiecewiseLinear e, CplexIndex var, CpxSubExpr x, double pre,
                                  double post, double[] bpx, double[] bpy) throws IloException {
        // x's column is the argument and var the result; bpx and bpy are paired breakpoint
        // coordinates, and bpx.length of them are passed.
        CALL(Cplex.CPXaddpwl(_env, _lp, ix(var), x.getVarIndexValue(), pre, post, bpx.length, bpx, bpy));
        return _gcs.addIndex(new CplexIndex(_gcs.getNum()), e);
    }

    /** Deletes a general constraint: the set constraints 14, 19 and 24 are
     * rows of their own, the others live in the engine. */
    void deleteGC(CplexIndex idx, int type) throws IloException {
        // For these types idx is a position in _setCons: its slot is nulled and each of its rows
        // is uninstalled, with no engine general-constraint call.
        if (type == 14 || type == 19 || type == 24) {
            CpxRange[] rs = (CpxRange[])_setCons.set(ix(idx), null);
            for (int i = 0; i < rs.length; i++) rs[i].uninstallCon();
            return;
        }
        CpxExtractable e = _gcs.getObject(idx);
        CALL(Cplex.CPXdelgc(_env, _lp, ix(idx)));
        _gcs.deleteIndices(idx, idx);
        // Only ranges recorded in _gcs carry a _used list whose variables need uninstalling.
        if (e instanceof CpxRange) {
            CpxLinearNumExpr used = ((CpxRange)e)._used;
            unUseVars(used._vars, 0, used._num);
        }
    }

    // ------------------------------------------------------------ integer sets

    CplexIndex addSet(CpxIntSetVar s) throws IloException {
        // Makes the membership Booleans columns before any set constraint refers to them.
        useVars(s._in, 0, s._in.length, true);
        return _sets.addIndex(new CplexIndex(_sets.getNum()), s);
    }

    void delSet(CpxIntSetVar s) throws IloException {
        // Removes only the table entry; the membership columns stay in the engine.
        _sets.deleteIndices(s._gcIndex, s._gcIndex);
    }

    private CplexIndex addSetCons(CpxRange[] rs) throws IloException {
        // Each range installs itself. The returned index is the array's position in _setCons,
        // which deleteGC later reads back.
        for (int i = 0; i < rs.length; i++) rs[i].installCon(this);
        _setCons.add(rs);
        return new CplexIndex(_setCons.size() - 1);
    }

    private CpxIntSetVar set(CplexIndex i) { return (CpxIntSetVar)_sets.getObject(i); }

    /** card = number of values the set holds. */
    CplexIndex addSetVarCard(CpxIntSetCardVar v, CplexIndex var, CplexIndex setIdx,
                             String name) throws IloException {
        // The row is v - sum(in) = 0. With possible values {1, 4, 7} and memberships (1, 0, 1), v
        // must be 2.
        CpxIntSetVar s = set(setIdx);
        CpxLinearNumExpr e = new CpxLinearNumExpr();
        e.addTerm(1.0, v);
        for (int i = 0; i < s._in.length; i++) e.addTerm(-1.0, s._in[i]);
        return addSetCons(new CpxRange[] {new CpxRange(this, 0.0, e, 0.0, name)});
    }

    /** Both sets hold the same values. */
    CplexIndex addSetVarEq(CpxIntSetEq c, CplexIndex s1, CplexIndex s2, String name) throws IloException {
        // For each value a can hold, in_a - in_b = 0 is added when b can hold it too, and in_a = 0
        // otherwise; values that only b can hold get in_b = 0. For a over {1, 2} and b over {2, 3}
        // the rows are a1 = 0, a2 - b2 = 0 and b3 = 0.
        CpxIntSetVar a = set(s1), b = set(s2);
        ArrayList rs = new ArrayList();
        for (int i = 0; i < a._vals.length; i++) {
            CpxLinearNumExpr e = new CpxLinearNumExpr();
            e.addTerm(1.0, a._in[i]);
            int j = b.find(a._vals[i]);
            if (j >= 0) e.addTerm(-1.0, b._in[j]);
            rs.add(new CpxRange(this, 0.0, e, 0.0, name));
        }
        for (int j = 0; j < b._vals.length; j++) {
            if (a.find(b._vals[j]) >= 0) continue;
            CpxLinearNumExpr e = new CpxLinearNumExpr();
            e.addTerm(1.0, b._in[j]);
            rs.add(new CpxRange(this, 0.0, e, 0.0, name));
        }
        return addSetCons((CpxRange[])rs.toArray(new CpxRange[rs.size()]));
    }

    /** With <code>required</code> the set holds every value of vals, with
     * <code>possible</code> it holds no other value. */
    CplexIndex addSetVarDomain(CpxIntSetEq c, CplexIndex sIdx, int[] vals, boolean required,
                               boolean possible, boolean b3, boolean b4, String name) throws IloException {
        // All terms go into one row equal to need. With possible values {1, 2, 3}, vals {1, 2} and
        // both flags set, the row is in1 + in2 - in3 = 2, which Booleans meet only with in1 = in2
        // = 1 and in3 = 0. With only possible set it is -in3 = 0, and with only required it is in1
        // + in2 = 2.
        CpxIntSetVar s = set(sIdx);
        CpxLinearNumExpr e = new CpxLinearNumExpr();
        double need = 0;
        for (int i = 0; i < s._vals.length; i++) {
            boolean in = false;
            for (int k = 0; k < vals.length; k++) in |= vals[k] == s._vals[i];
            if (in && required) e.addTerm(1.0, s._in[i]);
            if (!in && possible) e.addTerm(-1.0, s._in[i]);
        }
        if (required) need = vals.length;
        return addSetCons(new CpxRange[] {new CpxRange(this, need, e, need, name)});
    }

    // --------------------------------------------------------------- callbacks

    CpxCallback getCallback(int type, int thread) throws IloException {
        // Thread i gets the i-th link of the type's chain, or null when the chain is shorter.
        CpxCallback cb = _callbacks[type];
        for (int i = 0; cb != null && i < thread; i++) cb = cb._next;
        return cb;
    }

    /**
     * Replaces the slot's previous callback and registers an engine-level function with this
     * instance as its handle. The LP-phase types share one registration, Branch registers the same
     * function for both branch hooks, and types not listed fall to the MIP callback.
     */
    void setCallback(CpxCallback cb) throws IloException {
        int type = cb.getCBType();
        _callbacks[type] = cb;
        switch (type) {
        case CpxCallback.Presolve: case CpxCallback.Simplex: case CpxCallback.Barrier:
        case CpxCallback.Crossover: case CpxCallback.Network:
            CALL(Cplex.CPXsetlpcallbackfunc(_env, new CpxLPCallbackFunction(), this)); break;
        case CpxCallback.Conflict:
            CALL(Cplex.CPXsetconflictcallbackfunc(_env, new CpxConflictCallbackFunction(), this)); break;
        case CpxCallback.Branch:
            CpxBranchCallbackFunction f = new CpxBranchCallbackFunction();
            CALL(Cplex.CPXsetbranchcallbackfunc(_env, f, this));
            CALL(Cplex.CPXsetbranchnosolcallbackfunc(_env, f, this)); break;
        case CpxCallback.Cut:
            CALL(Cplex.CPXsetcutcallbackfunc(_env, new CpxCutCallbackFunction(), this)); break;
        case CpxCallback.Node:
            CALL(Cplex.CPXsetnodecallbackfunc(_env, new CpxNodeCallbackFunction(), this)); break;
        case CpxCallback.Heuristic:
            CALL(Cplex.CPXsetheuristiccallbackfunc(_env, new CpxHeuristicCallbackFunction(), this)); break;
        case CpxCallback.Incumbent:
            CALL(Cplex.CPXsetincumbentcallbackfunc(_env, new CpxIncumbentCallbackFunction(), this)); break;
        case CpxCallback.Solve:
            CALL(Cplex.CPXsetsolvecallbackfunc(_env, new CpxSolveCallbackFunction(), this)); break;
        default:
            CALL(Cplex.CPXsetmipcallbackfunc(_env, new CpxMIPCallbackFunction(), this)); break;
        }
    }

    // ------------------------------------------------------------------ solving

    /** Each solve starts afresh: no abort or exception is left from the last one. */
    void initCallbacks() throws IloException {
        for (int i = 0; i < _callbacks.length; i++)
            if (_callbacks[i] != null) {
                _callbacks[i]._abort = false;
                _callbacks[i]._throwable = null;
                _callbacks[i]._exception = null;
                // Each callback is prepared for 1 thread and the current column count, so it must
                // be reset again if columns were added since the last solve.
                _callbacks[i].initThreads(1, getNcols());
            }
    }

    boolean solve() throws IloException {
        initCallbacks();
        // Always runs the MIP optimizer. Exceptions raised inside callbacks are rethrown before
        // the status is checked, so they take precedence over the engine's error.
        int status = Cplex.CPXmipopt(_env, _lp);
        for (int i = 0; i < _callbacks.length; i++)
            if (_callbacks[i] != null) _callbacks[i].checkException();
        CALL(status);
        // Success is judged by the solution status, not the optimizer's return code.
        return hasSolution();
    }

    /** Runs the engine's conflict refiner over the given rows; entry k of
     * the result is not 0 when rows[k] is in the conflict found. */
    int[] refineConflict(int[] rows) throws IloException {
        // Only the Conflict callback is checked afterwards, since it is the only type this
        // routine's result depends on.
        int[] in = new int[rows.length];
        initCallbacks();
        int status = Cplex.CPXrefineconflict(_env, _lp, rows.length, rows, in);
        if (_callbacks[CpxCallback.Conflict] != null) _callbacks[CpxCallback.Conflict].checkException();
        CALL(status);
        return in;
    }

    boolean hasSolution() {
        int stat = Cplex.CPXgetstat(_env, _lp);
        // true only for the three status values listed; any other status reads as no solution.
        return stat == 1 || stat == 101 || stat == 113;
    }

    double[] getX() throws IloException {
        // Entry i is the value of engine column i; with no columns the engine is not asked.
        double[] x = new double[getNcols()];
        if (x.length > 0) CALL(Cplex.CPXgetx(_env, _lp, x, 0, x.length-1));
        return x;
    }

    double getObjValue() throws IloException {
        double[] v = new double[1];
        CALL(Cplex.CPXgetobjval(_env, _lp, v));
        return v[0];
    }

    // ------------------------------------------------------------- goal search

    Object getRootNode() throws IloException { return _root; }
    boolean useDefaultSearch() throws IloException { return _defaultSearch; }

    /**
     * Cuts accumulate across calls until postGlobalCuts runs.
     */
    void addGlobalCuts(ArrayList cuts, int thread) throws IloException {
        _globalCuts.addAll(cuts);
    }

    /**
     * Clears the buffer after posting, so each cut is handed over once.
     */
    void postGlobalCuts(CpxGoalLazyConstraintCallback cb) throws IloException {
        for (int i = 0; i < _globalCuts.size(); i++)
            cb.addGlobalCut((ilog.concert.IloRange)_globalCuts.get(i));
        _globalCuts.clear();
    }
}
