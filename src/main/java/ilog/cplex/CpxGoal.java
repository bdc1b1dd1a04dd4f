package ilog.cplex;

/** Base class of the built-in goals. */
public abstract class CpxGoal extends IloCplex.Goal {
}
