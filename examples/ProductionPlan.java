import ilog.concert.*;
import ilog.cplex.*;

/**
 * A small production plan: two products, tables and chairs, share the hours of
 * two workshops. Maximize the profit.
 *
 *   maximize 30 tables + 20 chairs
 *   carpentry:  2 tables + 1 chairs <= 100 hours
 *   finishing:  1 tables + 1 chairs <=  80 hours
 *   chairs <= 60 (demand)
 */
public class ProductionPlan {
    /**
     * The optimum is tables = 20, chairs = 60, profit 30*20 + 20*60 = 1800. Both workshops are
     * then full: 2*20 + 60 = 100 hours and 20 + 60 = 80 hours.
     */
    public static void main(String[] args) throws IloException {
        IloCplex cplex = new IloCplex();
        IloNumVar tables = cplex.numVar(0, Double.MAX_VALUE, "tables");
        // The demand limit of 60 chairs is held as the variable's upper bound, not as a row.
        IloNumVar chairs = cplex.numVar(0, 60, "chairs");

        IloLinearNumExpr carpentry = cplex.linearNumExpr();
        carpentry.addTerm(2, tables);
        carpentry.addTerm(1, chairs);
        cplex.add(cplex.le(carpentry, 100));

        IloLinearNumExpr finishing = cplex.linearNumExpr();
        finishing.addTerms(new double[] {1, 1}, new IloNumVar[] {tables, chairs});
        cplex.add(cplex.le(finishing, 80));

        IloObjective profit = cplex.addMaximize("profit");
        // The coefficients pair by position: 30 goes with tables and 20 with chairs.
        cplex.setLinearCoefs(profit, new double[] {30, 20}, new IloNumVar[] {tables, chairs});

        if (cplex.solve()) {
            System.out.println("tables = " + cplex.getValue(tables));
            System.out.println("chairs = " + cplex.getValue(chairs));
            System.out.println("profit = " + cplex.getObjValue());
        } else {
            System.out.println("no solution");
        }
        // Frees the engine. The model objects cannot be used after this.
        cplex.end();
    }
}
