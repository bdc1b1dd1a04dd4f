/*
 * Keeps an ordered collection of model objects and mirrors it into the engine while the model is
 * attached to a modeler. add installs a new object before storing it, and remove uninstalls only
 * what was stored. installCon and uninstallCon walk every stored object in order. A copy is built
 * with no modeler, so adding to it installs nothing.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloModel;

import java.util.Iterator;

/** A model: the objects added to it, installed in its IloCplex while it is
 * the active model. */
public class CpxModel extends CpxExtractable implements IloModel {
    LinkedList _objs = new LinkedList();
    transient IloCplexModeler _cplex;

    CpxModel(IloCplexModeler cplex) { _cplex = cplex; }

    public IloAddable add(IloAddable obj) throws IloException {
        // Installing before storing means an object whose installation throws is never kept in the
        // list.
        if (_cplex != null) ((CpxExtractable)obj).installCon(_cplex.getCplexI());
        _objs.add((CpxExtractable)obj);
        return obj;
    }

    public IloAddable remove(IloAddable obj) throws IloException {
        // The object is uninstalled only when it was in the list; removing an absent object
        // changes nothing.
        if (_objs.remove((CpxExtractable)obj) && _cplex != null)
            ((CpxExtractable)obj).uninstallCon();
        return obj;
    }

    public Iterator iterator() { return _objs.iterator(); }

    void installCon(CplexI cplexi) throws IloException {
        for (Iterator it = iterator(); it.hasNext(); )
            ((CpxExtractable)it.next()).installCon(cplexi);
    }

    void uninstallCon() throws IloException {
        for (Iterator it = iterator(); it.hasNext(); )
            ((CpxExtractable)it.next()).uninstallCon();
    }

    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        CpxModel c = new CpxModel(null);
        for (Iterator it = iterator(); it.hasNext(); )
            c._objs.add((CpxExtractable)m.getCopy((IloCopyable)it.next()));
        return c;
    }
}
