/*
 * Declares a constraint made of other constraints joined by "and", which callers can grow or
 * shrink through add and remove and walk through iterator.
 */
package ilog.concert;

/**
 * The conjunction of constraints.
 */
public interface IloAnd extends IloConstraint {
    public IloConstraint add(IloConstraint con) throws IloException;
    public IloConstraint[] add(IloConstraint[] cons) throws IloException;
    public IloConstraint[] add(IloConstraint[] cons, int start, int num) throws IloException;
    public IloConstraint remove(IloConstraint con) throws IloException;
    public IloConstraint[] remove(IloConstraint[] cons) throws IloException;
    public IloConstraint[] remove(IloConstraint[] cons, int start, int num) throws IloException;
    public java.util.Iterator iterator();
}
