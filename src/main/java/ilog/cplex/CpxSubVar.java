/*
 * Base for variables defined from other model objects, whose installation is reference-counted.
 * userInstall counts references and calls installVar on the first one; userUninstall counts down
 * and, on reaching zero, calls uninstallVar, deletes the column and clears _varIndex. While either
 * runs, _duringInstall blocks re-entrant calls and CplexI._registerAdd stays raised. Subclasses
 * supply installVar, uninstallVar and removeVarsFromSubVar; the base versions throw.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract class CpxSubVar extends CpxNumVar {
    /**
     * True while installVar or uninstallVar is running, so nested install/uninstall calls on this
     * variable do nothing.
     */
    private boolean _duringInstall = false;
    /**
     * Install calls not yet matched by an uninstall; 0 means not installed.
     */
    private int _refCnt = 0;

    @Override
	void end() throws IloException {
        // Any positive count is forced to 1, so one userUninstall brings it to zero and uninstalls
        // however many references remain, e.g. 3 -> 1 -> 0.
        if ( _refCnt > 0 ) {
            _refCnt = 1;
            userUninstall(_cplexi.getModeler()); 
        }
        // Warning : Force uninstallation of SubVar.
        super.end();
    }
 
    protected CpxSubVar() throws IloException {
        super(0.0,0.0,IloNumVarType.Float,null);
    }

    protected CpxSubVar(double min,
			double max,
			IloNumVarType type,
			String name) throws IloException {
        super(min,max,type,name);
    }

    void incrementRefCnt() { _refCnt++; }
    void incrementRefCnt(int i) { _refCnt += i; }

    public void userInstall(IloCplexModeler modeler) throws IloException {
        // Install the variable if is not already at the Cplex level.
        // If this variable is in the middle of being installed because of recursive
        // calls, don't update _refCnt. 
        if (!_duringInstall) {
            _refCnt++;
            // Only the 0 -> 1 transition installs: a first call installs, and a second call only
            // raises the count to 2.
            if (!_duringInstall && _refCnt == 1) {
                modeler.getCplexI()._registerAdd++;
                _duringInstall = true;
                try { installVar(modeler); }
                finally {
                    modeler.getCplexI()._registerAdd--;
                    _duringInstall = false;
                }
            }
        }
    }

    void installVar(IloCplexModeler autoMod) throws IloException {
        throw new IloCplex.UnknownObjectException(this); 
    }

    public void userUninstall(IloCplexModeler autoMod) throws IloException {
        // Uninstall the variable once its reference count drops to zero
        if (!_duringInstall) {
            _refCnt--;
            if (!_duringInstall && _refCnt == 0) {
                autoMod.getCplexI()._registerAdd++;
                _duringInstall = true;
                try {
                    uninstallVar(autoMod);
                    // Any constraints tied to this variable are dropped by uninstallVar first;
                    // then its column is deleted and the index cleared.
                    getCplexI().delColumn(_varIndex);
                    _varIndex = null;
                }
                finally {
                    autoMod.getCplexI()._registerAdd--;
                    _duringInstall = false;
                }
            }
        }
    }

    void uninstallVar(IloCplexModeler autoMod) throws IloException {
        throw new IloCplex.UnknownObjectException(this);
    }


    @Override
	void removeVars(CplexIndex which) throws IloException {
        removeVarsFromSubVar(which);
    }  

    void removeVarsFromSubVar(CplexIndex which) throws IloException {
        throw new UnsupportedOperationException("CpxSubVar.removeVarsFromSubVar not implemented");
    }  
 

    void removeVarsFromSubExpr(CpxNumExpr[] base,
			       CplexIndex which) throws IloException {
        // Each slot is rewritten in place. Linear expressions drop the variable themselves, a
        // variable whose index is `which` becomes the constant 0, a nested sub-variable recurses,
        // constants stay as they are, and any other expression type throws.
        for (int i=0;i<base.length;++i) {
            if (base[i] instanceof CpxLinearExpr) {
                CpxLinearExpr le = (CpxLinearExpr)base[i];
                le.removeVars(which);
            } else if (base[i] instanceof CpxNumVar) {
                CpxNumVar av = (CpxNumVar)base[i];
                if (av.getVarIndex() == which)
                    base[i] = new CpxConstExpr(0.0);
                // A slot just replaced by CpxConstExpr fails this test, so only surviving
                // variables recurse.
                if (base[i] instanceof CpxSubVar) {
                    CpxSubVar sv = (CpxSubVar)base[i];
                    sv.removeVarsFromSubVar(which);
                } 
            } else if (base[i] instanceof CpxConstExpr) {
                ;
            } else {
                throw new IloException("removeVarsFromSubExpr Not implemented");
            }
        }
    }  

    /**
     * The reference count is written as 0, and the live count is restored afterwards even if
     * writing fails.
     */
    private void writeObject(ObjectOutputStream o)
        throws IOException {
        int savedRefCnt = _refCnt;
        _refCnt = 0;
        try { o.defaultWriteObject(); } finally { _refCnt = savedRefCnt; } 
    }

}
