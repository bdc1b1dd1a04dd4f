/*
 * IloException subclass that adds no state or message.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class MultipleObjectiveException extends IloException {

}
