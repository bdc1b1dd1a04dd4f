package ilog.concert;

/**
 * An object that a copy manager can copy.
 */
public interface IloCopyable {
    /**
     * needCopy reports through the Check it throws. makeCopy builds the copy through the manager.
     */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check;
    public IloCopyable makeCopy(IloCopyManager manager) throws IloException;
}
