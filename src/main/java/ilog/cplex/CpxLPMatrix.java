/*
 * Keeps an LP matrix as a list of range rows and a list of column variables. A row added while the
 * matrix is installed goes into the engine at once; installing the matrix later installs all its
 * rows, and uninstalling removes them. delete drops a deleted object from either list.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

import java.util.ArrayList;

/** An LP matrix: rows given as ranges, columns installed by its columns. */
public class CpxLPMatrix extends CpxExtractable implements IloLPMatrix {
    ArrayList _rows = new ArrayList();
    ArrayList _cols = new ArrayList();

    CpxLPMatrix(String name) { super(name); }

    /**
     * Returns the new row's position in this matrix, which is its list index and not an engine row
     * number.
     */
    public int addRow(IloRange rng) throws IloException {
        if (getCplexI() != null) ((CpxRange)rng).installCon(getCplexI());
        _rows.add(rng);
        return _rows.size() - 1;
    }

    public int addRows(IloRange[] rngs) throws IloException {
        // Returns the position of the first added row; the rest follow it in order.
        int first = _rows.size();
        for (int i = 0; i < rngs.length; i++) addRow(rngs[i]);
        return first;
    }

    public int getNrows() throws IloException { return _rows.size(); }
    public int getNcols() throws IloException { return _cols.size(); }
    public IloNumVar getNumVar(int col) throws IloException { return (IloNumVar)_cols.get(col); }
    IloRange getRange(int row) { return (IloRange)_rows.get(row); }

    /**
     * A variable can be a column only once, and a repeat throws NumVarAlreadyInLPMatrixException.
     */
    void addCol(IloNumVar x) throws IloException {
        if (_cols.contains(x)) throw new NumVarAlreadyInLPMatrixException(x);
        _cols.add(x);
    }

    /** Drops a deleted row, out of the engine too, or a deleted column. */
    void delete(CpxExtractable e) throws IloException {
        // A row is uninstalled only when it was in the list; the same object is also removed from
        // the columns, which does nothing when it is not a column.
        if (_rows.remove(e)) ((CpxRange)e).uninstallCon();
        _cols.remove(e);
    }

    void installCon(CplexI cplexi) throws IloException {
        cplexi.checkCplexI(this);
        // The owner is set before the rows install, so rows added after this go straight into the
        // engine.
        setCplexI(cplexi);
        for (int i = 0; i < _rows.size(); i++) ((CpxRange)_rows.get(i)).installCon(cplexi);
    }

    void uninstallCon() throws IloException {
        for (int i = 0; i < _rows.size(); i++) ((CpxRange)_rows.get(i)).uninstallCon();
        setCplexI(null);
    }

    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        throw new UnsupportedOperationException("Copies of LP matrix not supported");
    }
}
