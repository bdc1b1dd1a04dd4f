package ilog.cplex;

import ilog.concert.IloException;

/**
 * The <code>CpxGoalNodeCallback</code> class is used to implement goal
 * tree search; it is called to determined the next node in the search
 * tree to consider.
 *
 * @see CpxNode
 * @see CplexI
 * @see CpxNodeCallback
 */

public class CpxGoalNodeCallback extends IloCplex.NodeCallback{

    CplexI _cplex;
    public CpxGoalNodeCallback(CplexI cplex){
	_cplex = cplex;
    }

    /**
     * Chooses the next node to process. When default search is on, the callback returns at once
     * and CPLEX's own choice stands.
     */
    protected void main() throws IloException {
	CpxNode selected = null;
	int which = -1;
	if (_cplex.useDefaultSearch()){
	    return;
	}
	// Node 0 is the fallback choice, even when its data is not a CpxNode.
	int maxIdx = getNremainingNodes();
	if (maxIdx > 0){
	    selected = (CpxNode)getNodeData(0);
	    which = 0;
	}

	for (int idx = 0; idx < maxIdx; ++idx){
	    Object ob = getNodeData(idx);
	    if (ob != null && ob instanceof CpxNode){
		CpxNode node = (CpxNode)ob;
		node.setNodeCallback((CpxNodeCallback)cb);
		// Every CpxNode is evaluated with its index before it is compared.
		node.evaluate(idx);

		// A later node takes over the selection when it is not fathomed and subsume(selected) is
		// false.
		if (!node.isFathomed() && !node.subsume(selected)){
		    selected = node;
		    which = idx;
		}
	    }
	} 

	// which stays -1 only when no nodes remain.
	if (which != -1){
	    selectNode(which);
	}
    }
}
