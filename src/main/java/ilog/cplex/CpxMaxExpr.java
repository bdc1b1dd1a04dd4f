/*
 * Models the maximum of several numeric expressions and a constant as a solver variable, held
 * equal to that maximum by a general constraint. installVar wraps each base expression, marks
 * those wrappers as used and registers the constraint, storing its index in _gcIndex. uninstallVar
 * must later release the wrappers and delete that constraint. Copying rebuilds the expression
 * through the target modeler's max.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

public class CpxMaxExpr extends CpxSubVar {
   private double _cst;
   private CpxNumExpr[] _bases;
   CplexIndex _gcIndex;
   CpxSubExpr[] _subExprs;
   protected CpxMaxExpr(IloNumExpr[] bases,double constant,String name)
      throws IloException {
      // The variable is unbounded on both sides; only the constraint ties its value down.
      super(-Double.MAX_VALUE,Double.MAX_VALUE,IloNumVarType.Float,name);
      _bases = new CpxNumExpr[bases.length];
      // Each base must be a CpxNumExpr, or the cast throws.
      for(int i=0;i<bases.length;i++)
	 _bases[i] = (CpxNumExpr)bases[i];
      _cst = constant;
   }
   void removeVarsFromSubVar(ilog.cplex.CplexIndex index) 
      throws ilog.concert.IloException
   {
      removeVarsFromSubExpr(_bases,index);
   }
   
   void installVar(IloCplexModeler cplex) throws IloException {
      int nbIn = _bases.length;
      int[] varsAux = new int[nbIn];
      double[] valsAux = new double[nbIn];
      _subExprs = new CpxSubExpr[nbIn];
      for(int i=0;i<_bases.length;i++) {
	 // Operand i refers to the i-th wrapper, each with weight 1.0.
	 varsAux[i] = i;
	 valsAux[i] = 1.0;
	 _subExprs[i] = new CpxSubExpr(_bases[i],null);
      }
      // The wrappers are marked as used before addMax refers to them.
      getCplexI().useVars(_subExprs,0,nbIn,true);

      _gcIndex = getCplexI().addMax(this,_varIndex,true,_cst,
				    nbIn,
				    varsAux,
				    valsAux,
				    _subExprs,
				    getName());
   }

   void uninstallVar(IloCplexModeler mod) throws IloException {
      getCplexI().unUseVars(_subExprs,0,_subExprs.length);
      _subExprs = null;
      // Deletes the constraint under kind code 7, after the wrappers have been released.
      getCplexI().deleteGC(_gcIndex,7);
      _gcIndex = null;
   }
   public IloCopyable makeCopy(IloCopyManager m) throws IloException {
      IloModeler f = ((IloMPModeler)m.getModeler());
      // With more than one base, only the copied bases are passed to max. With a single base, the
      // two-argument max is used with _cst.
      if (_bases.length > 1) {
	 IloNumExpr[] bcopy = new IloNumExpr[_bases.length];
	 for(int i=0;i<_bases.length;i++)
	    bcopy[i] = (IloNumExpr)m.getCopy(_bases[i]);
	 return f.max(bcopy);
      } else
	 return f.max((IloNumExpr)m.getCopy(_bases[0]),_cst);
   }
   public java.lang.String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("max ");
      if ( getName() != null )
	 buf.append(getName());
      buf.append(" (");
      // Produces text such as "max name (a,b)", with the name left out when it is null.
      for(int i=0;i<_bases.length;i++) {
	 buf.append(_bases[i]);
	 if (i < _bases.length-1) buf.append(",");
      }
      buf.append(")");
      return buf.toString();
   }
   /**
    * Always rethrows the given check unchanged.
    */
   public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
      throw check;
   }
}
