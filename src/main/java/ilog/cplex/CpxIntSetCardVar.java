/*
 * Integer variable for the cardinality of a set variable, with bounds from 0 to Double.MAX_VALUE.
 * Installing it first installs the set variable, then registers a cardinality link between this
 * variable's index and the set's index and keeps the returned index. Uninstalling releases the set
 * variable and deletes that link. Copying is not supported.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

/**
 * The <code>CpxIntSetCardVar</code> class represents the cardinality
 * variables.
 */
public class CpxIntSetCardVar extends CpxSubVar {

    private CpxIntSetVar _setvar;
    CplexIndex _gcIndex;

    protected CpxIntSetCardVar(CpxIntSetVar setvar, String name)
	throws IloException{
	    super(0.0,java.lang.Double.MAX_VALUE,IloNumVarType.Int,name);
	    _setvar=setvar;
    }

    void removeVarsFromSubVar(CplexIndex idx)throws IloException{
    }

    void installVar(IloCplexModeler model) throws IloException{
	_setvar.installCon(((IloCplex)model).getCplexI());
	// The set variable must already be installed here, because its _gcIndex is passed to
	// addSetVarCard.
	_gcIndex = getCplexI().addSetVarCard(this,getVarIndex(),_setvar._gcIndex,getName());
    }

    void uninstallVar(IloCplexModeler model) throws IloException{
	_setvar.uninstallCon();
	getCplexI().deleteGC(_gcIndex,14);
	// Clearing the index after deletion leaves no stale handle to the removed link.
	_gcIndex= null;
    }

    public IloCopyable makeCopy(IloCopyManager  map)throws IloException {
	throw new UnsupportedOperationException("Copies of abs not supported");
    }

    public void needCopy(IloCopyManager.Check  check)throws IloCopyManager.Check {
	throw check;
    }

    public String toString(){
	StringBuffer buf = new StringBuffer();
	buf.append("card ( "+_setvar+" ) ");
	return buf.toString();
    }
}
