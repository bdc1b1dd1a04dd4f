package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLinearIntExpr;
import ilog.concert.IloLinearIntExprIterator;

import java.util.NoSuchElementException;

/**
 * Internal class not documented
 */
class CpxLinearIntExpr extends CpxLinearExpr implements IloLinearIntExpr {

    /** Returns the constant of the linear expression. */
    public int getConstant() throws IloException { return (int)_const; }

    /** Sets the constant of the linear expression. */
    public void setConstant(int c) throws IloException { _const = c; }

    /** Returns a new iterator on the linear expression. */
    public IloLinearIntExprIterator linearIterator() {
      return new LinIntIterator(this);
    }
    
    /**
     * Reuses LinIterator, so getValue truncates the stored double coefficient with an int cast.
     */
    class LinIntIterator extends CpxLinearExpr.LinIterator
      implements IloLinearIntExprIterator {
      
      LinIntIterator(CpxLinearIntExpr e) { super(e); }
      
      /** 
       * Advances to the next term and returns its integer variable
       * within this iterator's linear expression.
       */
      public IloIntVar nextIntVar() throws NoSuchElementException {
	return nextCpxVar();
      }
      /** 
       * Advances to the next term and returns its variable
       * within this iterator's linear expression.
       */
      public Object next() throws NoSuchElementException {
	return nextCpxVar();
      }
      
      /** 
       * Sets the current integer variable reached by this iterator. 
       * You must call <code>next</code> or <code>moveNext</code>
       * to reach the first element in the iterator.
       * The behavior is undefined otherwise. 
       */
      public void setIntVar(IloIntVar v) { setNumVar(v); }

      /** 
       * Returns the integer value (coefficient) of the current
       * variable within this iterator's linear expression.
       * You must call <code>next</code> or <code>moveNext</code>
       * to reach the first element in the iterator.
       * The behavior is undefined otherwise. 
       * 
       */
      public int getValue() throws IllegalStateException { return (int)getCpxValue(); }

      /** 
       * Sets the value (coefficient) of the current variable reached by 
       * this iterator within 
       * this iterator's linear expression.
       * You must call <code>next</code> or <code>moveNext</code>
       * to reach the first element in the iterator.
       * The behavior is undefined otherwise. 
       * 
       */
      public void setValue(int v) throws IllegalStateException {
      // The int coefficient is widened to double for storage.
      setCpxValue(v); 
      }
    }
  
  protected CpxLinearIntExpr(double[] vals, CpxNumVar[] vars, int idx, int len, double c){
    super(vals,vars,idx,len,c);
  }

  /**
   * The arrays are sized to capacity, but only the first _num entries are filled and passed.
   * Coefficients and the constant are truncated to int.
   */
  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    IloLinearIntExpr e = m.getModeler().linearIntExpr((int)_const);
    IloIntVar[] vars = new IloIntVar[_vars.length];
    int[] vals = new int[_vals.length];
    for (int i = 0; i < _num; i++) {
      vars[i] = (IloIntVar)m.getCopy(_vars[i]);
      vals[i] = (int)_vals[i];
    }
    e.addTerms(vals,vars,0,_num);
    return e;
  }

    /**
     * Appends without merging, like the inherited add, reading coefficients through the int
     * iterator.
     */
    public void add(IloLinearIntExpr e) throws IloException {
	_const += e.getConstant();
	IloLinearIntExprIterator i = e.linearIterator();
	while (i.hasNext())
	    addTerm(i.nextIntVar(),i.getValue());
    }
}
