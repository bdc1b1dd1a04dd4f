// Stand-in for the native CPLEX callable library, which can't be had here: LPs are solved with
// commons-math3's SimplexSolver, MIPs by the stand-in's own branch and bound (Mip), and the
// registered callbacks are called at their points of the search.
// Mip: best-first branch and bound of one CPXmipopt call (minimizes sense * objective inside).
// wherefrom codes: MIP callback 101 (every node), 107 probing, 108/109/110 cut phases; LP callback 7 and 1
// on the root LP; 102 branch, 103 node selection, 104 heuristic, 105 solve (nodes other than the root),
// 106 cut loop, 111 incumbent, 113 branch at an integer feasible node, 115 cuts at an integer feasible node.
package ilog.cplex;

import static ilog.cplex.Prob.INF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ilog.cplex.Prob.Col;
import ilog.cplex.Prob.Gc;
import ilog.cplex.Prob.Row;

final class Mip {
    /** Tolerances: rows, bounds, SOS/semi-continuous zero (TOL); integrality (INT, well below the strict
     *  side EPS of indicators so that rounding an integer solution keeps them); general constraints. */
    static final double TOL = 1e-6, INT = 1e-9, GCTOL = 1e-7, EPS = 1e-6;

    /** Callback returning non-zero or leaving useraction 1: the search stops at once. */
    static final class Abort extends RuntimeException {
        Abort() {
            super(null, null, false, false);
        }
    }

    static final class Node {
        double[] lb, ub, x;
        ArrayList<Row> rows = new ArrayList<>();
        Object data;
        int seq, depth, var = -1, dir, ninf, st;
        /** Min-sense values: est, bound = parent's LP objective, obj = own LP objective. */
        double est, bound = -INF, obj, frac, infsum;
    }

    /** A violated requirement: branches (each a set of rows), type (0 variable, 1/2 SOS1/2, 3 general
     *  constraint), set (SOS or general constraint index, else -1), var and frac for an integer variable. */
    record Disj(List<List<Row>> br, int type, int set, int var, double frac) {
    }

    final Prob p, lp = new Prob();
    final Cplex.Env e;
    final long env, h, lpH;
    final int n, sense;
    final ArrayList<Node> open = new ArrayList<>();
    final ArrayList<Row> cuts = new ArrayList<>();
    final ArrayList<Node> made = new ArrayList<>();
    final double[][] pc;
    final int[][] pcn;
    /** Progress of probing and of the three cut phases (info 114, 116, 118, 121). */
    final double[] progress = new double[4];
    Node cur;
    Disj prop;
    double[] inc;
    double incObj = INF;
    int nodes, iters, seq;
    boolean unbounded;

    Mip(Prob p, Cplex.Env e, long env) {
        this.p = p;
        this.e = e;
        this.env = env;
        n = p.cols.size();
        sense = p.sense;
        pc = new double[2][n];
        pcn = new int[2][n];
        lp.sense = sense;
        lp.offset = p.offset;
        h = Cplex.put(this);
        lpH = Cplex.put(lp);
    }

    /** Runs the search; returns the CPXgetstat status. */
    int run() {
        try {
            Node root = new Node();
            root.lb = new double[n];
            root.ub = new double[n];
            for (int j = 0; j < n; j++) {
                Col c = p.cols.get(j);
                boolean sc = c.type == 'S' || c.type == 'N';
                root.lb[j] = c.type == 'B' ? Math.max(c.lb, 0) : sc ? Math.min(c.lb, 0) : c.lb;
                root.ub[j] = c.type == 'B' ? Math.min(c.ub, 1) : sc ? Math.max(c.ub, 0) : c.ub;
            }
            cur = root;
            tighten(root);
            build(root);
            check(Cplex.lpCallback(env, lpH, 7), null);
            resolve(root);
            check(Cplex.lpCallback(env, lpH, 1), null);
            if (root.st == 1) {
                probe(root);
                // The three cut phases only report full progress and call the MIP callback, so no
                // cuts of their own are ever generated. CPLEX separates its own cuts in these
                // phases by default.
                for (int w = 108; w <= 110; w++) {
                    progress[w - 107] = 1;
                    mipCallback(w);
                }
            }
            process(root);
            while (!open.isEmpty() && !unbounded) {
                cur = select();
                // Nodes are pruned only within 1e-9 of the incumbent, and this loop checks no
                // time, node or gap limit, so the search always runs to exact optimality. CPLEX by
                // default stops once the relative gap is within 1e-4 and also honours its limit
                // parameters.
                if (cur.bound < incObj - 1e-9) {
                    solve(cur);
                    process(cur);
                }
            }
            // Status 102, optimal within tolerance, is never returned here, though CPLEX returns
            // it when it stops on the gap.
            return unbounded ? 118 : inc != null ? 101 : 103;
        } catch (Abort a) {
            return inc != null ? 113 : 114;
        } finally {
            Cplex.HANDLES.remove(h);
            Cplex.HANDLES.remove(lpH);
        }
    }

    private Object fn(int kind) {
        return e == null ? null : e.fn[kind];
    }

    private void check(int rc, int[] useraction) {
        if (rc != 0 || useraction != null && useraction[0] == 1)
            throw new Abort();
    }

    private void mipCallback(int w) {
        Cplex.MIPCallbackFunction f = (Cplex.MIPCallbackFunction) fn(Cplex.MIP);
        if (f != null)
            check(f.callIt(env, h, w, e.arg[Cplex.MIP]), null);
    }

    /** Node LP: node bounds, the rows, global cuts, the node's rows and the general constraints' relaxation. */
    private void build(Node nd) {
        lp.cols.clear();
        lp.rows.clear();
        for (int j = 0; j < n; j++)
            lp.cols.add(new Col(p.cols.get(j).obj, nd.lb[j], nd.ub[j], (byte) 'C'));
        lp.rows.addAll(p.rows);
        lp.rows.addAll(cuts);
        lp.rows.addAll(nd.rows);
        for (Gc g : p.gcs)
            lp.rows.addAll(relax(g, nd.lb, nd.ub));
        lp.stat = 0;
        lp.x = null;
    }

    /** Takes the node LP's outcome into the node. */
    private void take(Node nd) {
        nd.st = lp.stat;
        nd.x = lp.x;
        nd.obj = lp.stat == 1 ? sense * lp.objval : nd.bound;
        iters += lp.iters;
    }

    private void resolve(Node nd) {
        build(nd);
        lp.solveLp();
        take(nd);
    }

    /** Node LP back to the node's own, solved (after probing or a heuristic callback changed it). */
    private void restore(Node nd) {
        build(nd);
        lp.stat = nd.st;
        lp.x = nd.x;
        lp.objval = sense * nd.obj;
    }

    /** Node LP of a node other than the root: the solve callback first (useraction 2: its solution of the
     *  node LP is taken), else the engine's own; then the pseudo-cost of the branching is observed. */
    private void solve(Node nd) {
        build(nd);
        Cplex.SolveCallbackFunction f = (Cplex.SolveCallbackFunction) fn(Cplex.SOLVE);
        int[] ua = {0};
        if (f != null)
            check(f.callIt(env, h, 105, e.arg[Cplex.SOLVE], ua), ua);
        if (ua[0] == 2 && lp.stat != 0)
            take(nd);
        else
            resolve(nd);
        if (nd.var >= 0 && nd.st == 1 && nd.frac > 1e-9) {
            pc[nd.dir][nd.var] += (nd.obj - nd.bound) / nd.frac;
            pcn[nd.dir][nd.var]++;
        }
    }

    /** Infinite bounds of the general constraints' argument columns (e.g. sub-variables defined by rows)
     *  replaced by the bounds the root LP implies (min and max of the column, snapped to an integer within
     *  1e-6), so that their relaxation is bounded. */
    private void tighten(Node root) {
        for (Gc g : p.gcs)
            for (int j : g.ind)
                for (int s = -1; s <= 1; s += 2)
                    if (Math.abs(s < 0 ? root.lb[j] : root.ub[j]) == INF) {
                        build(root);
                        lp.cols.forEach(c -> c.obj = 0);
                        lp.cols.get(j).obj = 1;
                        lp.sense = -s;
                        if (lp.solveLp() == 1) {
                            double v = Math.abs(lp.x[j] - Math.rint(lp.x[j])) < 1e-6 ? Math.rint(lp.x[j]) : lp.x[j];
                            root.lb[j] = s < 0 ? v : root.lb[j];
                            root.ub[j] = s > 0 ? v : root.ub[j];
                        }
                        iters += lp.iters;
                    }
        lp.sense = sense;
    }

    /** Probing: each free binary fixed both ways on the root LP; a side proved infeasible fixes the other. */
    private void probe(Node root) {
        int[] bins = java.util.stream.IntStream.range(0, n)
                .filter(j -> p.cols.get(j).isInt() && root.lb[j] == 0 && root.ub[j] == 1).toArray();
        boolean fixed = false;
        for (int k = 0; k < bins.length && root.st != 2; k++) {
            int j = bins[k];
            boolean[] infeas = new boolean[2];
            for (int v = 0; v < 2; v++) {
                root.lb[j] = root.ub[j] = v;
                build(root);
                infeas[v] = lp.solveLp() == 2;
                iters += lp.iters;
            }
            root.lb[j] = infeas[0] ? 1 : 0;
            root.ub[j] = infeas[1] ? 0 : 1;
            fixed |= infeas[0] || infeas[1];
            if (infeas[0] && infeas[1])
                root.st = 2;
            progress[0] = (k + 1.0) / bins.length;
            mipCallback(107);
        }
        if (fixed && root.st != 2)
            resolve(root);
        else
            restore(root);
    }

    /** Best bound first (latest on ties), or the node callback's choice. */
    private Node select() {
        int k = 0;
        for (int i = 1; i < open.size(); i++)
            if (open.get(i).bound <= open.get(k).bound)
                k = i;
        Cplex.NodeCallbackFunction f = (Cplex.NodeCallbackFunction) fn(Cplex.NODE);
        if (f != null) {
            int[] num = {k}, ua = {0};
            check(f.callIt(env, h, 103, e.arg[Cplex.NODE], num, ua), ua);
            if (ua[0] == 2 && num[0] >= 0 && num[0] < open.size())
                k = num[0];
        }
        return open.remove(k);
    }

    /** A solved node: cut loop, heuristic, then the incumbent or branching; the MIP callback at the end. */
    private void process(Node nd) {
        boolean heur = false;
        for (int round = 0; nd.st == 1 && nd.obj < incObj - 1e-9; round++) {
            Disj d = find(nd.x);
            if (d != null && round < 100 && cut(nd, nd.x, 106)) {
                resolve(nd);
                continue;
            }
            if (!heur && fn(Cplex.HEUR) != null) {
                heur = true;
                heuristic(nd);
                if (nd.obj >= incObj - 1e-9)
                    break;
            }
            if (d == null && round < 100 && cut(nd, nd.x, 115)) {
                resolve(nd);
                continue;
            }
            if (d != null)
                branch(nd, d);
            else {
                double[] x = nd.x.clone();
                for (int j = 0; j < n; j++)
                    if (p.cols.get(j).isInt())
                        x[j] = Math.rint(x[j]);
                boolean ok = incumbent(x);
                if (!offer(nd, null, 113) && !ok && (d = split(nd)) != null)
                    branch(nd, d);
            }
            break;
        }
        unbounded |= nd.st == 3;
        nd.bound = INF;
        nodes++;
        mipCallback(101);
    }

    /** Cut callback; true when it added a cut that x (the solution it sees) violates. */
    private boolean cut(Node nd, double[] x, int w) {
        Cplex.CutCallbackFunction f = (Cplex.CutCallbackFunction) fn(Cplex.CUT);
        if (f == null)
            return false;
        int c = cuts.size(), r = nd.rows.size();
        int[] ua = {0};
        check(f.callIt(env, h, w, e.arg[Cplex.CUT], ua), ua);
        boolean cut = false;
        for (Row row : cuts.subList(c, cuts.size()))
            cut |= !row.holds(x, TOL);
        for (Row row : nd.rows.subList(r, nd.rows.size()))
            cut |= !row.holds(x, TOL);
        return cut;
    }

    /** Heuristic callback on the node LP solution; a solution handed back (useraction 2) is checked, then
     *  shown to the cut callback at 115 as the node solution (lazy constraints may cut it off). */
    private void heuristic(Node nd) {
        double[] x = nd.x.clone(), objval = {sense * nd.obj};
        int[] chk = {0}, ua = {0};
        Cplex.HeuristicCallbackFunction f = (Cplex.HeuristicCallbackFunction) fn(Cplex.HEUR);
        check(f.callIt(env, h, 104, e.arg[Cplex.HEUR], objval, x, chk, ua), ua);
        restore(nd);
        if (ua[0] != 2 || !feasible(x) || sense * p.obj(x) >= incObj - 1e-9)
            return;
        lp.x = x;
        lp.objval = p.obj(x);
        boolean cutoff = cut(nd, x, 115);
        restore(nd);
        if (!cutoff)
            incumbent(x);
    }

    /** Incumbent callback (may reject), then x becomes the incumbent if better. */
    private boolean incumbent(double[] x) {
        double o = sense * p.obj(x);
        Cplex.IncumbentCallbackFunction f = (Cplex.IncumbentCallbackFunction) fn(Cplex.INC);
        if (f != null) {
            int[] fea = {1}, ua = {0};
            check(f.callIt(env, h, 111, e.arg[Cplex.INC], sense * o, x.clone(), fea, ua), ua);
            if (fea[0] == 0 || ua[0] == 2)
                return false;
        }
        if (o < incObj) {
            inc = x;
            incObj = o;
            open.removeIf(nd -> nd.bound >= o - 1e-9);
        }
        return true;
    }

    private void branch(Node nd, Disj d) {
        if (offer(nd, d, 102))
            return;
        for (int k = 0; k < d.br().size(); k++)
            open.add(child(nd, d.br().get(k), estimate(nd, d, k), null, d.var(), k,
                    k == 0 ? d.frac() : 1 - d.frac()));
    }

    private double estimate(Node nd, Disj d, int k) {
        return d.var() < 0 || pcn[k][d.var()] == 0 ? nd.obj
                : nd.obj + pc[k][d.var()] / pcn[k][d.var()] * (k == 0 ? d.frac() : 1 - d.frac());
    }

    /** Offers d's branches (none at 113) to the branch callback; true when it branched or pruned. */
    private boolean offer(Node nd, Disj d, int w) {
        Object f = fn(w == 113 ? Cplex.NOSOL : Cplex.BRANCH);
        if (f == null)
            return false;
        int nc = d == null ? 0 : d.br().size(), bc = 0, cap = 0;
        for (int k = 0; k < nc; k++)
            cap += 2 * d.br().get(k).size();
        double[] est = new double[nc];
        int[] beg = new int[nc], xi = new int[cap], bd = new int[cap];
        byte[] lu = new byte[xi.length];
        for (int k = 0; k < nc; k++) {
            est[k] = sense * estimate(nd, d, k);
            beg[k] = bc;
            if (bounds(d.br().get(k)))
                for (Row r : d.br().get(k))
                    for (int s = 0; s < 2; s++) {
                        double v = s == 0 ? r.lb : r.ub;
                        if (Math.abs(v) < INF) {
                            xi[bc] = r.ind[0];
                            lu[bc] = (byte) (s == 0 ? 'L' : 'U');
                            bd[bc++] = (int) v;
                        }
                    }
        }
        int[] ua = {0};
        int type = d == null ? 0 : d.type(), set = d == null ? -1 : d.set();
        made.clear();
        prop = d;
        check(w == 113
                ? ((Cplex.BranchNoSolCallbackFunction) f).callIt(env, h, w, e.arg[Cplex.NOSOL], type, set, nc, bc,
                        est, beg, xi, lu, bd, ua)
                : ((Cplex.BranchCallbackFunction) f).callIt(env, h, w, e.arg[Cplex.BRANCH], type, set, nc, bc, est,
                        beg, xi, lu, bd, ua), ua);
        open.addAll(made);
        return !made.isEmpty() || ua[0] == 2;
    }

    /** Whether a branch is bound changes only (one column, coefficient 1, integral bounds). */
    static boolean bounds(List<Row> br) {
        for (Row r : br)
            if (r.ind.length != 1 || r.val[0] != 1 || !integral(r.lb) || !integral(r.ub))
                return false;
        return !br.isEmpty();
    }

    private static boolean integral(double v) {
        return Math.abs(v) == INF || v == Math.rint(v) && Math.abs(v) < Integer.MAX_VALUE;
    }

    /** New open node below par with the rows of a branch (single-column rows tighten bounds). */
    Node child(Node par, List<Row> rows, double est, Object data, int var, int dir, double frac) {
        Node c = new Node();
        c.lb = par.lb.clone();
        c.ub = par.ub.clone();
        c.rows.addAll(par.rows);
        for (Row r : rows)
            if (r.ind.length == 1 && r.val[0] == 1) {
                c.lb[r.ind[0]] = Math.max(c.lb[r.ind[0]], r.lb);
                c.ub[r.ind[0]] = Math.min(c.ub[r.ind[0]], r.ub);
            } else
                c.rows.add(r);
        c.seq = ++seq;
        c.depth = par.depth + 1;
        c.bound = par.obj;
        c.est = est;
        c.data = data;
        c.var = var;
        c.dir = dir;
        c.frac = frac;
        for (int j = 0; j < n; j++) {
            double f = Math.abs(par.x[j] - Math.rint(par.x[j]));
            if (p.cols.get(j).isInt() && f > INT) {
                c.ninf++;
                c.infsum += f;
            }
        }
        return c;
    }

    static final Object NONE = new Object();

    private double out(double v) {
        return sense * (Math.abs(v) == INF ? Math.signum(v) * 1e20 : v);
    }

    /** CPXgetcallbackinfo item (codes below 100: of the node LP), NONE when unknown. */
    Object info(int which) {
        double b = incObj;
        for (Node nd : open)
            b = Math.min(b, nd.bound);
        if (cur != null && cur.bound < INF)
            b = Math.min(b, cur.st == 1 ? cur.obj : cur.bound);
        switch (which) {
            case 101: case 106: return out(incObj);
            case 102: return out(b);
            case 103: return nodes;
            case 104: return open.size();
            case 105: return iters;
            case 109: return inc == null ? 0 : 1;
            case 107: case 108: case 110: case 111: case 112: case 113: case 115: case 117: case 119: case 120:
                return 0;
            case 114: return progress[0];
            case 116: return progress[1];
            case 118: return progress[2];
            case 121: return progress[3];
            case 122: return 0;
            case 123: return 1;
            default: return which < 100 ? Cplex.lpInfo(lp, which) : NONE;
        }
    }

    /** Remaining node nodeno in the node callback, else the current node (nodeno 0). */
    Node node(int wherefrom, int nodeno) {
        if (wherefrom == 103)
            return nodeno >= 0 && nodeno < open.size() ? open.get(nodeno) : null;
        return nodeno == 0 ? cur : null;
    }

    Node bySeq(int id) {
        if (cur != null && cur.seq == id)
            return cur;
        return open.stream().filter(nd -> nd.seq == id).findFirst().orElse(null);
    }

    Object nodeInfo(Node nd, int which) {
        if (nd == null)
            return NONE;
        switch (which) {
            case 201: return nd.infsum;
            case 202: return nd.ninf;
            case 203: return out(nd.est);
            case 204: return nd.depth;
            case 205: return out(nd.st == 1 ? nd.obj : nd.bound);
            case 207: return nd.var;
            case 209: return nd.seq;
            case 210: return nd.data;
            case 211: return open.indexOf(nd);
            default: return NONE;
        }
    }

    /** Rejected integer feasible node: split the domain of an integer column that is not fixed. */
    private Disj split(Node nd) {
        for (int j = 0; j < n; j++)
            if (p.cols.get(j).isInt() && nd.lb[j] < nd.ub[j]) {
                double v = Math.rint(nd.x[j]) - (Math.rint(nd.x[j]) > nd.lb[j] ? 1 : 0);
                return new Disj(List.of(List.of(one(-INF, v, j)), List.of(one(v + 1, INF, j))), 0, -1, j, 0.5);
            }
        return null;
    }

    static Row one(double lb, double ub, int j) {
        return new Row(lb, ub, new int[] {j}, new double[] {1});
    }

    static Row two(double lb, double ub, int a, double ca, int b, double cb) {
        return new Row(lb, ub, new int[] {a, b}, new double[] {ca, cb});
    }

    /** lb <= s * (terms of g) + cy * x[y] <= ub. */
    static Row row(double lb, double ub, Gc g, double s, int y, double cy) {
        int k = g.ind.length;
        int[] ind = Arrays.copyOf(g.ind, k + 1);
        double[] val = new double[k + 1];
        for (int i = 0; i < k; i++)
            val[i] = s * g.val[i];
        ind[k] = y;
        val[k] = cy;
        return new Row(lb, ub, ind, val);
    }

    /** The first violated requirement at x: most fractional integer, then SOS, semi-continuous, general. */
    Disj find(double[] x) {
        // This always branches on the most fractional integer column, where CPLEX by default
        // chooses the branching variable by its own automatic rule.
        int best = -1;
        double bf = INT;
        for (int j = 0; j < n; j++) {
            double f = Math.abs(x[j] - Math.rint(x[j]));
            if (p.cols.get(j).isInt() && f > bf) {
                bf = f;
                best = j;
            }
        }
        if (best >= 0) {
            double fl = Math.floor(x[best]);
            return new Disj(List.of(List.of(one(-INF, fl, best)), List.of(one(fl + 1, INF, best))), 0, -1, best,
                    x[best] - fl);
        }
        for (int k = 0; k < p.sos.size(); k++) {
            Prob.Sos s = p.sos.get(k);
            int[] fl = span(s, x);
            int r = (fl[0] + fl[1]) / 2, t = s.type - '1';
            if (fl[1] - fl[0] > t) {
                List<Row> left = new ArrayList<>(), right = new ArrayList<>();
                for (int i = 0; i < s.ind.length; i++) {
                    if (i > r)
                        left.add(one(0, 0, s.ind[i]));
                    if (i < r + 1 - t)
                        right.add(one(0, 0, s.ind[i]));
                }
                return new Disj(List.of(left, right), t + 1, k, -1, 0);
            }
        }
        for (int j = 0; j < n; j++) {
            Col c = p.cols.get(j);
            if ((c.type == 'S' || c.type == 'N') && Math.abs(x[j]) > TOL && (x[j] < c.lb - TOL || x[j] > c.ub + TOL))
                return new Disj(List.of(List.of(one(0, 0, j)), List.of(one(c.lb, c.ub, j))), 0, -1, -1, 0);
        }
        for (int k = 0; k < p.gcs.size(); k++) {
            List<List<Row>> br = branches(p.gcs.get(k));
            if (br.stream().noneMatch(b -> b.stream().allMatch(r -> r.holds(x, GCTOL))))
                return new Disj(br, 3, k, -1, 0);
        }
        return null;
    }

    /** First and last positions of non-zero members of s at x (SOS1 holds when they are equal or none,
     *  SOS2 when they are at most one apart). */
    static int[] span(Prob.Sos s, double[] x) {
        int f = -1, l = -1;
        for (int i = 0; i < s.ind.length; i++)
            if (Math.abs(x[s.ind[i]]) > TOL) {
                l = i;
                f = f < 0 ? i : f;
            }
        return new int[] {f, l};
    }

    /** Whether x (integers rounded) meets bounds, rows, global cuts and all requirements. */
    boolean feasible(double[] x) {
        for (int j = 0; j < n; j++) {
            Col c = p.cols.get(j);
            if (c.isInt() && Math.abs(x[j] - Math.rint(x[j])) <= INT)
                x[j] = Math.rint(x[j]);
            boolean sc = (c.type == 'S' || c.type == 'N') && x[j] == 0;
            if (!sc && (x[j] < c.lb - TOL || x[j] > c.ub + TOL || c.type == 'B' && x[j] != 0 && x[j] != 1))
                return false;
        }
        for (Row r : p.rows)
            if (!r.holds(x, TOL))
                return false;
        for (Row r : cuts)
            if (!r.holds(x, TOL))
                return false;
        return find(x) == null;
    }

    /** Disjunction that a general constraint means: it holds when all rows of one branch hold. */
    static List<List<Row>> branches(Gc g) {
        List<List<Row>> br = new ArrayList<>();
        switch (g.kind) {
            case Prob.ABS:
                br.add(List.of(row(0, INF, g, 1, g.y, 0), row(0, 0, g, 1, g.y, -1)));
                br.add(List.of(row(0, INF, g, -1, g.y, 0), row(0, 0, g, -1, g.y, -1)));
                break;
            case Prob.MAX:
            case Prob.MIN:
                for (int k = 0; k <= g.ind.length; k++) {
                    if (k == g.ind.length && Math.abs(g.lb) == INF)
                        break;
                    List<Row> b = new ArrayList<>(common(g));
                    b.add(k < g.ind.length ? two(0, 0, g.y, 1, g.ind[k], -1) : one(g.lb, g.lb, g.y));
                    br.add(b);
                }
                break;
            case Prob.IND:
                br.add(List.of(one(1, 1, g.y), row(g.lb, g.ub, g, 1, g.y, 0)));
                if (g.lb > -INF)
                    br.add(List.of(one(0, 0, g.y), row(-INF, g.lb - EPS, g, 1, g.y, 0)));
                if (g.ub < INF)
                    br.add(List.of(one(0, 0, g.y), row(g.ub + EPS, INF, g, 1, g.y, 0)));
                break;
            default:
                int x = g.ind[0], m = g.bpx.length - 1;
                br.add(List.of(one(-INF, g.bpx[0], x), line(g.y, x, g.bpx[0], g.bpy[0], g.pre)));
                for (int k = 0; k < m; k++)
                    if (g.bpx[k] < g.bpx[k + 1])
                        br.add(List.of(one(g.bpx[k], g.bpx[k + 1], x), line(g.y, x, g.bpx[k], g.bpy[k],
                                (g.bpy[k + 1] - g.bpy[k]) / (g.bpx[k + 1] - g.bpx[k]))));
                br.add(List.of(one(g.bpx[m], INF, x), line(g.y, x, g.bpx[m], g.bpy[m], g.post)));
        }
        return br;
    }

    /** y - s x = py - s px. */
    private static Row line(int y, int x, double px, double py, double s) {
        return two(py - s * px, py - s * px, y, 1, x, -s);
    }

    /** Max: y >= x_k and y >= constant (min: <=). */
    private static List<Row> common(Gc g) {
        double s = g.kind == Prob.MAX ? 1 : -1;
        List<Row> rows = new ArrayList<>();
        for (int j : g.ind)
            rows.add(two(0, INF, g.y, s, j, -s));
        if (Math.abs(g.lb) < INF)
            rows.add(new Row(s * g.lb, INF, new int[] {g.y}, new double[] {s}));
        return rows;
    }

    /** [min, max] of the terms of g over the bounds. */
    private static double[] range(Gc g, double[] lb, double[] ub) {
        double lo = 0, hi = 0;
        for (int i = 0; i < g.ind.length; i++) {
            double v = g.val[i], a = v * lb[g.ind[i]], b = v * ub[g.ind[i]];
            if (v != 0) {
                lo += Math.min(a, b);
                hi += Math.max(a, b);
            }
        }
        return new double[] {lo, hi};
    }

    /** Convex relaxation of a general constraint over the node bounds (rows valid for all its solutions). */
    static List<Row> relax(Gc g, double[] lb, double[] ub) {
        List<Row> rows = new ArrayList<>();
        double[] t = range(g, lb, ub);
        double lo = t[0], hi = t[1];
        switch (g.kind) {
            case Prob.ABS:
                rows.add(row(0, INF, g, -1, g.y, 1));
                rows.add(row(0, INF, g, 1, g.y, 1));
                if (lo > -INF && hi < INF) {
                    double s = hi > lo ? (Math.abs(hi) - Math.abs(lo)) / (hi - lo) : 0;
                    rows.add(row(-INF, Math.abs(lo) - s * lo, g, -s, g.y, 1));
                }
                break;
            case Prob.MAX:
            case Prob.MIN:
                rows.addAll(common(g));
                double s = g.kind == Prob.MAX ? 1 : -1, m = Math.abs(g.lb) < INF ? s * g.lb : -INF;
                for (int j : g.ind)
                    m = Math.max(m, s > 0 ? ub[j] : -lb[j]);
                if (Math.abs(m) < INF)
                    rows.add(one(s > 0 ? -INF : -m, s > 0 ? m : INF, g.y));
                break;
            case Prob.IND:
                if (g.lb > -INF && lo > -INF && g.lb > lo)
                    rows.add(row(lo, INF, g, 1, g.y, lo - g.lb));
                if (g.ub < INF && hi < INF && g.ub < hi)
                    rows.add(row(-INF, hi, g, 1, g.y, hi - g.ub));
                if (g.lb > -INF && g.ub == INF && hi < INF)
                    rows.add(row(-INF, g.lb - EPS, g, 1, g.y, g.lb - EPS - hi));
                if (g.ub < INF && g.lb == -INF && lo > -INF)
                    rows.add(row(g.ub + EPS, INF, g, 1, g.y, g.ub + EPS - lo));
                break;
            default:
                pwlHull(g, lo, hi, rows);
        }
        return rows;
    }

    /** Rows of the convex hull of y = f(x) for x in [lo, hi]: hull edges of the pieces' end points (an
     *  infinite side cut one unit past the last break point, its edges kept only if valid along the ray). */
    private static void pwlHull(Gc g, double lo, double hi, List<Row> rows) {
        int m = g.bpx.length - 1;
        double l = lo > -INF ? lo : Math.min(g.bpx[0], hi) - 1, u = hi < INF ? hi : Math.max(g.bpx[m], l) + 1;
        List<double[]> pts = new ArrayList<>();
        for (List<Row> b : branches(g)) {
            Row xr = b.get(0), yr = b.get(1);
            double a = Math.max(xr.lb, l), z = Math.min(xr.ub, u), s = -yr.val[1];
            if (a <= z) {
                pts.add(new double[] {a, yr.lb + s * a});
                pts.add(new double[] {z, yr.lb + s * z});
            }
        }
        pts.sort(Comparator.<double[]>comparingDouble(q -> q[0]).thenComparingDouble(q -> q[1]));
        if (l == u && !pts.isEmpty())
            rows.add(one(pts.get(0)[1], pts.get(pts.size() - 1)[1], g.y));
        for (int side = -1; side <= 1; side += 2) {
            List<double[]> hull = new ArrayList<>();
            for (double[] q : pts) {
                while (hull.size() >= 2 && side * cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), q) >= 0)
                    hull.remove(hull.size() - 1);
                hull.add(q);
            }
            for (int k = 0; k + 1 < hull.size(); k++) {
                double[] a = hull.get(k), b = hull.get(k + 1);
                double s = (b[1] - a[1]) / (b[0] - a[0]);
                if (b[0] > a[0] && (lo > -INF || side * (s - g.pre) <= 1e-9)
                        && (hi < INF || side * (s - g.post) >= -1e-9))
                    rows.add(side < 0 ? two(a[1] - s * a[0], INF, g.y, 1, g.ind[0], -s)
                            : two(-INF, a[1] - s * a[0], g.y, 1, g.ind[0], -s));
            }
        }
    }

    private static double cross(double[] o, double[] a, double[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }
}
