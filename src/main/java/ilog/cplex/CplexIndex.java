/*
 * Holds one mutable int index that getIndex and getValue both return; the no-argument constructor
 * starts it at zero.
 */
package ilog.cplex;

import java.io.Serializable;

public class CplexIndex implements Serializable {
    int _index;
	
    CplexIndex() { _index = 0; }
    public CplexIndex(int val) { _index = val; }
    public final void setIndex(int val) { _index = val; }
    public final int getIndex() { return _index; }
    public final int getValue() { return _index; }
}
