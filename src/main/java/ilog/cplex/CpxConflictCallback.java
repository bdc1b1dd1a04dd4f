/*
 * Callback whose reported type is supplied at construction.
 */
package ilog.cplex;

class CpxConflictCallback extends CpxCallback {
  int _type;

  CpxConflictCallback(IloCplex.Callback cb,int type) {
     super(cb);
     _type = type;
  }

  int getCBType() { return _type; }
}
