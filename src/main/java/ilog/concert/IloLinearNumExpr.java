/*
 * Declares a linear expression with double coefficients and a double constant over numeric
 * variables. It is the type the example program builds its carpentry and finishing sums with:
 * addTerm for single terms, addTerms for parallel arrays or slices of them.
 */
package ilog.concert;

/**
 * A linear expression with a constant and terms coefficient * variable.
 */
public interface IloLinearNumExpr extends IloNumExpr {
    public double getConstant() throws IloException;
    public void setConstant(double c) throws IloException;
    public void addTerm(double coef, IloNumVar var) throws IloException;
    public void addTerm(IloNumVar var, double coef) throws IloException;
    public void addTerms(double[] coefs, IloNumVar[] vars) throws IloException;
    public void addTerms(IloNumVar[] vars, double[] coefs) throws IloException;
    public void addTerms(double[] coefs, IloNumVar[] vars, int start, int num) throws IloException;
    public void addTerms(IloNumVar[] vars, double[] coefs, int start, int num) throws IloException;
    public void add(IloLinearNumExpr expr) throws IloException;
    /**
     * Sets a coefficient by term position i rather than by variable.
     */
    public void setCoef(int i, double coef) throws IloException;
    public void remove(IloNumVar var) throws IloException;
    public void remove(IloNumVar[] vars) throws IloException;
    public void remove(IloNumVar[] vars, int start, int num) throws IloException;
    public void clear() throws IloException;
    public IloLinearNumExprIterator linearIterator() throws IloException;
}
