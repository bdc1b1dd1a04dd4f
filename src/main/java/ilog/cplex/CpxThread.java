/*
 * Runs the native callThread routine on nthreads threads that share one callData handle. fork
 * starts threads 1..nthreads-1, runs share 0 on the calling thread, then joins the others. If the
 * join is interrupted, each started thread is interrupted instead. lock, unlock, begin and end do
 * nothing.
 */
package ilog.cplex;

class CpxThread extends Thread {
    int    _me;
    long   _callData;

    CpxThread(int me,long callData) {
	_me       = me;
	_callData = callData;
    }

    @Override
	public void run() {callThread(_me,_callData);} 

    public static native int init(long callData);

    public static native void callThread(int me,long callData);


    static final void fork(int nthreads,long callData) {
	CpxThread[] newThreads = new CpxThread[nthreads];
	// Slot 0 is left null because the calling thread does that share itself.
	for(int i=1;i<nthreads;i++) {
	    newThreads[i] = new CpxThread(i,callData);
	    newThreads[i].start();
	}
	callThread(0,callData);
	try {
	    for(int i=1;i<nthreads;i++)
                newThreads[i].join();
	} catch (InterruptedException e) {
	    for(int i=1;i<nthreads;i++)
                newThreads[i].interrupt();
	}

    }

    static final void lock() {}

    static final void unlock() {}

    static final void begin() {}

    static final void end() {}
}
