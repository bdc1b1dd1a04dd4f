// Stand-in for the native CPLEX callable library, which can't be had here: LPs are solved with
// commons-math3's SimplexSolver, MIPs by the stand-in's own branch and bound (Mip), and the
// registered callbacks are called at their points of the search.
// Prob: one problem (columns, rows, SOS, general constraints), its LP solve and its last solution.
package ilog.cplex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.PivotSelectionRule;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.linear.UnboundedSolutionException;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

final class Prob {
    static final double INF = Double.POSITIVE_INFINITY;
    static final int ABS = 0, MAX = 1, MIN = 2, IND = 3, PWL = 4;

    /** Terms sum val[k] * x[ind[k]]: of a row, of an SOS (val = weights) or of a general constraint. */
    static class Lin {
        int[] ind = {};
        double[] val = {};

        /** Drops the terms of columns b..e and renumbers the later columns. */
        void delCols(int b, int e) {
            int k = 0;
            for (int i = 0; i < ind.length; i++)
                if (ind[i] < b || ind[i] > e) {
                    val[k] = val[i];
                    ind[k++] = ind[i] > e ? ind[i] - (e - b + 1) : ind[i];
                }
            ind = Arrays.copyOf(ind, k);
            val = Arrays.copyOf(val, k);
        }

        double dot(double[] x) {
            double s = 0;
            for (int i = 0; i < ind.length; i++)
                s += val[i] * x[ind[i]];
            return s;
        }
    }

    /** lb <= a.x <= ub: a row, a cut or a branch constraint. */
    static final class Row extends Lin {
        double lb, ub;

        Row(double lb, double ub, int[] ind, double[] val) {
            this.lb = lb;
            this.ub = ub;
            this.ind = ind;
            this.val = val;
        }

        boolean holds(double[] x, double tol) {
            double v = dot(x);
            return v >= lb - tol && v <= ub + tol;
        }
    }

    static final class Col {
        double obj, lb, ub;
        byte type;

        Col(double obj, double lb, double ub, byte type) {
            this.obj = obj;
            this.lb = lb;
            this.ub = ub;
            this.type = type;
        }

        boolean isInt() {
            return type == 'I' || type == 'B' || type == 'N';
        }
    }

    static final class Sos extends Lin {
        byte type;
    }

    /** General constraint on column y: ABS y = |a.x|; MAX/MIN y = max/min(x[ind], lb) (lb infinite: no
     *  constant); IND y = 1 exactly when lb <= a.x <= ub; PWL y = f(x[ind[0]]), breakpoints bpx/bpy,
     *  slopes pre (left) and post (right). */
    static final class Gc extends Lin {
        int kind, y;
        double lb, ub, pre, post;
        double[] bpx, bpy;
    }

    final ArrayList<Col> cols = new ArrayList<>();
    final ArrayList<Row> rows = new ArrayList<>();
    final ArrayList<Sos> sos = new ArrayList<>();
    final ArrayList<Gc> gcs = new ArrayList<>();
    int sense = 1;
    double offset;
    /** Last solve: status (Cplex.CPXgetstat codes), objective in the user's sense, x, LP iterations. */
    int stat, iters;
    double objval;
    double[] x;

    Prob() {
    }

    /** Copy of p without the rows in drop (for the conflict refiner). */
    Prob(Prob p, Collection<Integer> drop) {
        cols.addAll(p.cols);
        for (int i = 0; i < p.rows.size(); i++)
            if (!drop.contains(i))
                rows.add(p.rows.get(i));
        sos.addAll(p.sos);
        gcs.addAll(p.gcs);
        sense = p.sense;
        offset = p.offset;
    }

    static double inf(double v) {
        return v >= 1e20 ? INF : v <= -1e20 ? -INF : v;
    }

    boolean isMip() {
        for (Col c : cols)
            if (c.type != 'C')
                return true;
        return !sos.isEmpty() || !gcs.isEmpty();
    }

    void delCols(int b, int e) {
        cols.subList(b, e + 1).clear();
        for (Row r : rows)
            r.delCols(b, e);
        for (Sos s : sos)
            s.delCols(b, e);
        gcs.removeIf(g -> g.y >= b && g.y <= e || g.kind == PWL && g.ind[0] >= b && g.ind[0] <= e);
        for (Gc g : gcs) {
            g.delCols(b, e);
            if (g.y > e)
                g.y -= e - b + 1;
        }
    }

    double obj(double[] x) {
        double s = offset;
        for (int j = 0; j < x.length; j++)
            s += cols.get(j).obj * x[j];
        return s;
    }

    /** Solves the LP of the columns (bounds as they are, types ignored) and rows. SimplexSolver 3.6.1 now and
     *  then returns a wrong point, so it runs on two formulations (see simplex) and the better point that
     *  checks feasible is kept; unbounded if either run finds so. Tolerance 1e-9: well below Mip's 1e-6. */
    int solveLp() {
        int[] sa = {0}, sb = {0};
        iters = 0;
        double[] a = simplex(false, sa), b = simplex(true, sb);
        boolean fa = a != null && holds(a), fb = b != null && holds(b);
        // When a run hits its iteration limit and neither run returns a point that checks
        // feasible, the status here is 2 (infeasible). CPLEX instead reports that it stopped on an
        // iteration limit.
        stat = sa[0] == 3 || sb[0] == 3 ? 3 : fa || fb ? 1 : 2;
        x = stat != 1 ? null : !fb || fa && sense * obj(a) <= sense * obj(b) ? a : b;
        if (stat == 1)
            objval = obj(x);
        return stat;
    }

    private boolean holds(double[] x) {
        for (int j = 0; j < x.length; j++)
            if (!(x[j] >= cols.get(j).lb - 1e-7 && x[j] <= cols.get(j).ub + 1e-7))
                return false;
        return rows.stream().allMatch(r -> r.holds(x, 1e-7 * (1 + Math.abs(Math.abs(r.lb) < INF ? r.lb : r.ub))));
    }

    /** One SimplexSolver run: bounds as rows and unrestricted variables (Dantzig's rule), or (shift) only
     *  non-negative variables u, x = base + sg * u, a free column x = u - v (Bland's rule). Returns x clamped to
     *  the bounds (st[0] = 1), else null (st[0] = 2 infeasible, 3 unbounded, 0 iteration limit). */
    private double[] simplex(boolean shift, int[] st) {
        int n = cols.size(), m = n;
        int[] neg = new int[n];
        double[] base = new double[n], sg = new double[n], c = new double[n + n];
        ArrayList<LinearConstraint> cs = new ArrayList<>();
        for (int j = 0; j < n; j++) {
            Col k = cols.get(j);
            boolean lo = k.lb > -INF, hi = k.ub < INF;
            base[j] = !shift ? 0 : lo ? k.lb : hi ? k.ub : 0;
            sg[j] = !shift || lo || !hi ? 1 : -1;
            neg[j] = !shift || lo || hi ? -1 : m++;
        }
        for (int j = 0; j < n; j++) {
            Col k = cols.get(j);
            c[j] = sg[j] * k.obj;
            if (neg[j] >= 0)
                c[neg[j]] = -k.obj;
            double[] a = new double[m];
            a[j] = 1;
            if (!shift)
                add(cs, a, k.lb, k.ub);
            else if (k.lb > -INF && k.ub < INF)
                add(cs, a, -INF, k.ub - k.lb);
        }
        for (Row r : rows) {
            double[] a = new double[m];
            double shifted = 0;
            for (int i = 0; i < r.ind.length; i++) {
                int j = r.ind[i];
                a[j] += sg[j] * r.val[i];
                if (neg[j] >= 0)
                    a[neg[j]] -= r.val[i];
                shifted += r.val[i] * base[j];
            }
            add(cs, a, r.lb - shifted, r.ub - shifted);
        }
        SimplexSolver s = new SimplexSolver(1e-9, 10, 1e-12);
        try {
            double[] u = m == 0 ? new double[0] : s.optimize(new MaxIter(10000),
                    new LinearObjectiveFunction(Arrays.copyOf(c, m), 0), new LinearConstraintSet(cs),
                    sense > 0 ? GoalType.MINIMIZE : GoalType.MAXIMIZE, new NonNegativeConstraint(shift),
                    shift ? PivotSelectionRule.BLAND : PivotSelectionRule.DANTZIG).getPoint();
            double[] x = new double[n];
            for (int j = 0; j < n; j++)
                x[j] = Math.max(cols.get(j).lb, Math.min(cols.get(j).ub,
                        base[j] + sg[j] * u[j] - (neg[j] >= 0 ? u[neg[j]] : 0)));
            st[0] = 1;
            return x;
        } catch (NoFeasibleSolutionException ex) {
            st[0] = 2;
        } catch (UnboundedSolutionException ex) {
            st[0] = 3;
        } catch (TooManyIterationsException ex) {
            st[0] = 0;
        } finally {
            iters += s.getIterations();
        }
        return null;
    }

    private static void add(ArrayList<LinearConstraint> cs, double[] a, double lb, double ub) {
        if (lb == ub)
            cs.add(new LinearConstraint(a, Relationship.EQ, lb));
        else {
            if (lb > -INF)
                cs.add(new LinearConstraint(a, Relationship.GEQ, lb));
            if (ub < INF)
                cs.add(new LinearConstraint(a, Relationship.LEQ, ub));
        }
    }

    /** Slack of rows b..e at x: ub - a.x for a row with a finite ub, else a.x - lb. */
    void slack(double[] x, double[] out, int b, int e) {
        for (int i = b; i <= e; i++) {
            Row r = rows.get(i);
            out[i - b] = r.ub < INF ? r.ub - r.dot(x) : r.dot(x) - r.lb;
        }
    }
}
