package ilog.concert;

/**
 * A model: the objects added to it.
 */
public interface IloModel extends IloAddable {
    public IloAddable add(IloAddable obj) throws IloException;
    public IloAddable remove(IloAddable obj) throws IloException;
    /**
     * CplexI.delColumn walks the model through this iterator to find the conversions that use a
     * column.
     */
    public java.util.Iterator iterator();
}
