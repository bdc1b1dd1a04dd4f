/*
 * Models a numeric variable with bounds and a type byte: 'C', 'I' or 'B' from IloNumVarType, or
 * any byte passed directly, with 'S' and 'N' handled by makeCopy and getType alongside 'C' and
 * 'I'. Bound and type changes are stored here and, once setIndex links the variable to a CplexI,
 * also sent to it through _varIndex. A conversion overrides the type reported by getCpxType until
 * cleared, and marking swaps a TmpIndex into _varIndex.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloConversion;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloSemiContVar;

public class CpxNumVar extends CpxExtractable implements CpxNumExpr, IloNumVar, IloIntVar, IloSemiContVar {
    double _lb;
    double _ub;
    byte _type;
	
    CplexIndex _varIndex; // index in extraction data structure (may be TmpIndex)
	
    /**
     * When set, getCpxType reports this type instead of _type; being transient, it is not
     * serialized.
     */
    private transient IloNumVarType _conv;

    void end() throws IloException {
	// Nulling the index after deleting the column makes a second end call skip the deletion.
	if (getCplexI() != null && _varIndex != null) {
	    getCplexI().delColumn(_varIndex);
            _varIndex = null;
	}
	super.end();
    }
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
	// The extraction index is kept out of the default serialized form and put back afterwards so
	// this object stays linked.
	CplexIndex tmp = _varIndex;
	_varIndex = null;
	out.defaultWriteObject();
	_varIndex = tmp;
    } 

    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
	if (_type == 'S' || _type == 'N')
	    return ((ilog.concert.IloMPModeler)mgr.getModeler()).semiContVar(getLB(),getUB(),getType(),getName());
	return mgr.getModeler().numVar(getLB(),getUB(),getType(),getName());
    }

    void removeVars(CplexIndex rm) throws IloException {
        throw new UnsupportedOperationException("this should not happen");
    }
    
    public Object accept(CpxExprVisitor v) throws IloException
    { return v.visitNumVar(this); }
	
    public double getLB() throws IloException
    { return _lb; }
    public int getMin() throws IloException
    { 
        // Example: lb 2.3 gives (int)3.2999999999 = 3 and lb 2.0 gives 2; a negative lb truncates
        // toward zero, which also rounds up (-2.5 gives -2), and anything at or below
        // -Integer.MAX_VALUE clamps to it.
        if (_lb >= 0 ) {
            // round up, tolerating values just above an integer
            return (int)(_lb + 1.0 - 1e-10);
        }
	else if (_lb > -Integer.MAX_VALUE) {
	    return (int)_lb;
	}
	return -Integer.MAX_VALUE;
    }
    public double getUB() throws IloException
    { return _ub; }
    public int getMax() throws IloException
    {
        // Mirror of getMin: ub -2.5 gives (int)-3.4999999999 = -3 and ub -2.0 gives -2, a
        // nonnegative ub truncates down, and values at or above Integer.MAX_VALUE clamp to it.
        if ( _ub < 0 ) {
            // round down, tolerating values just below an integer
            return (int)(_ub - 1.0 + 1e-10);
        }
        else if (_ub < Integer.MAX_VALUE) {
            return (int)_ub;
        }
        return Integer.MAX_VALUE;
    }

    public IloNumVarType getType() throws IloException
    {
        	// Any byte other than the four listed, including 'B', maps to Bool.
        	if( _type == 'S' || _type == 'C')
            return IloNumVarType.Float;
    	else if ( _type == 'N' || _type == 'I')
            return IloNumVarType.Int;
	else
            return IloNumVarType.Bool;
    }
	
    public void setLB(double value) throws IloException {
	// Values at or below -1e20 are stored as -1e20, which toString prints as -infinity; the bound
	// reaches CplexI only once one is attached.
	if (value <= -1e20) {
	    _lb = -1e20;
        }
	else {
	    _lb = value;
	}
	    
	if (getCplexI() != null) { 
	    getCplexI().setLB(_varIndex, getCpxLB());
        }
    }
    public void setMin(int value) throws IloException {
        // Both Integer.MIN_VALUE and -Integer.MAX_VALUE become the -1e20 bound.
        if (value <= -Integer.MAX_VALUE)
            setLB(-1e20);
        else
	    setLB(value);
    }
    public void setUB(double value) throws IloException {
	if (value >= 1e20) {
	    _ub = 1e20;
        }
	else {
	    _ub = value;
	}
	
	if (getCplexI() != null) {
	    getCplexI().setUB(_varIndex, getCpxUB());
        }
    }
    public void setMax(int value) throws IloException {
        if (value >= Integer.MAX_VALUE)
            setUB(1e20);
        else
            setUB(value);
    }

    public String toString()	{
	if (getName() != null)
	    return getName();

	StringBuffer s = new StringBuffer();
	s.append('[');
	if (_lb <= -1e20) {
	    s.append("-infinity");
        } else if ( _type == 'C' ) {
	    s.append(_lb);
        } else {
	    // Non-continuous types print bounds truncated to long, so a 0..10 integer variable prints
	    // [0..10] and a continuous one [0.0..10.0].
	    s.append((long)_lb);
        }
	s.append("..");
	if (_ub >= 1e20) {
	    s.append("infinity");
	}
	else if ( _type == 'C' ) {
	    s.append(_ub);
        } else {
	    s.append((long)_ub);
        }
	s.append(']');
	return s.toString();
    }
    
    protected CpxNumVar(double lowerBound, double upperBound, IloNumVarType type, String name)
		throws IloException {
        super(name);
	_lb = lowerBound;
	_ub = upperBound;
        _type = getTypeByte(type);
    }

    protected CpxNumVar(IloColumn column, double lowerBound, double upperBound, IloNumVarType type, String name)
		throws IloException {
        this(lowerBound, upperBound, type, name);
        if (column != null) {
            column.install(this);
	}
    }

    protected CpxNumVar(IloColumn column, double lowerBound, double upperBound, byte typeByte, String name)
		throws IloException {
        super(name);
	_lb = lowerBound;
	_ub = upperBound;
        _type = typeByte;
        if (column != null) {
            column.install(this);
	}
    }

    double getCpxLB () throws IloException {
	return _lb;
    }
	
    double getCpxUB () throws IloException {
	return _ub;
    }
	
    byte getCpxType () throws IloException {
        return getConvType();    
    }

    /**
     * Indexed by getTypeValue, so the entry order must match those values.
     */
    private static final byte _TypeByte[] = {
        'C', // NumVarType.Float == 0
        'I', // NumVarType.Int == 1
        'B' };   // NumVarType.Bool == 2
    static byte getTypeByte (IloNumVarType type) {
        return _TypeByte[type.getTypeValue()];
    }
    byte getTypeByte () {
        return _type;
    }
    final byte getConvType() {
        return _conv != null ? getTypeByte(_conv) : getTypeByte();
    }

    void setConversion(IloConversion con, IloNumVarType type) throws MultipleConversionException, IloException {
        // Only one conversion may be active at a time; clearConversion must run before another is
        // set.
        if(_conv != null) throw new ilog.cplex.MultipleConversionException(this);
        else _conv = type;
        if(getCplexI() != null){
            getCplexI().setType(_varIndex, getCpxType());
            getCplexI().setLB(_varIndex, _lb);
        }
    }
		
    void clearConversion() throws IloException {
        _conv = null;
        if(getCplexI() != null){
            getCplexI().setType(_varIndex, getCpxType());
            getCplexI().setLB(_varIndex, getCpxLB());
        }
    }

    void setIndex(CplexIndex index, CplexI mod) throws IloException {
	_varIndex = index;
	setCplexI(mod);
    }

    CplexIndex getVarIndex() {
	return _varIndex;
    }
    int getVarIndexValue() {
	return _varIndex._index;
    }
    CplexIndex getOriginalIndex() {
	// Valid only while isMarked is true; otherwise the cast fails.
	return ((TmpIndex)_varIndex)._orig;
    }
    boolean isMarked() {
	return (_varIndex instanceof TmpIndex);
    }
    void mark(int v) {
	new TmpIndex(v).install(this);
    }
    void unmark() {
	((TmpIndex)_varIndex).uninstall(this);
    }

}
