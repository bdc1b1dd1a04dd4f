/*
 * Represents a sum of expressions as a singly linked chain of Link nodes from first to last,
 * printed by toString as terms joined by " + " inside parentheses. add splices another
 * CpxLinkedExpr's chain by pointing at its existing nodes, so both expressions then share those
 * nodes; any other expression is wrapped in a new node. makeCopy() builds fresh nodes over the
 * same expression objects, while makeCopy(IloCopyManager) replaces each term with its managed
 * copy.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

/**
   Internal class not documented
*/


public class CpxLinkedExpr implements CpxNumExpr, Serializable {
  /**
   * One term of the sum; next is null at the tail.
   */
  static class Link implements Serializable {
    Link next;
    CpxNumExpr expr;
    Link() {}
    Link(CpxNumExpr e) { expr = e; }
  }
  Link first;
  Link last;

  /** Accepts a visitor. Calls <code>visitLinkedExpr</code> from <code>visitor</code>. */
  public Object accept(CpxExprVisitor visitor) throws IloException {
      return visitor.visitLinkedExpr(this);
  }

  /** Check whether this expression needs to be copied first. */
  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check
  {
    throw check;
  }

  /** Copy this expression for a new copy manager. */
  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    CpxLinkedExpr c = new CpxLinkedExpr();
    // Each copied term is wrapped in its own one-node CpxLinkedExpr and spliced in, giving one new
    // node per original term.
    for (Link p = first; p != null; p = p.next)
      c.add(new CpxLinkedExpr((CpxNumExpr)m.getCopy(p.expr)));
    return c;
  }


  CpxLinkedExpr() { }

  CpxLinkedExpr(Link el) {
    last = el;
    first = last;
  }

  CpxLinkedExpr(CpxNumExpr e) {
    last = new Link();
    first = last;
    first.expr = e;
  }
  
  public final void add(CpxNumExpr e) {
    if (e instanceof CpxLinkedExpr) {
      CpxLinkedExpr l = (CpxLinkedExpr)e;
      // An empty chain adopts l's head; otherwise the current tail is linked to it.
      if (last == null) first = l.first;
      else	last.next = l.first;
      last = l.last;
    }
    else {
      // Non-linked expressions get a new node appended at the tail.
      if (last != null) {
	last.next = new Link(e);
	last = last.next;
      }
      else {
	last = new Link(e);
	first = last;
      }
    }
  }

  /**
   * Re-adding each expr makes new nodes, except that a term which is itself a CpxLinkedExpr gets
   * its chain spliced in.
   */
  public final CpxLinkedExpr makeCopy() {
    CpxLinkedExpr c = new CpxLinkedExpr();
    Link p = first;
    while (p != null) {
      c.add(p.expr);
      p = p.next;
    }
    return c;
  }

  public String toString() {
    StringBuffer str = new StringBuffer();
    str.append("(");
    
    Link p = first;
    // Stops at the tail so " + " appears only between terms: terms a and b print as "(a + b)", an
    // empty chain as "()".
    while (p != null && p.next != null) {
      str.append(p.expr.toString());
      str.append(" + ");
      p = p.next;
    }
    if (p != null) str.append(p.expr.toString());
    str.append(")");
    return str.toString();
  }
}
