/*
 * Stores a special ordered set as a slice of variables and weights and installs it once per
 * engine. The type byte decides whether a copy is rebuilt as SOS1 or SOS2.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloSOS1;
import ilog.concert.IloSOS2;

/** A special ordered set of type 1 or 2 with its weights. */
public class CpxSOS extends CpxExtractable implements IloSOS1, IloSOS2 {
    byte        _type;
    CpxNumVar[] _vars;
    double[]    _weights;
    transient CplexIndex _index = null;

    CpxSOS(char type, IloNumVar[] vars, double[] weights, int start, int end, String name) {
        super(name);
        _type = (byte)type;
        // Both arrays take entries start to end-1. For example, start 2 and end 5 keep three
        // entries: vars[2], vars[3] and vars[4], with their weights.
        _vars = new CpxNumVar[end - start];
        _weights = new double[end - start];
        for (int i = start; i < end; i++) {
            _vars[i - start] = (CpxNumVar)vars[i];
            _weights[i - start] = weights[i];
        }
    }

    void installCon(CplexI cplexi) throws IloException {
        cplexi.checkCplexI(this);
        if (_index == null) {
            setCplexI(cplexi);
            _index = cplexi.addSOS(this);
        }
    }

    void uninstallCon() throws IloException {
        // Deletes only when installed, but always drops the engine reference.
        if (_index != null) getCplexI().delSOS(this);
        _index = null;
        setCplexI(null);
    }

    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        IloMPModeler mdl = (IloMPModeler)m.getModeler();
        IloNumVar[] v = new IloNumVar[_vars.length];
        for (int i = 0; i < v.length; i++) v[i] = (IloNumVar)m.getCopy(_vars[i]);
        // Only type '1' gives an SOS1; any other type is copied as an SOS2.
        return _type == '1' ? (IloCopyable)mdl.SOS1(v, _weights, getName())
                            : (IloCopyable)mdl.SOS2(v, _weights, getName());
    }
}
