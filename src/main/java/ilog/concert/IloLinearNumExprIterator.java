package ilog.concert;

/**
 * An iterator over the terms of a linear expression.
 */
public interface IloLinearNumExprIterator extends java.util.Iterator {
    public boolean hasNext();
    /**
     * Moves to the next term. getValue and setValue act on that term.
     */
    public IloNumVar nextNumVar();
    public double getValue();
    public void setValue(double coef);
    public void setNumVar(IloNumVar var);
}
