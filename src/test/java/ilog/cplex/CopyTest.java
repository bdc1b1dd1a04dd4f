/*
 * Tests moving a model into a second IloCplex, either by copying through IloCopyManager or by a
 * Java serialization round trip. It checks that the result solves to the expected optimum and
 * keeps names, bounds and types, and that the source still solves. One test checks that three
 * kinds of objects refuse to be copied.
 */
package ilog.cplex;

import static org.junit.Assert.*;

import ilog.concert.*;
import java.io.*;
import org.junit.Test;

public class CopyTest {
    static final double EPS = 1e-6;

    /** max x + z + n + min(n, 1.5) with 2n <= 7, z integer by conversion,
     *  n >= 3 => z <= 4, and(|x - z| <= 0.2, max(x, z) <= 5.5):
     *  optimum 13.7 at n = 2, z = 5, x = 5.2; each constraint binds. */
    static IloNumVar[] model(IloCplex c) throws IloException {
        IloNumVar x = c.numVar(0, 10, "x");
        IloNumVar z = c.numVar(0, 10, "z");
        IloIntVar n = c.intVar(0, 5, "n");
        // With n integer, 2n <= 7 allows n up to 3.
        IloLinearIntExpr twoN = c.linearIntExpr();
        twoN.addTerm(2, n);
        c.add(c.le(twoN, 7));
        // Makes z integer through a conversion object while the variable itself stays Float, which
        // the copy test checks.
        c.add(c.conversion(z, IloNumVarType.Int));
        // With n = 3, z <= 4 forces x <= 4.2 and the objective to at most 4.2 + 4 + 3 + 1.5 =
        // 12.7, so the optimum takes n = 2: 5.2 + 5 + 2 + 1.5 = 13.7.
        c.add(c.ifThen(c.ge(n, c.constant(3)), c.le(z, 4)));
        IloLinearNumExpr xMinusZ = c.linearNumExpr();
        xMinusZ.addTerms(new double[] {1, -1}, new IloNumVar[] {x, z});
        c.add(c.and(new IloConstraint[] {c.le(c.abs(xMinusZ), 0.2),
                                         c.le(c.max(new IloNumExpr[] {x, z}), 5.5)}));
        IloLinearNumExpr sum = c.linearNumExpr();
        sum.addTerms(new double[] {1, 1, 1}, new IloNumVar[] {x, z, n});
        IloObjective obj = c.addMaximize();
        c.addToExpr(obj, sum);
        // For n = 2, min(n, 1.5) adds 1.5 rather than 2.
        c.addToExpr(obj, c.min(n, 1.5));
        // The order x, z, n is the order in which assertOptimum expects the values.
        return new IloNumVar[] {x, z, n};
    }

    static void assertOptimum(IloCplex c, IloNumVar[] v) throws IloException {
        assertTrue(c.solve());
        assertEquals(13.7, c.getObjValue(), EPS);
        assertArrayEquals(new double[] {5.2, 5, 2}, c.getValues(v), EPS);
    }

    /**
     * Uses the manager that copied the model, so the results are the variables the copied model
     * uses.
     */
    static IloNumVar[] copies(IloCopyManager cm, IloNumVar[] v) throws IloException {
        IloNumVar[] r = new IloNumVar[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (IloNumVar)cm.getCopy(v[i]);
        return r;
    }

    /**
     * Serializes into a byte array and reads it back, giving new objects in place of the given
     * ones.
     */
    static Object readBack(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void aCopiedModelSolvesToTheSameOptimumInAnotherCplex() throws IloException {
        IloCplex c1 = new IloCplex();
        IloNumVar[] v = model(c1);
        assertOptimum(c1, v);
        IloCplex c2 = new IloCplex();
        IloCopyManager cm = new IloCopyManager(c2);
        c2.setModel((IloModel)cm.getCopy(c1.getModel()));
        IloNumVar[] w = copies(cm, v);
        assertOptimum(c2, w);
        // The copy is a new object that keeps its name, and z stays Float because its integrality
        // comes from the copied conversion.
        assertNotSame(v[1], w[1]);
        assertEquals("z", w[1].getName());
        assertEquals(IloNumVarType.Float, w[1].getType());
        assertEquals(IloNumVarType.Int, w[2].getType());
        // Copying leaves the source model solvable with its original variables.
        assertOptimum(c1, v);
    }

    @Test
    public void notSetCardinalityAndSetEqualityAreNotCopied() throws IloException {
        IloCplex c = new IloCplex();
        IloCopyManager cm = new IloCopyManager(new IloCplex());
        CpxIntSetVar s = c.intSetVar(c.intSet(new int[] {1, 2}), "s");
        IloCopyable[] refused = {c.not(c.le(c.numVar(0, 1), 0.5)), c.card(s),
                                 c.eq(s, c.intSet(new int[] {1}))};
        // Each of the three objects must throw UnsupportedOperationException with a message
        // starting "Copies of".
        for (IloCopyable r : refused) {
            try {
                cm.getCopy(r);
                fail(r.toString());
            } catch (UnsupportedOperationException e) {
                assertTrue(e.getMessage().startsWith("Copies of"));
            }
        }
    }

    @Test
    public void aModelReadBackSolvesInANewCplex() throws Exception {
        IloCplex c1 = new IloCplex();
        IloNumVar[] v = model(c1);
        assertOptimum(c1, v);
        // Model and variables go through one stream, so shared references stay shared and w holds
        // the variables the read-back model uses.
        Object[] back = (Object[])readBack(new Object[] {c1.getModel(), v});
        IloNumVar[] w = (IloNumVar[])back[1];
        assertEquals("x", w[0].getName());
        assertEquals(10, w[0].getUB(), 0);
        assertEquals(IloNumVarType.Int, w[2].getType());
        IloCplex c2 = new IloCplex();
        c2.setModel((IloModel)back[0]);
        assertOptimum(c2, w);
        assertOptimum(c1, v);
    }

    @Test
    public void aSemiContinuousVariableIsCopiedAsSemiContinuous() throws IloException {
        IloCplex c2 = new IloCplex();
        IloNumVar x = (IloNumVar)new IloCopyManager(c2)
            .getCopy(new IloCplex().semiContVar(2, 10, IloNumVarType.Float));
        // A semi-continuous x is 0 or in [2, 10], so x <= 1.5 leaves only 0; a copy with plain
        // bounds [2, 10] would make the model infeasible.
        c2.add(c2.le(x, 1.5));
        c2.addToExpr(c2.addMaximize(), x);
        assertTrue(c2.solve());                     // x = 0 is allowed
        assertEquals(0, c2.getValue(x), EPS);
    }

    @Test
    public void copyingAnObjectTwiceGivesTheSameCopy() throws IloException {
        IloCplex c1 = new IloCplex();
        IloNumVar x = c1.numVar(0, 10, "x");
        IloRange r = c1.le(x, 3);
        IloCplex c2 = new IloCplex();
        IloCopyManager cm = new IloCopyManager(c2);
        IloNumVar x2 = (IloNumVar)cm.getCopy(x);
        // The manager returns the copy it made before for the same object.
        assertSame(x2, cm.getCopy(x));
        c2.add((IloRange)cm.getCopy(r));
        assertSame(cm.getCopy(r), cm.getCopy(r));
        c2.addToExpr(c2.addMaximize(), x2);
        assertTrue(c2.solve());
        // The copied range refers to x2, so maximizing x2 stops at 3.
        assertEquals(3, c2.getValue(x2), EPS);
    }

    @Test
    public void anObjectReadBackIsNotInstalledAnywhere() throws Exception {
        IloCplex c1 = new IloCplex();
        IloNumVar[] xy = {c1.numVar(0, 10, "x"), c1.numVar(0, 10, "y")};
        IloAddable[] objs = {c1.add(c1.le(xy[0], 3)),          // max 3x + y, x <= 3,
                             c1.addSOS1(xy, new double[] {1, 2}), // SOS1: 10 at y = 10
                             c1.addMaximize()};
        IloLinearNumExpr e = c1.linearNumExpr();
        e.addTerms(new double[] {3, 1}, xy);
        c1.addToExpr((IloObjective)objs[2], e);
        assertTrue(c1.solve());
        // The range, SOS and objective are read back together and share the read-back copies of x
        // and y.
        IloAddable[] back = (IloAddable[])readBack(objs);
        IloCplex c2 = new IloCplex();
        for (IloAddable a : back) c2.add(a);
        assertTrue(c2.solve());
        // With at most one of x and y nonzero, x = 3 gives 9 and y = 10 gives 10.
        assertEquals(10, c2.getObjValue(), EPS);
        // The source still solves to the same value after its objects have been serialized.
        assertTrue(c1.solve());
        assertEquals(10, c1.getObjValue(), EPS);
    }
}
