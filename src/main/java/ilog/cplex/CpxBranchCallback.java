/*
 * Adapts the solver's branch callback data for user branch code. The callback function stores the
 * raw per-call arrays (node count, per-node offsets, variable indices, bound types, bounds and
 * node estimates) through the setters. The getBranches methods then either slice those arrays per
 * child node or build IloRange objects. The makeBranch overloads turn variables, ranges or
 * constraint arrays into flat native arrays, pass them to the native branch calls and return the
 * new node's id. Each thread works on its own clone, with its own _mark scratch array.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

class CpxBranchCallback extends CpxControlCallback {
  int     _brtype;
  int     _brset;
  /**
   * Number of child nodes the solver proposes for this call; getNbranches returns it and
   * isIntegerFeasible treats zero as integer feasible.
   */
  int     _nodecnt;
  /**
   * Total number of bound entries across all nodes; it closes the last node's slice in
   * getBranches.
   */
  int     _bdcnt;
  double  _nodeest[];
  /**
   * Start offset of each node's slice in _xindex, _lu and _bd; node n runs from _nodebeg[n] up to
   * _nodebeg[n+1], or up to _bdcnt for the last node.
   */
  int     _nodebeg[];
  int     _xindex[];
  /**
   * Per-bound type byte; getBranches reads 'L' as direction 1 and any other byte as -1.
   */
  byte    _lu[];
  int     _bd[];
  /**
   * Scratch array sized to the variable count in initThreads and handed to removeDuplicatesSafe
   * when merging repeated terms of a range.
   */
  int     _mark[] = null;

  /**
   * The setters store the callers' array references as they are, without copying, and are set
   * before callmain on every call.
   */
  final void setBrType(int t){ _brtype = t;      }
  final void setBrSet (int s){ _brset  = s;      }
  final void setNodeCnt(int c){ _nodecnt = c;    }
  final void setBdCnt  (int c){ _bdcnt = c;      }
  final void setNodeEst(double est[]){ _nodeest = est;    }
  final void setNodeBeg(int    beg[]){ _nodebeg = beg;    }
  final void setXIndex (int    idx[]){ _xindex = idx;     }
  final void setLU     (byte   lu [ ]){ _lu = lu;         }
  final void setBD     (int    bd  [ ]){    _bd = bd;         }

  /**
   * Each clone gets its own _mark of the same length, so threads never share the duplicate-removal
   * scratch space.
   */
  CpxCallback makeClone() throws CloneNotSupportedException {
     CpxBranchCallback clone = (CpxBranchCallback) super.makeClone();
     clone._mark  = new int[_mark.length];
     return clone;
  }

  CpxBranchCallback(IloCplex.Callback cb) { super(cb); }
  int getCBType() { return Branch; }

  /**
   * _mark must be allocated before super.initThreads, because that call clones this object and
   * makeClone reads _mark.length.
   */
  boolean initThreads(int numthreads, int numvars) {
     _mark = new int[numvars];
     return super.initThreads(numthreads, numvars);
  }

  IloCplex.BranchType getBranchType() {
     return new IloCplex.BranchType(getIntBranchType());
  }

  /**
   * Builds one IloRange array per node and returns the shared node-estimate array. A node with
   * bound changes becomes one variable bound per entry; a node with none is read back as branching
   * constraints.
   */
  double[] getBranches(IloRange[][] ranges) throws IloException {
     IloCplexModeler cplex = getCplex();
     CplexI cplexI = getCplexI();
     int nodes = ranges.length;
     int[][]    indices    = new int[nodes][];
     int[][]    senses     = new int[nodes][];
     double[][] rhss       = new double[nodes][];
     getBranches(indices, rhss, senses);
     for (int n=0;n<nodes;++n) {
        int nbranches = indices[n].length;
        // A node with at least one bound entry is a variable branch; an empty slice means the node
        // was created by branching on constraints.
        if ( nbranches > 0 ) {
           ranges[n] = new IloRange[nbranches];        
           for (int i=0;i<nbranches;++i) {
              CpxNumVar v = (CpxNumVar)cplexI.getVariable(indices[n][i]);
              // Direction -1 is an upper bound, rounded down: a bound of 2.7 gives v <= 2.
              // Direction 1 is a lower bound, rounded up: 2.3 gives v >= 3.
              if ( senses[n][i] == -1 )
                 ranges[n][i] = cplex.le(v,java.lang.Math.floor(rhss[n][i]));
              else
                 ranges[n][i] = cplex.ge(v,java.lang.Math.ceil(rhss[n][i]));
           }
        }
        else {
           int[] nrows  = new int[1];
           int[] nnz    = new int[1];
           int sp[]     = new  int[1];
           // size query: the returned status is not checked, the surplus gives the space needed
           Cplex.CPXgetcallbackbranchconstraints(getEnv(),getCBdata(),getWherefrom(),n,
                                                 nrows,nnz,
                                                 null,null,null,null,null,0,sp);
           int m = nrows[0];
           ranges[n] = new IloRange[m];
           double[] rhs = new double[m];
           byte[] sense = new byte[m];
           int[] rmatbeg = new int[m];
           // The size query leaves a negative surplus in sp, so -sp[0] is the number of nonzeros
           // to allocate; the second call passes that size back.
           int[] rmatind = new int[-sp[0]];
           double[] rmatval = new double[-sp[0]];
           CALL(Cplex.CPXgetcallbackbranchconstraints(getEnv(),getCBdata(),getWherefrom(),n,
                                                      nrows,nnz,
                                                      rhs,sense,rmatbeg,rmatind,rmatval,-sp[0],sp));
           for ( int i=0;i<m;++i ) {
              // Row i ends where row i+1 begins; the last row ends at the total nonzero count
              // nnz[0].
              int len = (i<m-1) ? rmatbeg[i+1] : nnz[0];
              IloLinearNumExpr expr = cplex.linearNumExpr();
              for (int k = rmatbeg[i]; k < len; ++k)
                 expr.addTerm(rmatval[k],cplexI.getVariable(rmatind[k]));
              // Any sense other than 'E' or 'L' is built as a greater-or-equal row.
              if ( sense[i] == 'E' )
                 ranges[n][i] = cplex.eq(expr,rhs[i]);
              else if ( sense[i] == 'L' )
                 ranges[n][i] = cplex.le(expr,rhs[i]);
              else 
                 ranges[n][i] = cplex.ge(expr,rhs[i]);
           }
        }
     }
     return _nodeest;
  }

  /**
   * Fills vars, bounds and dirs with one row per child node from the sliced bound arrays and
   * returns the node estimates. Nodes with no bound entries get empty arrays.
   */
  double[] getBranches(IloNumVar[][] vars,
                       double[][]      bounds,
                       IloCplex.BranchDirection[][] dirs) {
     CplexI cplexI = getCplexI();
     int nodes = vars.length;
     int[][]    indices    = new int[nodes][];
     int[][]    direction  = new int[nodes][];

     getBranches(indices, bounds, direction);
     for (int n=0;n<nodes;++n) {
        int nbranches = indices[n].length;
        vars[n] = new IloNumVar[nbranches];
        dirs[n] = new IloCplex.BranchDirection[nbranches];
        for (int i=0;i<nbranches;++i) {
           vars[n][i] = cplexI.getVariable(indices[n][i]);
           // The integer direction from getBranches (1 for 'L', -1 otherwise) is mapped to a
           // BranchDirection object.
           dirs[n][i] = IloCplex.BranchDirection.getDirection(direction[n][i]);
        }
     }
     return _nodeest;
  }

  /**
   * Converts the variables to column indices and the directions to integer codes, then delegates
   * to the integer makeBranch, which does the rounding and the native call.
   */
  public IloCplex.NodeId makeBranch(IloNumVar[] vars,
                                    double[]    bounds,
                                    IloCplex.BranchDirection[] dirs,
                                    double      nodeest,
                                    Object      userhandle) throws IloException {
     int nterms = vars.length; 
     int[]    idxs = new int[nterms];
     int[] senses = new int[nterms];
     for (int i=0; i<nterms; i++) {
        idxs[i]   = getVarIndexValue(vars[i]);
        senses[i] = dirs[i].getValue();
     }
     return new IloCplex.NodeId(makeBranch(nterms,idxs,bounds,senses,nodeest,userhandle));
  }

  public IloCplex.NodeId makeBranch(IloNumVar var,
                                    double    bound,
                                    IloCplex.BranchDirection dir,
                                    double    nodeest,
                                    Object    userhandle) throws IloException {
     int[]    idx   = new int[1];
     double[] bd    = new double[1];
     int[]    sense = new int[1];
     idx[0]   = getVarIndexValue(var);
     bd[0]    = bound;
     sense[0] = dir.getValue();
     return new IloCplex.NodeId(makeBranch(1,idx,bd,sense,nodeest,userhandle));
  }

  /**
   * Turns one linear range into branching rows for a single child node: an equality gives one row,
   * and otherwise each finite side gives its own row over the same terms.
   */
  public IloCplex.NodeId makeBranch(IloRange range,
                                    double   nodeest,
                                    Object   userhandle) throws IloException {
     if ( ((CpxRange)range).isQC() )
        throw new java.lang.UnsupportedOperationException("branching on quadratic constraint");
     CpxLinearExpr expr = (CpxLinearExpr)((CpxRange)range).getCpxExpr();
     double lb = range.getLB();
     double ub = range.getUB();
     // Repeated variables are merged first, so getNum, getNumVars and getValues describe each
     // variable once.
     expr.removeDuplicatesSafe(_mark);
     int nterms = expr.getNum();
     CpxNumVar[] vars      = expr.getNumVars();
     double[]    coefs     = expr.getValues();
     int         nbranches = 0;
     double[]    rhs       = null;
     int[]       sense     = null;
     int[]       matbeg    = null;
     int[]       matidxs   = null;
     double[]    coefs2    = null;
     if ( lb == ub ) {
        nbranches  = 1;
        matidxs = new int[nterms];
        coefs2  = new double[nterms];
        rhs     = new double[nbranches];
        sense   = new int[nbranches];
        matbeg  = new int[nbranches];
        rhs[0]  = lb;
        // Sense code 0 maps to 'E' in the row-based makeBranch.
        sense[0]= 0;
        matbeg[0]= 0;
        for (int i=0; i<nterms; i++) {
           matidxs[i]   = vars[i].getVarIndexValue();
           coefs2[i]    = coefs[i];
        }
     } else {
        // Example: lb=1, ub=5 with 3 terms gives two rows, rhs {1,5}, sense {1,-1} (mapped to 'G'
        // and 'L'), matbeg {0,3}, and 6 nonzeros with the terms copied twice. An infinite side
        // adds no row.
        if ( lb > -Double.MAX_VALUE ) ++nbranches;
        if ( ub < Double.MAX_VALUE ) ++nbranches;
        matidxs = new int[nbranches * nterms];
        coefs2  = new double[nbranches * nterms];
        rhs     = new double[nbranches];
        sense   = new int[nbranches];
        matbeg  = new int[nbranches];
        int ctr = 0;
        if ( lb > -Double.MAX_VALUE ) {
           rhs[ctr]   = lb;
           sense[ctr] = 1;
           matbeg[ctr]= ctr * nterms;
           ctr++;
        }
        if ( ub < Double.MAX_VALUE ) {
           rhs[ctr]   = ub;
           sense[ctr] = -1;
           matbeg[ctr]= ctr * nterms;
           ctr++;
        }
        if ( ctr > 0 ) {
           for (int i=0; i<nterms; i++) {
              matidxs[i]  = vars[i].getVarIndexValue();
              coefs2[i]   = coefs[i];
              // With two rows, the same indices and coefficients are copied into the second block
              // starting at offset nterms.
              if (ctr > 1) {
                 matidxs[i + nterms] = matidxs[i];
                 coefs2[i + nterms]  = coefs2[i];
              }
           }
        }
     }
     // Each row uses all nterms terms, so the nonzero count is nbranches*nterms.
     return new IloCplex.NodeId(
               makeBranch(nbranches,nbranches*nterms,
                          rhs,sense,matbeg,
                          matidxs,coefs2,
                          nodeest,userhandle));
  }

  /**
   * Builds one child node from several linear constraints in two passes: the first counts rows and
   * nonzeros to size the flat arrays, and the second fills rhs, sense, matbeg and the terms row by
   * row.
   */
  public IloCplex.NodeId makeBranch(IloConstraint [] constraints,
                                    double nodeest,
                                    Object userhandle) throws IloException {
     int nbranches = 0;
     int totalterms = 0;
     for (int c=0; c<constraints.length; c++) {
        CpxRange r = (CpxRange)constraints[c];
        if ( r.isQC() )
           throw new java.lang.UnsupportedOperationException("branching on quadratic constraint");
        int nterms = ((CpxLinearExpr)r.getCpxExpr()).getNum();
        double lb    = r.getLB();
        double ub    = r.getUB();
        if ( lb == ub ) {
           ++nbranches;
           totalterms += nterms;
        } else {
           if ( lb > -Double.MAX_VALUE ) {
              ++nbranches;
              totalterms += nterms;
           }
           if ( ub < Double.MAX_VALUE ) {
              ++nbranches;
              totalterms += nterms;
           }
        }
     }
     double[]  rhs    = new double[nbranches];
     int []   sense  = new int[nbranches];
     int []   matbeg = new int[nbranches];
     int []   matidx = new int[totalterms];
     double[] matval = new double[totalterms];
     // ctr1 indexes the next row and ctr2 the next free slot in matidx/matval.
     int ctr1 = 0;
     int ctr2 = 0;
     for (int c=0; c<constraints.length; c++) {
        CpxRange r = (CpxRange)constraints[c];
        if ( r.isQC() )
           throw new java.lang.UnsupportedOperationException("branching on quadratic constraint");
        CpxLinearExpr expr = (CpxLinearExpr)r.getCpxExpr();
        expr.removeDuplicatesSafe(_mark);
        int nterms = expr.getNum();
        CpxNumVar[] vars      = expr.getNumVars();
        double[]    coefs     = expr.getValues();
        double lb    = r.getLB();
        double ub    = r.getUB();
        if ( lb == ub ) {
           rhs[ctr1]   = lb;
           sense[ctr1] = 0;
           matbeg[ctr1]= ctr2;
           for (int i=0; i<nterms; i++) {
              matidx[ctr2 + i] = vars[i].getVarIndexValue();
              matval[ctr2 + i] = coefs[i];
           }
           ctr2 += nterms;
           ctr1++;
        } else {
           // newctr counts the rows this ranged constraint adds (0, 1 or 2), so the upper row's
           // start and the advance of ctr2 can be derived from it.
           int newctr = 0;
           if ( lb > -Double.MAX_VALUE ) {
              rhs[ctr1]   = lb;
              sense[ctr1] = 1;
              matbeg[ctr1]= ctr2;
              newctr++;
              ctr1++;
           }
           if ( ub < Double.MAX_VALUE ) {
              rhs[ctr1]   = ub;
              sense[ctr1] = -1;
              // The upper row follows the lower row's block when one exists: with ctr2=4, nterms=3
              // and a lower row, it starts at 7.
              matbeg[ctr1]= ctr2 + nterms*newctr;
              newctr++;
              ctr1++;
           }
           if ( newctr > 0 ) {
              for (int i=0; i<nterms; i++) {
                 matidx[ctr2 + i] = vars[i].getVarIndexValue();
                 matval[ctr2 + i] = coefs[i];
                 // When both sides are finite, the terms are duplicated into the second row's
                 // block right after the first.
                 if ( newctr == 2 ) {
                    matidx[ctr2 + nterms + i]=matidx[ctr2 + i];
                    matval[ctr2 + nterms + i]=matval[ctr2 + i];
                 }
              }
           }
           ctr2 += newctr*nterms;
        }
     }
     return new IloCplex.NodeId(
                makeBranch(nbranches,totalterms,
                           rhs,sense,matbeg,
                           matidx,matval,
                           nodeest,userhandle));
  }


  boolean isIntegerFeasible() { return (getNbranches() == 0); }
  /**
   * Node info for node 0 of the current call, read as an int through getIntNodeInfo.
   */
  final int getNodeId() throws IloException 
                               { return getIntNodeInfo(209,0); }
  final int getNbranches()          { return _nodecnt;  }
  final int getIntBranchType() { return _brtype; }

  /**
   * Splits the flat per-call arrays into one slice per node. Example: _nodecnt=2, _nodebeg={0,1},
   * _bdcnt=3 gives node 0 one entry and node 1 two entries. xind, bd and sense must have at least
   * _nodecnt rows.
   */
  final void getBranches(int[][] xind, double[][] bd, int[][] sense) {
     int nodes = _nodecnt;
     int bcnt  = _bdcnt;
     for (int n=0;n<nodes;++n) {
        int end = (n<nodes-1) ? _nodebeg[n+1] : bcnt;
        int beg = _nodebeg[n];
        int len = end - beg;
        xind[n]  = new int[len];
        bd[n]    = new double[len];
        sense[n] = new int[len];
        for (int k = 0; k < len; ++k) {
           xind    [n][k] = _xindex[k+beg];
           bd      [n][k] = _bd[k+beg];
           sense   [n][k] = (_lu[k+beg] == 'L') ? 1 : -1;
        }
     }
  }

  /**
   * Creates a child node by bound changes. Direction 1 becomes an 'L' entry with the bound rounded
   * up to an integer; any other direction becomes 'U' rounded down. Returns the new node's id from
   * _intAux.
   */
  public final int makeBranch(int nterms, int[] idxs, double[] bounds,
                              int[] senses, double nodeest,
                              Object userhandle) throws IloException {
     byte[] sense = new byte[nterms];
     int[] intbd = new int[nterms];
     for (int i=0; i<nterms; i++) {
        // Example: bound 2.3 gives rounded=2, and since 2.3>2 the lower bound becomes 3; bound 2.0
        // stays 2. For 'U', 2.7 gives rounded=3, and since 2.7<3 the bound becomes 2.
        double rounded = Math.floor (bounds[i] + 0.5);
        if (senses[i] == 1) {
           sense[i] = 'L';
           intbd[i] = (int) (bounds[i] <= rounded ? rounded : rounded + 1);
        }
        else {
           sense[i] = 'U';
           intbd[i] = (int) (bounds[i] >= rounded ? rounded : rounded - 1);
        }
     }
     CALL(Cplex.CPXbranchcallbackbranchbds(getEnv(),getCBdata(),getWherefrom(),
                                           nodeest,
                                           nterms,idxs,sense,intbd,
                                           userhandle,_intAux));
     setUserAction(2);
     return _intAux[0];
  }

  /**
   * Creates a child node from rows in sparse row form. Sense codes -1, 0 and 1 become 'L', 'E' and
   * 'G'. Returns the native node id left in _intAux[0].
   */
  public final int makeBranch(int nrows, int nnz, double[] rhs,
                              int[] senses,
                              int[] matbeg, int[] matidx,
                              double[] matval, double nodeest,
                              Object userhandle) throws IloException {
     byte[] sense = new byte[nrows];
     for (int i=0; i<nrows; i++) {
        switch (senses[i]) {
           case -1: sense[i] = 'L';break;
           case  0: sense[i] = 'E';break;
           case  1: sense[i] = 'G';break;
           default:
        }
     }
     CALL(Cplex.CPXbranchcallbackbranchconstraints(getEnv(),getCBdata(),getWherefrom(),
                                                   nodeest,
                                                   nrows,nnz,rhs,sense,matbeg,matidx,matval,
                                                   userhandle,_intAux));
     setUserAction(2);
     return _intAux[0];
  }

  /**
   * Sets the user action without creating any child node.
   */
  final void prune()   
   { setUserAction(2);  }
  
}
