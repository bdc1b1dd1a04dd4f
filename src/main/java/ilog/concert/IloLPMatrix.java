package ilog.concert;

/**
 * A matrix of linear rows over a set of columns.
 */
public interface IloLPMatrix extends IloAddable {
    /**
     * Returns the row number of the added range. addRows returns the number of the first row it
     * added.
     */
    public int addRow(IloRange rng) throws IloException;
    public int addRows(IloRange[] rngs) throws IloException;
    public int getNrows() throws IloException;
    public int getNcols() throws IloException;
    public IloNumVar getNumVar(int col) throws IloException;
}
