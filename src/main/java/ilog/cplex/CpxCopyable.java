package ilog.cplex;

import ilog.concert.IloCopyable;

/** An object of the library that a copy manager can copy. */
public interface CpxCopyable extends IloCopyable {
}
