/*
 * Loads the native CPLEX shared library when the class initializes; a failed load only prints the
 * error and path hints to standard output, without rethrowing.
 */
package ilog.cplex;

class CplexInitializer {
    static {
	try {
	    System.loadLibrary("cplex100");
	} catch (UnsatisfiedLinkError err) {
	    System.out.println(err.toString());
	    System.out.println("java.library.path must point to the directory containing the CPLEX shared library");
	    System.out.println("try invoking java with java -Djava.library.path=...");
	}
    }
}
