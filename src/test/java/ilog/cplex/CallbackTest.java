/*
 * Tests the branch, cut, lazy-constraint, heuristic, solve, incumbent, node and plain MIP
 * callbacks on a small integer program that model() rebuilds in a fresh IloCplex before each test.
 * Each test installs callbacks, runs a solve, and then checks the objective together with what the
 * callbacks recorded in the shared lists seen and seen2. Tests that loop over cases call model()
 * again so the callbacks from the previous case are no longer installed.
 */
package ilog.cplex;

import static org.junit.Assert.*;

import ilog.concert.*;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;

/** Control callbacks on max 5x0 + 4x1 + 3x2, 2x0 + 3x1 + x2 <= 5.5, 4x0 + x1 + 2x2 <= 11.3,
 *  x integer in [0, 10]: optimum 15 at (0, 0, 5); 14 at (1, 0, 3) when x2 <= 4 or x0 >= 1. */
public class CallbackTest {
    /**
     * Tolerance for comparing solution values, and the margin frac uses to decide whether a value
     * is integral.
     */
    static final double EPS = 1e-6;
    static final IloCplex.BranchDirection DOWN = IloCplex.BranchDirection.Down, UP = IloCplex.BranchDirection.Up;
    IloCplex cplex;
    IloNumVar[] x;
    IloRange c1;
    /**
     * Callbacks add to these lists during a solve, and the test checks them afterwards; seen2 is
     * used only where two callbacks' records are compared.
     */
    ArrayList<Object> seen = new ArrayList<>(), seen2 = new ArrayList<>();

    @Before
    public void model() throws IloException {
        cplex = new IloCplex();
        x = cplex.intVarArray(3, 0, 10);
        // The maximize objective starts empty and gets its terms through addToExpr.
        cplex.addToExpr(cplex.addMaximize(), lin(5, 4, 3));
        // Kept in a field so the solve and incumbent callbacks can pass it to setVectors and
        // getSlacks.
        c1 = (IloRange)cplex.add(cplex.le(lin(2, 3, 1), 5.5));
        cplex.add(cplex.le(lin(4, 1, 2), 11.3));
    }

    /**
     * Pairs each coefficient with the variable of x at the same position, so callers pass three
     * coefficients.
     */
    IloLinearNumExpr lin(double... c) throws IloException {
        IloLinearNumExpr e = cplex.linearNumExpr();
        e.addTerms(c, x);
        return e;
    }

    double solve() throws IloException {
        assertTrue(cplex.solve());
        return cplex.getObjValue();
    }

    /**
     * Compares the value with its nearest integer: 5.5 is 0.5 away from 6 and counts as
     * fractional, while 3.0000001 is within EPS of 3 and does not.
     */
    static boolean frac(double v) { return Math.abs(v - Math.rint(v)) > EPS; }

    @Test
    public void branchReadsTheProposedBranchesAndMakesItsOwn() throws IloException {
        cplex.use(new IloCplex.BranchCallback() {
            protected void main() throws IloException {
                int n = getNbranches();
                IloNumVar[][] v = new IloNumVar[n][];
                double[][] b = new double[n][];
                IloCplex.BranchDirection[][] d = new IloCplex.BranchDirection[n][];
                IloRange[][] r = new IloRange[n][];
                double[] est = getBranches(v, b, d);
                getBranches(r);
                double val = getValue(v[0][0]);
                assertEquals(0, getBranchType().getValue());
                assertEquals(2, n);
                assertSame(DOWN, d[0][0]);
                assertSame(UP, d[1][0]);
                // For a current value of 5.5, the down range bounds the variable above by 5 and
                // the up range bounds it below by 6.
                assertEquals(Math.floor(val), r[0][0].getUB(), 0);
                assertEquals(Math.ceil(val), r[1][0].getLB(), 0);
                // Node data is read before the children are made: it is null at the root and
                // "child" at every node made here, which the assertions after solve rely on.
                seen.add(getNodeData());
                // Re-creates each proposed branch unchanged, with its estimate, so the search
                // still reaches the optimum 15.
                for (int i = 0; i < n; i++) makeBranch(v[i][0], b[i][0], d[i][0], est[i], "child");
            }
        });
        assertEquals(15, solve(), EPS);
        assertNull(seen.get(0));
        assertTrue(seen.size() > 2 && !seen.subList(1, seen.size()).contains(null));
    }

    @Test
    public void branchesOnVariablesARangeOrConstraints() throws IloException {
        for (final int mode : new int[] {0, 1, 2}) {
            model();
            seen.clear();
            cplex.use(new IloCplex.BranchCallback() {
                protected void main() throws IloException {
                    seen.add(getNodeData());
                    // j is the first fractional variable among x0 and x1, falling back to x2, and
                    // k is the next index cyclically; at the root point (0, 0, 5.5) this gives j =
                    // 2, k = 0, f = 5 and g = 0.
                    int j = frac(getValue(x[0])) ? 0 : frac(getValue(x[1])) ? 1 : 2, k = (j + 1) % 3;
                    double f = Math.floor(getValue(x[j])), g = Math.floor(getValue(x[k]));
                    IloLinearNumExpr sum = lin(1, 1, 1);
                    // Adding EPS before flooring keeps an integral sum that came out as 4.9999999
                    // at 5; a sum of 5.5 gives s = 5.
                    double s = Math.floor(getValue(x[0]) + getValue(x[1]) + getValue(x[2]) + EPS);
                    if (mode == 0) {
                        // The three children together cover every integer point: x_j <= f with x_k
                        // <= g, x_j <= f with x_k >= g + 1, and x_j >= f + 1.
                        makeBranch(new IloNumVar[] {x[j], x[k]}, new double[] {f, g}, new IloCplex.BranchDirection[] {DOWN, DOWN}, 0, "dd");
                        makeBranch(new IloNumVar[] {x[j], x[k]}, new double[] {f, g + 1}, new IloCplex.BranchDirection[] {DOWN, UP}, 0, "du");
                        makeBranch(x[j], f + 1, UP, 0, "u");
                    } else if (mode == 1) {
                        makeBranch(cplex.le(x[j], f), 0, "le");
                        makeBranch(cplex.ge(x[j], f + 1), 0, "ge");
                    } else {
                        // Splits on the sum first, dividing sum <= s again at x_j = f; at the root
                        // the children are sum <= 5 with x2 <= 5, sum <= 5 with x2 >= 6, and sum
                        // >= 6.
                        makeBranch(new IloConstraint[] {cplex.le(sum, s), cplex.le(x[j], f)}, 0, "sd");
                        makeBranch(new IloConstraint[] {cplex.le(sum, s), cplex.ge(x[j], f + 1)}, 0, "su");
                        makeBranch(new IloConstraint[] {cplex.ge(sum, s + 1)}, 0, "s");
                    }
                }
            });
            assertEquals(15, solve(), EPS);
            assertTrue(seen.size() > 2 && !seen.subList(1, seen.size()).contains(null));
        }
    }

    @Test
    public void pruneRemovesTheSubtree() throws IloException {
        cplex.use(new IloCplex.BranchCallback() {
            protected void main() throws IloException {
                // On the first call, while the node count is zero, two branches on x0 are made by
                // hand.
                if (getNnodes() == 0) {
                    makeBranch(x[0], 0, DOWN, 0, "drop");
                    makeBranch(x[0], 1, UP, 0, "keep");
                } else if (getUB(x[0]) < 0.5) {
                    // An upper bound below 0.5 means x0 is fixed at 0, so only nodes under "drop"
                    // get here; the test expects exactly one such node and the optimum 14, which
                    // needs x0 >= 1.
                    seen.add(getNodeData());
                    prune();
                }
            }
        });
        assertEquals(14, solve(), EPS);
        assertEquals(1, seen.size());
    }

    @Test
    public void globalCutAndLazyConstraintCutOffTheOptimum() throws IloException {
        cplex.use(new IloCplex.CutCallback() {
            protected void main() throws IloException {
                // Adds the global cut x2 <= 4 once, at node count zero, and stores its return
                // value so that seen blocks any later cuts.
                if (getNnodes() == 0 && seen.isEmpty()) seen.add(add(cplex.le(x[2], 4)));
            }
        });
        assertEquals(14, solve(), EPS);
        model();
        cplex.use(new IloCplex.LazyConstraintCallback() {
            protected void main() throws IloException {
                // Every candidate with x2 above 4 gets the cut as a lazy constraint, so the
                // accepted solution is (1, 0, 3).
                if (getValue(x[2]) > 4 + EPS) add(cplex.le(x[2], 4));
            }
        });
        assertEquals(14, solve(), EPS);
        assertEquals(3, cplex.getValue(x[2]), EPS);
    }

    @Test
    public void localCutHoldsOnlyBelowItsNode() throws IloException {
        cplex.use(new IloCplex.CutCallback() {
            protected void main() throws IloException {
                // Only nodes whose x0 lower bound is at least 1 take part.
                if (getLB(x[0]) < 1) return;
                // The first such node adds x2 <= 2 as a local cut, and each later one is expected
                // to satisfy it; the optimum (0, 0, 5) has x0 = 0, so it stays reachable.
                if (seen.isEmpty()) addLocal(cplex.le(x[2], 2));
                else assertTrue(getValue(x[2]) <= 2 + EPS);
                seen.add(getNodeData());
            }
        });
        assertEquals(15, solve(), EPS);
        assertTrue(seen.size() > 1);
    }

    @Test
    public void heuristicSolutionIsCheckedBeforeItBecomesTheIncumbent() throws IloException {
        for (final double x2 : new double[] {6, 3}) {
            model();
            cplex.use(new IloCplex.HeuristicCallback() {
                protected void main() throws IloException {
                    // At the root, the LP relaxation gives x2 = 5.5 with the original bounds.
                    assertArrayEquals(new double[] {0, 0, 5.5}, getValues(x), EPS);
                    assertArrayEquals(new double[] {10, 10, 10}, getUBs(x), 0);
                    // Fixing x0 at 1 and re-solving gives x2 = 3.5, the most that 2x0 + 3x1 + x2
                    // <= 5.5 then allows.
                    setBounds(x[0], 1, 1);
                    assertTrue(solve(1));
                    assertArrayEquals(new double[] {1, 0, 3.5}, getValues(x), EPS);
                    // With x2 = 6, the first row gives 2 + 6 > 5.5, so the solution is infeasible;
                    // with x2 = 3 both rows hold (5 and 10) and the objective is 5 + 9 = 14.
                    setSolution(x, new double[] {1, 0, x2}, 5 + 3 * x2);
                }
            });
            cplex.use(new IloCplex.BranchCallback() {
                // Aborting at the first branch leaves the heuristic solution as the only possible
                // incumbent, so solve returns true only for x2 = 3.
                protected void main() throws IloException { abort(); }
            });
            assertEquals(x2 == 3, cplex.solve());
        }
        assertEquals(14, cplex.getObjValue(), EPS);
    }

    @Test
    public void solveCallbackSolvesTheNodeLp() throws IloException {
        cplex.use(new IloCplex.SolveCallback() {
            protected void main() throws IloException {
                // Once an incumbent exists, its values start the node solve, with 0 given for c1.
                if (hasIncumbent()) setVectors(getIncumbentValues(x), x, new double[] {0}, new IloRange[] {c1});
                boolean f = solve(2);
                assertEquals(f, isPrimalFeasible());
                seen.add(getCplexStatus());
                if (f) useSolution();
            }
        });
        assertEquals(15, solve(), EPS);
        assertTrue(seen.contains(1) && seen.contains(2));
    }

    @Test
    public void rejectedIncumbentIsNeverReturned() throws IloException {
        cplex.use(new IloCplex.IncumbentCallback() {
            protected void main() throws IloException {
                double[] v = getValues(x);
                // The objective and c1's slack are recomputed from the candidate: (0, 0, 5) gives
                // 15 and a slack of 0.5.
                assertEquals(5 * v[0] + 4 * v[1] + 3 * v[2], getObjValue(), EPS);
                assertEquals(5.5 - 2 * v[0] - 3 * v[1] - v[2], getSlacks(new IloRange[] {c1})[0], EPS);
                assertNull(getNodeData());
                seen.add(getValue(x[2]));
                // Candidates with x2 = 5 are rejected, so the result must be 14, while the record
                // shows that 5.0 was offered.
                if (v[2] > 4.5) reject();
            }
        });
        assertEquals(14, solve(), EPS);
        assertTrue(seen.contains(5.0));
    }

    @Test
    public void nodeCallbackSelectsByNumberAndById() throws IloException {
        cplex.use(new IloCplex.BranchCallback() {
            protected void main() throws IloException {
                int n = getNbranches();
                IloNumVar[][] v = new IloNumVar[n][];
                double[][] b = new double[n][];
                IloCplex.BranchDirection[][] d = new IloCplex.BranchDirection[n][];
                double[] est = getBranches(v, b, d);
                // A new Object for each child gives every node distinct data, so the two records
                // can be compared by identity.
                for (int i = 0; i < n; i++) makeBranch(v[i], b[i], d[i], est[i], new Object());
            }
        });
        cplex.use(new IloCplex.NodeCallback() {
            protected void main() throws IloException {
                int w = 0;
                // Each accessor is read once by position and once by NodeId, and both results must
                // agree.
                for (int i = 0; i < getNremainingNodes(); i++) {
                    IloCplex.NodeId id = getNodeId(i);
                    assertEquals(getObjValue(i), getObjValue(id), 0);
                    assertEquals(getEstimatedObjValue(i), getEstimatedObjValue(id), 0);
                    assertEquals(getInfeasibilitySum(i), getInfeasibilitySum(id), 0);
                    assertEquals(getNinfeasibilities(i), getNinfeasibilities(id));
                    assertSame(getBranchVar(i), getBranchVar(id));
                    assertSame(getNodeData(i), getNodeData(id));
                    // The strict comparison keeps the lowest index among equally deep nodes.
                    if (getDepth(id) > getDepth(w)) w = i;
                }
                seen.add(getNodeData(w));
                // Alternates between selecting by index and by NodeId, so both forms are used.
                if (seen.size() % 2 == 0) selectNode(w);
                else selectNode(getNodeId(w));
            }
        });
        cplex.use(new IloCplex.SolveCallback() {
            // Records the node actually solved, so equal lists mean each selected node was the
            // next one solved.
            protected void main() throws IloException { seen2.add(getNodeData()); }
        });
        assertEquals(15, solve(), EPS);
        assertTrue(seen.size() > 2);
        assertEquals(seen, seen2);
    }

    @Test
    public void callbackErrorsAreReportedNotHidden() throws IloException {
        cplex.use(new IloCplex.MIPCallback() {
            protected void main() throws IloException {
                // With no incumbent yet, both incumbent reads must throw CpxException.
                try { getIncumbentValue(x[0]); fail(); } catch (CpxException e) { seen.add("value"); }
                try { getIncumbentValues(x); fail(); } catch (CpxException e) { seen.add("values"); }
                // The thrown IloException must come out of solve with its message intact; because
                // it ends the solve, each entry appears once.
                throw new IloException("stop");
            }
        });
        try { cplex.solve(); fail(); } catch (IloException e) { assertEquals("stop", e.getMessage()); }
        assertEquals(java.util.Arrays.asList("value", "values"), seen);
    }

    @Test
    public void mipInfoAndAbortEndTheSolveWithNoFurtherCallback() throws IloException {
        cplex.use(new IloCplex.MIPCallback() {
            protected void main() throws IloException {
                seen.add(getNnodes());
                assertArrayEquals(new double[] {5, 4, 3}, getObjCoefs(x), 0);
                assertEquals(0, getMyThreadNum());
                assertEquals(1, getUserThreads());
                assertTrue(getBestObjValue() >= 15 - EPS && !hasIncumbent());
                // The expected list shows the MIP and node callbacks alternating, and nothing
                // recorded after the abort at node count 3.
                if (getNnodes() == 3) abort();
            }
        });
        cplex.use(new IloCplex.NodeCallback() {
            protected void main() throws IloException { seen.add("node"); }
        });
        assertFalse(cplex.solve());
        assertEquals(java.util.Arrays.asList(1, "node", 2, "node", 3), seen);
    }
}
