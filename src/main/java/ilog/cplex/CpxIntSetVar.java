/*
 * Models a set of ints by giving each possible value a Boolean variable that marks whether the set
 * holds it. CplexI builds card, equality and domain rows over these Booleans. installCon and
 * uninstallCon keep a count, so the set is registered at its first use and removed at its last.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

/** An integer set variable over a set of possible values: one Boolean
 * variable per possible value tells whether the set holds it. */
public class CpxIntSetVar extends CpxExtractable {
    /**
     * Kept sorted; _in[i] is the membership variable of _vals[i].
     */
    int[]       _vals;
    CpxNumVar[] _in;
    transient CplexIndex _gcIndex = null;
    private transient int _cnt = 0;

    CpxIntSetVar(CpxIntSet possible, String name) throws IloException {
        super(name);
        _vals = possible.toArray();
        java.util.Arrays.sort(_vals);
        _in = new CpxNumVar[_vals.length];
        for (int i = 0; i < _vals.length; i++)
            _in[i] = new CpxNumVar(0.0, 1.0, IloNumVarType.Bool, null);
    }

    /**
     * Linear scan; -1 means the set cannot hold v.
     */
    int find(int v) {
        for (int i = 0; i < _vals.length; i++) if (_vals[i] == v) return i;
        return -1;
    }

    /**
     * Only the first install registers the set with the engine; later installs only raise the
     * count.
     */
    void installCon(CplexI cplexi) throws IloException {
        cplexi.checkCplexI(this);
        if (_cnt++ == 0) {
            setCplexI(cplexi);
            _gcIndex = cplexi.addSet(this);
        }
    }

    void uninstallCon() throws IloException {
        if (--_cnt == 0) {
            getCplexI().delSet(this);
            _gcIndex = null;
            setCplexI(null);
        }
    }

    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        throw new UnsupportedOperationException("Copies of setvar not supported");
    }

    /**
     * Unnamed sets print their possible values.
     */
    public String toString() {
        return getName() != null ? getName() : "setvar" + java.util.Arrays.toString(_vals);
    }
}
