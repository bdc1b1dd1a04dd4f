package ilog.concert;

/**
 * A set of integer values.
 */
public interface IloIntSet {
}
