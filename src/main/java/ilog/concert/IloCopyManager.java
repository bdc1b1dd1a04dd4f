package ilog.concert;

import java.util.HashMap;

/** 
 * The copy methods of modeling objects create copies of objects.
 */
public class IloCopyManager {
	
	/**
	 * Access the modeler that created the copied objects.
	 * @return the associated modeler.
	 */
	public IloModeler getModeler() { 
		return _modeler;
	}
	
	/**
	 * This class represents internal exceptions raised by methods related to 
	 * the <code>IloCopyable</code> interface.
	 */
	public abstract static class Check extends Exception { }
    
	public static class ExistFreeTerm extends Check {ExistFreeTerm(){}}

	public static class ExistGroundTerm extends Check {ExistGroundTerm(){}}

	
    /**
     * Creates a new <code>IloCopyManager</code> object.
     * @param engine the engine.
     */
	public IloCopyManager(IloModeler engine) {
	    this(engine,false);
	}
	
	/**
	 * Creates a new <code>IloCopyManager</code> object.
	 * @param modeler the engine.
	 * @param leaving if <code>true</code> then objects are not copied when possible.
	 */
	public IloCopyManager(IloModeler modeler, boolean leaving) {
	    _modeler  = modeler;
	    _map      = new HashMap();
	    _copyMode = leaving;
        // One instance of each check is reused for every query instead of being allocated per
        // call.
        _existGroundTerm = new ExistGroundTerm();
        _existFreeTerm = new ExistFreeTerm();
	}
	
	/**
	 * Reset the internal map to empty.
	 */
	public void resetMap() {
	    // Clearing drops earlier pairs, so later getCopy calls copy those objects again.
	    _map.clear();
	}

	/**
	 * Check whether a copy of the original object <code>ext</code> already exists in 
	 * the map. If so, the copy is returned. Otherwise, the method 
	 * returns <code>null</code>.
	 * 
	 * @param ext a copyable object.
	 * @return the copy of <code>ext</code> if it exists or <code>null</code> 
	 * otherwise.
	 */
	public IloCopyable findCopy(IloCopyable ext) {
	    if (_map.containsKey(ext)) {
				return (IloCopyable) _map.get(ext);
		}
		return null;
	}
	
	/** 
	 * Add the pair <code>(orig, copy)</code> to the internal map, where <code>orig</code> is the original 
	 * copyable object and <code>copy</code> is the copy.
	 * 
	 * @param orig a copyable object.
	 * @param copy the copy of the object <code>orig</code>.
	 */
	public void setCopy(IloCopyable orig, IloCopyable copy) { 
	    _map.put(orig,copy);
	}

	/**
	 * Access the internal map used by the copy manager. Each pair
	 * in the map associates an original object to a copy.
	 * @return the internal map of the copy manager.
	 */
	public HashMap getMap() { return _map; }

	/**
	 * Access the copy mode.
	 * @return <code>true</code> if objects without free terms are not copied.
	 */
	public boolean getCopyMode() { 
		return _copyMode; 
	}

	/** 
	 * Tells whether <code>ext</code> raises the given check while
	 * inspecting its terms.
	 */
	boolean check(IloCopyable ext, Check check) {
		try {
			ext.needCopy(check);
		} catch(Check e) {
			return true;
		}
		return false;
	}

	private Check _existGroundTerm = null;
	private Check _existFreeTerm = null;

	/**
	 * Find out whether an object has any ground terms.
	 *
	 * @param ext a copyable object.
	 * @return true if <code>ext</code> has a ground term, or <code>false</code>
	 * otherwise.
	 */
	public boolean hasGroundTerm(IloCopyable ext) {
		return check(ext, _existGroundTerm);
	}

	/**
	 * Find out whether an object has any free terms.
	 *
	 * @param ext a copyable object.
	 * @return true if <code>ext</code> has a free term, or <code>false</code>
	 * otherwise.
	 */
	public boolean hasFreeTerm(IloCopyable ext) {
		return check(ext, _existFreeTerm);
	}
	
	/**
	 * Access the copy of the corresponding original object <code>ext</code>.
	 * If a copy exists in the internal map, this method returns it.
	 * Otherwise, the standard behavior of this method is to make an
	 * immediate copy of the object, which is then added to the map and
	 * returned. If the copy mode is <code>true</code>,
	 * the behavior is different: if <code>ext</code> does not contain
	 * free terms, then <code>ext</code> itself is used as the copy.
	 * Otherwise, the copy is created and returned.
	 * 
	 * @param ext a copyable object.
	 * @return A copy of the corresponding original object.
	 * @exception IloException
	 */
	public IloCopyable getCopy(IloCopyable ext) throws IloException {
	    // containsKey is used instead of a null test, so an entry stored with a null copy is
	    // returned as null.
	    if (_map.containsKey(ext)) {
				return (IloCopyable) _map.get(ext);
			}
	    IloCopyable result=null;
	    // In copy mode an object with no free term maps to itself, so callers share the original.
	    if (_copyMode) {
	    	if (hasFreeTerm(ext)) {
	    		result = ext.makeCopy(this);
	    	} else {
	    		result = ext;
	    	}
	    } else {
	    	result = ext.makeCopy(this);
	    }
		// The pair is stored only after makeCopy returns, so a nested getCopy on ext during its
		// own copy finds no entry yet.
		setCopy(ext,result);
		return result;
	}

	private IloModeler  _modeler;
	private HashMap _map;
	private boolean _copyMode;
}
