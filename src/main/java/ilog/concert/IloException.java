package ilog.concert;

/**
 * The root class for checked exceptions in Concert Technology.
 * 
 */
public class IloException extends Exception {
	
	/**
	 * Creates a new <code>IloException</code> with the specified detail message.
	 * 
	 * @param message the detail message.
	 */
	public IloException(String message) {
		super(message);	
	}
	
	/**
	 * Creates a new <code>IloException</code> without detail message.
	 * 
	 */
	public IloException() {
		// With no detail message, getMessage returns null.
		super();
	}

}
