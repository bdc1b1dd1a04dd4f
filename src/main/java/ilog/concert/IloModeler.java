/*
 * Declares the factory that makes variables, constants, linear expressions, min and max
 * expressions, implications and conjunctions.
 */
package ilog.concert;

/**
 * The factory of modeling objects.
 */
public interface IloModeler {
    public IloNumVar numVar(double lb, double ub, IloNumVarType type, String name) throws IloException;
    public IloNumExpr constant(int v) throws IloException;
    public IloNumExpr constant(double v) throws IloException;
    public IloLinearNumExpr linearNumExpr(double c) throws IloException;
    public IloLinearIntExpr linearIntExpr(int c) throws IloException;
    public IloNumExpr max(IloNumExpr[] exprs) throws IloException;
    /**
     * Takes a single expression and a constant, as opposed to the array form above that takes only
     * expressions.
     */
    public IloNumExpr max(IloNumExpr expr, double c) throws IloException;
    public IloNumExpr min(IloNumExpr[] exprs) throws IloException;
    public IloNumExpr min(IloNumExpr expr, double c) throws IloException;
    public IloConstraint ifThen(IloConstraint c1, IloConstraint c2) throws IloException;
    public IloAnd and(IloConstraint[] cons) throws IloException;
}
