package ilog.concert;

/**
 * This interface describes the variables that are allowed in the definition of
 * objectives and constraints.
 *  <p>
 * The interface IloNumVar provides functions that are
 * applicable to general, continuous, integer, and Boolean variables. Boolean and
 * Integer variables are treated as floating point variables with restricted
 * bounds at this level. That is functions {@link ilog.concert.IloNumVar#getUB getUB} and
 * {@link ilog.concert.IloNumVar#getLB getLB} may be used on Boolean and Integer variables.
 *<p>
 * The type of a variable is described by
 * {@link ilog.concert.IloNumVarType IloNumVarType}. Below an example that
 * creates an Int variable x and sets its bounds to (-5,5).
 *<pre>
 *   IloNumVar x = mdl.numVar(-5.0,5.0,IloNumVarType.Int,"x");
 *</pre>
 *
 **/
public interface IloNumVar extends IloNumExpr {

    /**
     * Queries the type of a variable.
     * @return The type of a variable.
     * @throws IloException if the type of a variable cannot be obtained
     *
     **/
    public IloNumVarType getType() throws IloException;

    /** Retrieves the lower bound of this number variable.
     *@return The lower bound of this number variable
     *@throws IloException
     *The lower bound could not be obtained.
     *
     **/
    public double getLB() throws IloException;

    /** Retrieves the upper bound of this number variable.
     *@return The upper bound of this number variable
     *@throws IloException
     *The upper bound could not be obtained.
     *
     **/
    public double getUB() throws IloException;


    /** Sets the lower bound of this number variable.
     * @param lb The lower bound
     * @throws IloException
     * The lower bound could not be set.
     *
     **/
    public void setLB(double lb) throws IloException;

    /** Sets the upper bound of this number variable.
     * @param ub The upper bound
     * @throws IloException
     * The upper bound could not be set.
     *
     **/
     public void setUB(double ub) throws IloException;

    /**
     * Returns the name of the variable.
     * @return The name of the variable
     *
     **/
    public String getName();

    /**
     * Names the variable with name.
     * @param name Name
     *
     **/
    public void setName(String name);
}
