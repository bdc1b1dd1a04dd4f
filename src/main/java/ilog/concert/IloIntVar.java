/*
 * Declares an integer variable whose bounds are read and set as int values.
 */
package ilog.concert;

/**
 * An integer variable.
 */
public interface IloIntVar extends IloNumVar {
    public int getMin() throws IloException;
    public int getMax() throws IloException;
    public void setMin(int min) throws IloException;
    public void setMax(int max) throws IloException;
}
