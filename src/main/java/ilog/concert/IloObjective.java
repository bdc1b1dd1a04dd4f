package ilog.concert;

/**
 * An objective: a sense and an expression.
 */
public interface IloObjective extends IloAddable {
    /**
     * The sense says whether getExpr is minimized or maximized.
     */
    public IloObjectiveSense getSense() throws IloException;
    public IloNumExpr getExpr() throws IloException;
}
