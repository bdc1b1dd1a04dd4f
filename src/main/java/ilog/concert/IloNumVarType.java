package ilog.concert;

import java.io.Serializable;

/**
 * A type of variable: Float, Int or Bool.
 *
 **/
public abstract class IloNumVarType implements Serializable {
    /**
     * Float, Int and Bool below are the only instances made here, since the subclasses are private
     * and the constructor is never used elsewhere.
     */
    private static class _Float extends IloNumVarType implements Serializable { 
	public String toString() { return "Float"; }
	public int getTypeValue() { return 0; }
   }
    private static class _Int extends IloNumVarType implements Serializable { 
	public String toString() { return "Int"; }
	public int getTypeValue() { return 1; }
   }
    private static class _Bool extends IloNumVarType implements Serializable { 
	public String toString() { return "Bool"; }
	public int getTypeValue() { return 2; }
   }
    /** This static variable is a floating-point class. **/
    public static final IloNumVarType Float = new _Float();
    /** This static variable is an integer class. **/
    public static final IloNumVarType Int = new _Int();
    /** This static variable is a Boolean class. **/
    public static final IloNumVarType Bool = new _Bool();

    /**
     * Integer code of the type: Float gives 0, Int 1 and Bool 2.
     */
    public abstract int getTypeValue();
}
