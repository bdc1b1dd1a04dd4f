/*
 * Constraint that a set variable equals either another set variable or a fixed integer set; _set
 * is null exactly in the first case, and each method branches on that. Installing installs the set
 * variables involved and stores the index of the resulting equality or domain constraint.
 * Uninstalling releases them and deletes that constraint, passing the same code that
 * getGCExtractedType reports for the chosen case.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

/**
 * Equality constraint between a set variable and either another set
 * variable or a constant set.
 */
public class CpxIntSetEq extends CpxGC{

    CpxIntSetVar _setvar1;
    CpxIntSetVar _setvar2;
    CpxIntSet _set;
    CplexIndex _gcIndex;

    CpxIntSetEq(CpxIntSetVar setvar1,CpxIntSetVar setvar2,String name) throws IloException{
	super(name);
	_setvar1 = setvar1;
	_setvar2=setvar2;
	_set=null;
    }

    CpxIntSetEq(CpxIntSetVar setvar,CpxIntSet set,String name)throws IloException{
	super(name);
	_setvar1 = setvar;
	_setvar2=null;
	_set=set;
    }

    void removeVars(CplexIndex idx)throws IloException{
    }

    void uninstallGC() throws IloException{
	_setvar1.uninstallCon();
	if (_set==null) {
	    _setvar2.uninstallCon();
	    getCplexI().deleteGC(_gcIndex,24);
	}
	else {
	    getCplexI().deleteGC(_gcIndex,19);
	}
	_gcIndex= null;
    }

    void installGC(CplexI cplex)throws IloException{
	_setvar1.installCon(cplex);
	if (_set==null) {
	    _setvar2.installCon(cplex);
	    // Both set variables are installed first so that their indices exist when the equality is
	    // added.
	    _gcIndex = getCplexI().addSetVarEq(this,_setvar1._gcIndex,_setvar2._gcIndex, getName());
	}
	else {
	    // The constant case is posted as a domain constraint over the set's elements, which
	    // toArray copies into an int array.
	    _gcIndex = getCplexI().addSetVarDomain(this,_setvar1._gcIndex, _set.toArray(), true, true, false, false, getName() );
	}
    }
	
    CplexIndex getGCIndex() throws IloException{
	return _gcIndex;
    }

    int getGCExtractedType()throws IloException{
	if (_set==null) 
	   return 24;
	return 19;
    }

    public IloCopyable makeCopy(IloCopyManager map) throws IloException{
	throw new UnsupportedOperationException("Copies of setvar constraintsnot supported");
    }		
}
