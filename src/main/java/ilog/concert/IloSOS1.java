package ilog.concert;

/**
 * A special ordered set of type 1: at most one variable is non-zero.
 */
public interface IloSOS1 extends IloAddable {
}
