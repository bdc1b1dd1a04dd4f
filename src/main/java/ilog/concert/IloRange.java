package ilog.concert;

/**
 * A range constraint lb <= expr <= ub.
 */
public interface IloRange extends IloConstraint {
    /**
     * Equal bounds give an equality. CplexI builds its set rows this way, with bounds 0 and 0.
     */
    public double getLB() throws IloException;
    public double getUB() throws IloException;
}
