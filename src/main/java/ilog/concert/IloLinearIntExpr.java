/*
 * Declares a linear expression with int coefficients and an int constant over integer variables.
 * Terms are added one at a time, in parallel arrays, in slices of such arrays, or from another
 * expression. They are taken out by variable or cleared, and the terms can be walked through
 * linearIterator.
 */
package ilog.concert;

/**
 * A linear expression with an integer constant and terms integer coefficient * integer variable.
 */
public interface IloLinearIntExpr extends IloNumExpr {
    public int getConstant() throws IloException;
    public void setConstant(int c) throws IloException;
    public void addTerm(int coef, IloIntVar var) throws IloException;
    public void addTerm(IloIntVar var, int coef) throws IloException;
    public void addTerms(int[] coefs, IloIntVar[] vars) throws IloException;
    public void addTerms(IloIntVar[] vars, int[] coefs) throws IloException;
    /**
     * The start and num forms take only a slice of the two parallel arrays rather than all of
     * them.
     */
    public void addTerms(int[] coefs, IloIntVar[] vars, int start, int num) throws IloException;
    public void addTerms(IloIntVar[] vars, int[] coefs, int start, int num) throws IloException;
    public void add(IloLinearIntExpr expr) throws IloException;
    public void remove(IloIntVar var) throws IloException;
    public void remove(IloIntVar[] vars) throws IloException;
    public void remove(IloIntVar[] vars, int start, int num) throws IloException;
    public void clear() throws IloException;
    public IloLinearIntExprIterator linearIterator() throws IloException;
}
