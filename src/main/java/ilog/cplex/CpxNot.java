/*
 * Holds the negation of one range constraint and, when extracted, expresses it as a linear range
 * over that constraint.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxNot extends CpxGC {
    CpxRange _base;
    
    public CpxNot(CplexI cpx, IloConstraint cntr,String name) throws IloException
    { 
        super(name);
        _base = (CpxRange)cntr; 
    }
    
    /**
     * Builds 0 <= 1.0 * _base <= 0, an equality whose single term is the base constraint, and
     * gives it this object's CplexI and variable index.
     */
    CpxRange makeRange(CplexI cpx) throws IloException {
        CpxLinearExpr expr = new CpxLinearNumExpr(null,null,0,0,0.0);
        expr.addTerm(_base,1.0);
        CpxRange r = new CpxRange(null,0.0,expr,0.0,null);
        r.setCplexI(getCplexI());
        r._varIndex = this._varIndex;
        return r;
    }
    
    int getGCExtractedType() throws IloException
    { return 3; }

    void removeVars(CplexIndex rm) throws IloException
    { _base.removeVars(rm); }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("IloNot ");
        if ( getName()!=null )
            buf.append(getName());
        buf.append(" {");
        buf.append(_base);
        buf.append("}");
        return buf.toString();
    }
    
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of not not supported");
    }
    
    /**
     * Always throws the check, and makeCopy always throws, so copying is refused at both stages.
     */
    public void needCopy(IloCopyManager.Check chk) throws IloCopyManager.Check {
        throw chk;
    }

}
