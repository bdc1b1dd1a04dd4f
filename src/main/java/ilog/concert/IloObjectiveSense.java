package ilog.concert;

import java.io.Serializable;

/**
 * A type of objective: Minimize or Maximize.
 *
 **/
public abstract class IloObjectiveSense implements Serializable {
    /**
     * Minimize and Maximize below are the only instances, as both subclasses are private.
     */
    private static class _Minimize extends IloObjectiveSense implements Serializable {
	public String toString() { return "Minimize"; }
	public int getValue() { return 1; }
    }
    private static class _Maximize extends IloObjectiveSense implements Serializable {
	public String toString() { return "Maximize"; }
	public int getValue() { return -1; }
    }

    /** This static variable represents the minimize objective. **/
    public static final IloObjectiveSense Minimize = new _Minimize();
    /** This static variable represents the maximize objective. **/
    public static final IloObjectiveSense Maximize = new _Maximize();

    /**
     * Sign of the sense: 1 for Minimize, -1 for Maximize.
     */
    public abstract int getValue();

}
