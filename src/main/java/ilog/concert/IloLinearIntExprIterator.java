package ilog.concert;

/**
 * An iterator over the terms of an integer linear expression.
 */
public interface IloLinearIntExprIterator extends java.util.Iterator {
    public boolean hasNext();
    /**
     * Moves to the next term. getValue and setValue act on that term.
     */
    public IloIntVar nextIntVar();
    public int getValue();
    public void setValue(int coef);
    public void setIntVar(IloIntVar var);
}
