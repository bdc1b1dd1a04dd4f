/*
 * Double-coefficient linear expression kept in CpxLinearExpr's parallel _vars and _vals arrays, of
 * which the first _num entries are live. linearIterator wraps a CpxLinearExpr.LinIterator in an
 * adapter whose methods all delegate to it, so callers see the IloLinearNumExprIterator interface.
 * makeCopy rebuilds the expression through the copy manager's modeler, mapping each variable to
 * its copy.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;

import java.util.NoSuchElementException;

/**
 * Internal class not documented
 */
class CpxLinearNumExpr extends CpxLinearExpr implements IloLinearNumExpr {
  
  /** Returns the constant of the linear expression */
  public double getConstant() throws IloException { return _const; } 

  /** Sets the constant of the linear expression. */
  public void setConstant(double c) throws IloException { _const = c; } 

  /** Returns a new iterator over the linear expression. */
  public IloLinearNumExprIterator linearIterator() { 
    return new LinNumIterator(this);
  }

  /**
   * Implicitly runs the superclass no-arg constructor, giving an empty expression with 128-slot
   * arrays and constant 0.
   */
  CpxLinearNumExpr() { }
  
  /**
   * Copies len terms starting at idx; array capacity is 128 doubled until it reaches len, so len
   * 300 gives 512.
   */
  protected CpxLinearNumExpr(double[] vals, CpxNumVar[] vars, int idx, int len, double c){
      super(vals,vars,idx,len,c);
  }


  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
      IloLinearNumExpr e = m.getModeler().linearNumExpr(_const);
      // vars holds exactly _num entries while _vals may be longer; passing 0 and _num to addTerms
      // reads only the live prefix of both.
      IloNumVar[] vars = new IloNumVar[_num];
      for (int i = 0; i < _num; i++) 
	  vars[i] = (IloNumVar)m.getCopy(_vars[i]);
      e.addTerms(_vals,vars,0,_num);
      return e;
  }
  /**
   * The wrapped iterator starts before the first term, so next or MoveNext must be called before
   * getValue or setValue.
   */
  class LinNumIterator implements IloLinearNumExprIterator  {
    CpxLinearExpr.LinIterator it;
    LinNumIterator(CpxLinearNumExpr e) { it = new LinIterator(e); }

    public final boolean MoveNext()     { return it.MoveNext(); }
    public final void    Reset()               { it.Reset(); }
    public final Object  getCurrent()          { return it.getCurrent(); }
    public final IloNumVar nextNumVar() throws NoSuchElementException { return it.nextCpxVar(); }
    public final Object    next() throws NoSuchElementException {return it.nextCpxVar(); }
    public final double     getValue() throws IllegalStateException { return it.getCpxValue(); }
    public final void      setValue(double val) throws IllegalStateException {it.setCpxValue(val); }
    public final boolean  hasNext() { return it.hasNext(); }
    /**
     * The underlying remove moves the last term into the current slot and steps back one, so the
     * following next visits the moved term.
     */
    public final void     remove() throws IllegalStateException { it.remove(); }
    public final void   setNumVar(IloNumVar v) throws IllegalStateException { it.setNumVar(v); }
  }
}
