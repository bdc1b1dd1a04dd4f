package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * Internal class not documented
 */
public abstract class
CpxLinearExpr
  implements CpxNumExpr, Serializable
{
  /**
   * Terms are held in parallel arrays, and only the first _num entries are valid. A variable may
   * appear more than once until removeDuplicates runs.
   */
  double[]	_vals;
  CpxNumVar[]	_vars;
  int		_num;
  double	_const;

  /** Check whether this expression needs to be copied first. */
  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check
  {
    // This always throws, so every linear expression is reported as needing a copy.
    throw check;
  }

  /** Accepts a visitor. Calls <code>visitLinearExpr</code> from <code>visitor</code>. */
  public Object accept(CpxExprVisitor visitor) throws IloException {
    return visitor.visitLinearExpr(this);
  }

  /**
   * Drops every term whose variable's _varIndex is this cplexIndex, by reference comparison.
   * Sub-variables are processed first. Surviving terms keep their order.
   */
  void removeVars(CplexIndex cplexIndex) throws IloException {
    int to = 0;
    for (int from = 0; from < _num; from++) {
      if (_vars[from] instanceof CpxSubVar) {
        _vars[from].removeVars (cplexIndex);
      }
      if (_vars[from]._varIndex != cplexIndex) {
        if (to < from) {
          _vars[to] = _vars[from];
          _vals[to] = _vals[from];
        }
        ++to;
      }
    }
    _num = to;
  }

  /** Adds variable <code>t</code> with coefficient <code>c</code>
   * to the linear expression. */
  public final void addTerm(double c, IloNumVar t) throws IloException {
    makeSpace(1);
    _vars[_num] = (CpxNumVar)t;
    _vals[_num] = c;
    ++_num;
  }

  /** Adds variable <code>t</code> with coefficient <code>c</code>
   * to the linear expression. */
  public void addTerm(IloNumVar t, double c) throws IloException {
    addTerm(c, t);
  }

  /** Adds terms from <code>vals</code> and <code>vars</code>,
  *   starting from index <code>idx</code>, to the linear 
  *   expression.
  */
  public void addTerms(double[] vals, IloNumVar[] vars, int idx, int len)
    throws IloException {
    makeSpace(len);
    System.arraycopy(vals, idx, _vals, _num, len);
    int end = idx+len;
    for (int i = idx; i < end; ++i)
      _vars[_num++] = (CpxNumVar)vars[i];
  }

  /** Adds terms from <code>vals</code> and <code>vars</code>,
  *   starting from index <code>idx</code>, to the linear 
  *   expression.
  */
  public void addTerms(int[] vals, IloNumVar[] vars, int idx, int len)
    throws IloException {
    makeSpace(len);
    int end = idx+len;
    for (int i = idx; i < end; ++i) {
      _vals[_num] = vals[i];
      _vars[_num++] = (CpxNumVar)vars[i];
    }
  }

  /** Adds terms from <code>vars</code> and <code>vals</code>,
  *   starting from index <code>idx</code>, to the linear 
  *   expression.
  */
  public void addTerms(IloNumVar[] vars, double[] vals, int idx, int len)
    throws IloException {
    addTerms(vals, vars, idx, len);
  }

  /** Adds terms from <code>vals</code> and <code>vars</code>
   * to the linear expression. */
  public void addTerms(double[] vals, IloNumVar[] vars)
       throws IloException {
    // The length comes from vals, so vars must be at least as long.
    addTerms(vals, vars, 0, vals.length);
   }

  /** Adds terms from <code>vars</code> and <code>vals</code>
   * to the linear expression. */
  public void addTerms(IloNumVar[] vars, double[] vals)
  throws IloException {
    addTerms(vals, vars, 0, vals.length);
  }
    
    /**
     *  Add the linear expressions in <code>expr</code>
     *  to this linear expression. Because the data is only copied, if any
     * additional changes to <code>expr</code> are to be reflected in 
     * this linear expression, the user must repeat the operation <code>add()</code>
     */
  public void add(IloLinearNumExpr expr) throws IloException {
    // Terms are appended without merging, so a variable present in both expressions appears twice.
    _const+= expr.getConstant();
    IloLinearNumExprIterator i = expr.linearIterator();
    while (i.hasNext()) {
      addTerm(i.nextNumVar(),i.getValue());
    }
  }

  /**
   * Remove all occurrences of variable <code>t</code> from the linear expression.
   */
  public void remove(IloNumVar t) throws IloException {
    remove((CpxNumVar)t);
  }

  /**
   * Remove an array of variables from the linear expression.
   */
  public void remove(IloNumVar[] vars) throws IloException {
    remove(vars,0,vars.length);
  }

  /**
   * This is a stable compaction. Vacated slots are nulled so removed variables are no longer
   * referenced.
   */
  final void removeMarked() {
    int to = 0;
    for (int from = 0; from < _num; from++)
      if (!_vars[from].isMarked()) {
	_vars[to] = _vars[from];
	_vals[to] = _vals[from];
	++to;
      }
    for (int i = to; i < _num; ++i) _vars[i] = null;  
    _num = to;
  }

  /**
   * Remove the array of variables from the linear expression, beginning
   * at <code>idx</code> for <code>len</code> elements.
   */
  public void remove(IloNumVar[] vars, int idx, int len) throws IloException {
    // Marking with -1 and calling removeMarked removes the given variables. The variables must be
    // unmarked on entry, because any other marked variable in the expression would also be
    // removed.
    int end = idx+len;
    for (int i = idx; i < end; ++i)
      ((CpxNumVar)vars[i]).mark(-1);
    removeMarked();
    for (int i = idx; i < end; ++i)
      ((CpxNumVar)vars[i]).unmark();
  }

  /** Erases this expression. */
  public void clear() throws IloException {
    // Capacity is kept. References are nulled so cleared variables are not retained.
    for (int i = 0; i < _num; ++i)
      _vars[i] = null;  
    _num = 0;
    _const = 0.0;
  }

  /**
   * Class defines an iterator for iterating over a linear
   * expression and changing its values.
   */
  public static class LinIterator {
    /**
     * _i is the current term, and -1 means before the first term. Accessors throw
     * NoSuchElementException when there is no current term.
     */
    CpxLinearExpr _sp;
    int _i;
    /**
     * Constructor.  Creates a LinIterator on
     * the linear expression <code>e</code>. 
     * 
     */
    public LinIterator(CpxLinearExpr e) {
      _sp = e;
      _i  = -1;
    }

    /**
     * Retrieve the value (coefficient)
     * that this iterator has reached.
     * 
     */
    public double getCpxValue() throws IllegalStateException {
      if (_i < 0 || _i >= _sp._num) throw new NoSuchElementException();
      return _sp._vals[_i];
    }

    /**
     * Set the value (coefficient)
     * that this iterator has reached.
     * 
     */
    public void setCpxValue(double val) throws IllegalStateException {
      if (_i < 0 || _i >= _sp._num) throw new NoSuchElementException();
      _sp._vals[_i] = val;
    }

    /**
     * Advances to the next term and returns its variable.
     * 
     */
    public CpxNumVar nextCpxVar() throws NoSuchElementException {
      _i++;
      if (_i < _sp._num) return _sp._vars[_i];
      else   	         throw new NoSuchElementException();
    }

    /**
     * Returns true if more variables exists in the iterated
     * linear expression.
     * 
     */
    public boolean hasNext() { return _i+1 < _sp._num; }

    /**
     * Removes the last term retrieved by <code>next()</code>
     * from its linear expression.
     */
    public void remove() throws IllegalStateException {
      if (_i < 0 || _i >= _sp._num)
	throw new IllegalStateException();
      // The last term is moved into slot _i, and _i steps back so the next advance visits the
      // moved term. Term order changes.
      _sp.remove(_i--);
    }

    /**
     * Advances the iterator and returns whether a current term exists.
     * 
     */
    public boolean MoveNext() {
      _i++;
      return _i < _sp._num;
    }

    /**
     * Get the current variable in the term, or null if none exists.
     * 
     */
    public Object getCurrent() {
      if (_i >= 0 && _i < _sp._num) return _sp._vars[_i];
      else  	            return null;
    }

    /**
     * Reset the iterator to its starting position.
     */
    public void Reset() {
      _i = -1;
    }

    /**
     * Set this iterator to refer to a new model variable.  Keeps
     * the current value (coefficient).
     */
    public void setNumVar(IloNumVar v) throws IllegalStateException {
      if (_i < 0 || _i >= _sp._num)
	throw new IllegalStateException();
	_sp._vars[_i] = (CpxNumVar)v;
    }
  }

  /**
   * Method retrieves the constant term of the linear expression.
   */
  public double getCpxConstant() { return _const; }

  /** Adds variable <code>t</code> with coefficient <code>c</code>
   * to the linear expression. */
  public void addTerm(int c, IloIntVar t) throws IloException {
    addTerm((double)c,(IloNumVar)t);
  }

  /** Adds variable <code>t</code> with coefficient <code>c</code>
   * to the linear expression. */
  public void addTerm(IloIntVar t, int c) throws IloException {
    addTerm((double)c,(IloNumVar)t);
  }

  /** Adds terms from <code>vals</code> and <code>vars</code>,
  *   starting from index <code>idx</code>, to the linear 
  *   expression.
  */
  public void addTerms(int[] vals, IloIntVar[] vars, int idx, int len)
    throws IloException {
    makeSpace(len);
    int end = idx+len;
    for (int i = idx; i < end; ++i) {
      _vals[_num] = vals[i];
      _vars[_num++] = (CpxNumVar)vars[i];
    }
  }

  /** Adds terms from <code>vars</code> and <code>vals</code>,
  *   starting from index <code>idx</code>, to the linear 
  *   expression.
  */
  public void addTerms(IloIntVar[] vars, int[] vals, int idx, int len)
    throws IloException {
    addTerms(vals, vars, idx, len);
  }

  /** Adds terms from <code>vals</code> and <code>vars</code>
   * to the linear expression. */
  public void addTerms(int[] vals, IloIntVar[] vars)
       throws IloException {
    addTerms(vals, vars, 0, vals.length);
   }

  /** Adds terms from <code>vars</code> and <code>vals</code>
   * to the linear expression. */
  public void addTerms(IloIntVar[] vars, int[] vals)
  throws IloException {
    addTerms(vals, vars, 0, vals.length);
   }

  /**
   * Remove all occurrences of variable <code>t</code> from the linear expression.
   */
  public void remove(IloIntVar t) throws IloException {
    remove((IloNumVar)t);
  }

  /**
   * Remove an array of variables from the linear expression.
   */
  public void remove(IloIntVar[] vars) throws IloException {
    remove((IloNumVar[])vars);
  }

  /**
   * Remove the array of variables from the linear expression, beginning
   * at <code>idx</code> for <code>len</code> elements.
   */
  public void remove(IloIntVar[] vars, int idx, int len)
       throws IloException { remove((IloNumVar[])vars,idx,len); }

  /**
   * The capacity starts at 128 and doubles until it covers len, so len 300 gives 512. The input
   * arrays are copied, not kept.
   */
  protected CpxLinearExpr(double[] vals, CpxNumVar[] vars, int idx, int len, double c) {
    _const = c;
    int sz = 128;
    while (sz < len) sz *= 2;
    _num = len;
    _vals = new double[sz];
    _vars = new CpxNumVar[sz];
    if (len > 0) {
      System.arraycopy(vals, idx, _vals, 0, len);
      System.arraycopy(vars, idx, _vars, 0, len);
    }
  }

  CpxLinearExpr() { this(null, null, 0,0, 0.0); }

  /**
   * Grows when _num+len reaches capacity, so a spare slot always remains. For example, capacity
   * 128 with _num 120 and len 8 becomes 256. A non-zero starting capacity is needed for the
   * doubling loop to end.
   */
  void makeSpace(int len) {
    int osz = _vals.length;
    if (_num+len >= osz) {
      do { osz *= 2; } while (_num+len >= osz);
      double[]	nvals = new double[osz];
      CpxNumVar[]	nvars = new CpxNumVar[osz];
      System.arraycopy(_vals, 0, nvals, 0, _num);
      System.arraycopy(_vars, 0, nvars, 0, _num);
      _vals = nvals;
      _vars = nvars;
    }
  }

  void scaleBy(double s) {
    for (int i = 0; i < _num; ++i)
      _vals[i] *= s;
  }

  /**
   * Compares by identity and returns the first occurrence, or -1.
   */
  final int find(CpxNumVar v) {
    for (int i = 0; i < _num; ++i) {
      if (_vars[i] == v)
	return i;
    }
    return -1;
  }

  /*
   * Sets the coefficient of the term at position i.
   */
  public final void setCoef(int i, double c) {
    _vals[i] = c;
  }

  void addCoef(CpxNumVar v, double c) throws IloException{
    makeSpace(1);
    _vars[_num] = v;
    _vals[_num] = c;
    _num++;
  }

  void addCoefs(CpxNumVar[] vars, double[] vals, int idx, int len) throws IloException {
    makeSpace(len);
    System.arraycopy(vars, idx, _vars, _num, len);
    System.arraycopy(vals, idx, _vals, _num, len);
    _num += len;
  }

  void addCoefs(CpxLinearExpr e) throws IloException{
    addCoefs(e._vars,e._vals,0,e._num);
  }
  /*
   * Sets the coefficient of a variable.  If the variable is
   * already in the expression, only the first occurrence will
   * have its value changed.
   */
  public void setCoef(CpxNumVar v, double c) throws IloException {
    // Only the first occurrence changes. A variable that is not present is appended.
    int i = 0;
    while (i < _num && _vars[i] != v) i++;
    if (i == _num) addCoef(v,c);
    else _vals[i] = c;
  }

  /**
   * Each variable's mark stores its position. setCoefs and removeDuplicates read it back through
   * getVarIndexValue. With duplicates, the later position wins.
   */
  void markVars() {
    for (int i = 0; i < _num; ++i) _vars[i].mark(i);
  }
  
  void unmarkVars() {
    for (int i = 0; i < _num; ++i) _vars[i].unmark();
  }

  /**
   * Variables already present are updated in place, and new ones are appended. Appended variables
   * are marked immediately, so a repeat later in the input updates that entry instead of appending
   * again. The finally block always clears all marks.
   */
  public void setCoefs(CpxNumVar[] vars, double[] vals, int idx, int len) throws IloException {
    int onum = _num;
    markVars();
    try {
      int end = idx+len;
      for (int i = idx; i < end; ++i) {
	if (vars[i].isMarked()) {
	  _vals[vars[i].getVarIndexValue()] = vals[i];
	}
	else {
	  // Reserves room for all remaining inputs, so the array is not regrown for every new term.
	  makeSpace(end - i);
	  _vars[_num] = vars[i];
	  _vals[_num] = vals[i];                
          _vars[_num].mark(_num);
	  ++_num;
	}
      }
    } finally { 
      unmarkVars();
    }
  }

  /*
   * Removes the term at position i by moving the last term into its place.
   */
  public void remove(int i) {
    // Runs in O(1) but does not preserve order. i must be below _num; when i is the last slot, it
    // is simply nulled.
    int last = --_num; 
    _vals[i] = _vals[last];
    _vars[i] = _vars[last];
    _vars[last] = null;
  }

  /*
   * Removes all occurrences of a variable in the expression.
   */
  public void remove(CpxNumVar v) throws IloException {
    // A stable compaction that removes every occurrence, compared by identity.
    int to = 0;
    for (int from = 0; from < _num; from++)
      if (_vars[from] != v) {
	_vals[to] = _vals[from];
	_vars[to] = _vars[from];
	to++;
      }
    for (int i = to; i < _num; ++i)
      _vars[i] = null;
    _num = to;
  }

  /**
   * These are the internal arrays, not copies. Only the first getNum() entries are meaningful.
   */
  CpxNumVar[] getNumVars() { return _vars; }
  double[]        getValues() { return _vals; }
  int	          getNum() { return _num; }

  /**
   * Does not use marks. work must be indexable by every variable's index value. For example, [x:1,
   * y:2, x:3] becomes [x:4, y:2].
   */
  synchronized void removeDuplicatesSafe(int[] work) throws IloException {
    int to = 0;
    // use work to map var to its first index in vals/vars
    for (int i = _num-1; i >= 0; --i) {
      work[_vars[i].getVarIndexValue()] = i;  
    }
    // Add duplicates to the first occurrence and compact the rest
    for (int from = 0; from < _num; ++from) {
      int idx = _vars[from].getVarIndexValue(); 
      if (work[idx] != from) {
	_vals[work[idx]] += _vals[from];
      }
      else {
	if (to != from) {
	  _vals[to] = _vals[from];
	  _vars[to] = _vars[from];
	  // The first occurrence always precedes its duplicates, so redirecting work here keeps later
	  // sums landing on the moved slot.
	  work[idx] = to;
	}
	++to;
      }
    }               
    _num = to;        
  }

  /**
   * Each kept variable's mark holds its compacted position, and duplicates are summed into it.
   * Variables must be unmarked on entry. Marks are cleared even on failure.
   */
  void removeDuplicates() throws IloException {
    int to = 0;
    try {
      for (int from = 0; from < _num; ++from) {
	if (_vars[from].isMarked()) {
	  _vals[_vars[from].getVarIndexValue()] += _vals[from];
	}
	else {
	  _vars[from].mark(to);
	  if (to != from) {
	    _vars[to] = _vars[from];
	    _vals[to] = _vals[from];
	  }
	  ++to;
	}
      }
      for (int i = to; i < _num; ++i)
	_vars[i] = null;
      _num = to;
    } finally {
      unmarkVars();
    }
  } 

  /**
   * The first coefficient keeps its sign, and later negative ones print as " - |v|". The constant
   * is shown only when non-zero. For example, 2x - 3y + 5 prints "2.0*x - 3.0*y + 5.0".
   */
  public String toString() {
    StringBuffer str = new StringBuffer();
    for (int i = 0; i < _num; ++i) {
      double v = _vals[i];
      if (i == 0)      str.append(v);
      else if (v < 0) { str.append(" - ");  str.append(-v); }
      else            { str.append(" + ");  str.append(v); }
      str.append("*");
      str.append(_vars[i]);
    }
    if (_const != 0.0) {
      str.append(_const > 0 && _num > 0 ? " + " : " ");
      str.append(_const);
    }
    return str.toString();
  }
  
  /**
   * Make a copy of this expression within the manager.
   * 
   * @param mgr Copy manager
   * @return Object of IloCopyable type
   */
   public abstract IloCopyable makeCopy(IloCopyManager mgr) throws IloException;
}
