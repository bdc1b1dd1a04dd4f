package ilog.concert;

/**
 * An object that can be added to a model.
 */
public interface IloAddable extends IloCopyable {
}
