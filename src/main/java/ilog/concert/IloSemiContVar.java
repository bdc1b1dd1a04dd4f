package ilog.concert;

/**
 * A semi-continuous variable: 0, or within its bounds.
 */
public interface IloSemiContVar extends IloNumVar {
}
