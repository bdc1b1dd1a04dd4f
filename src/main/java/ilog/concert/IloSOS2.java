package ilog.concert;

/**
 * A special ordered set of type 2: at most two variables, adjacent in weight order, are non-zero.
 */
public interface IloSOS2 extends IloAddable {
}
