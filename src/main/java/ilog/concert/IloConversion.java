package ilog.concert;

/**
 * A conversion of the type of variables, effective while it is in the model.
 */
public interface IloConversion extends IloAddable {
    /**
     * A non-null type is taken to mean that the conversion covers var.
     */
    public IloNumVarType getType(IloNumVar var);
}
