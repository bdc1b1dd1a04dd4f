/*
 * Drives goal-based branching at each node CPLEX is about to branch on. It finds the node's
 * CpxNode: the root node from CplexI when the node id is 0, otherwise the node data. It then runs
 * the node's goals and turns each child that does not fail into a CPLEX branch carrying its cuts.
 * The node is pruned when it is fathomed, when checkLimits returns false, or when solving fails.
 * Global cuts from the node, before and after solving, and from each child are collected and
 * passed to CplexI with the calling thread number.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

import java.util.ArrayList;

/**
 * The <code>CpxGoalBranchCallback</code> class is used to implement goal
 * tree search; it is called whenever a node is selected for branching. 
 *
 * @see CpxNode
 * @see CpxBranchCallback
 */
public class CpxGoalBranchCallback extends IloCplex.BranchCallback{

    CplexI _cplex;

    public CpxGoalBranchCallback(CplexI cplex){
	_cplex = cplex;
    }


    protected void main() throws IloException {
	IloCplex.NodeId nodeId = getNodeId();
	CpxNode node = null;
	if (nodeId._id == 0){
	    node = (CpxNode)_cplex.getRootNode(); // root
	   if (node == null)
	    return;
	}
	else{
	    Object ob = getNodeData();
	    if (ob != null && ob instanceof CpxNode)
		node = (CpxNode)ob;
	    else
		return;
	}
       
	// The node must be bound to this callback and node id before prepareToBranch and solve run on
	// it.
	node.setBranchCallback((CpxBranchCallback)cb, nodeId._id);

	ArrayList cuts = new ArrayList();
	cuts.addAll(node.getGlobalCuts());

	if (!node.isFathomed() && node.checkLimits()){
	   
	    node.prepareToBranch();
	    node.solve();
	    cuts.addAll(node.getGlobalCuts());

	    if (!node.isFail()){

		int nbFail = 0;
		
		if (node.getNNewNodes() > 0){
		    double nodeObjValue = 0;
		    synchronized(this){
			nodeObjValue = getObjValue();
		    }
		    for(int i=0;i < node.getNNewNodes();++i){
			CpxNode child = node.getNewNodes()[i];
			cuts.addAll(child.getGlobalCuts());

			if (!child.isFail()){
	     
			    // The child's cut list receives the parent's cuts before it is turned into the
			    // IloRange array for makeBranch.
			    child.getCuts().addAll(node.getCuts());
			    IloRange [] rgRange = new IloRange[child.getCuts().size()];
			    rgRange = (IloRange[])child.getCuts().toArray(rgRange);
	     
			    // An estimate of 1e20 is treated as no estimate. In that case the branch gets the
			    // parent's objective value, which is read while holding a lock on this callback.
			    if (child.getEstimate() != 1e20)
				child._nId = makeBranch(rgRange, child.getEstimate(), child);
			    else
				child._nId = makeBranch(rgRange, nodeObjValue,child);
	     
			}else{
			    nbFail++;
			}
		    }
	 
		    node.delNewNodes();
		}

		if (nbFail != 0 && nbFail == node.getNNewNodes()){
		    prune();
		}
	    }
	    else{
		prune();
	    }

	}else{
	    prune();
	}

	// Nothing is sent when no node or child produced a global cut.
	if (cuts.size() != 0){
	    int jThread = getMyThreadNum();
	    _cplex.addGlobalCuts(cuts,jThread);
	}
    }
}
