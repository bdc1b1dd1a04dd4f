/*
 * Decides whether a candidate incumbent is kept when goals drive the search. It finds the node's
 * CpxNode the same way as branching does and returns without action when there is none. It rejects
 * the candidate when the node is fathomed. Otherwise it expands the goals of the object returned
 * by duplicate(), checking each result against the candidate with tolerance _eps. The candidate is
 * rejected unless some branch completes its goals or yields a feasible child with no goals left.
 */
package ilog.cplex;

import ilog.concert.IloException;

import java.util.ArrayList;

/**
 * The <code>CpxGoalIncumbentCallback</code> class is used to examine
 * candidate integer feasible solutions obtained during the cplex
 * search and possibly reject them.
 *
 * @see CpxIncumbentCallback
 */
public class CpxGoalIncumbentCallback extends IloCplex.IncumbentCallback{

    CplexI _cplex;
    double _eps;

    public CpxGoalIncumbentCallback(CplexI cplex,double tol){
	_cplex = cplex;
	_eps = tol;
    }

    protected void main() throws IloException {
	IloCplex.NodeId nodeId = getNodeId();
	CpxNode parent = null;
	
	if (nodeId._id == 0){
	    parent = (CpxNode)_cplex.getRootNode(); // root
	    if (parent == null)
		return;
	}
	else{
	    Object ob = getNodeData();
	    if (ob != null && ob instanceof CpxNode)
		parent = (CpxNode)ob;
	    else
		return;
	}
	
	if (parent.isFathomed()){	// dropped by its evaluator
	    reject();
	    return;
	}

	if (parent != null && parent.hasGoals()){
	    CpxNode root = parent.duplicate();
	    boolean isFeasible = false;
	    ArrayList children = new ArrayList();
	    children.add(root);
	    
	    // Nodes are taken from the front and feasible children appended at the back, so they are
	    // processed first in, first out. The loop ends when the list empties or a feasible end
	    // state is found.
	    while (children.size() != 0){
		
		CpxNode cpxNode = (CpxNode)children.get(0);

		cpxNode.setIncumbentCallback((CpxIncumbentCallback)cb);
		cpxNode.prepareToBranch();
		cpxNode.solve();
		children.remove(0);

		// A node that fails or is infeasible within _eps is dropped without looking at its
		// children.
		if (!cpxNode.isFail() && cpxNode.checkFeasibility(_eps)){
		
		    // No new nodes after solving means the goals finished with the candidate still
		    // feasible.
		    if (cpxNode.getNNewNodes() == 0){
			isFeasible = true;
			break;
		    }else{
			for(int i=0; i < cpxNode.getNNewNodes();++i){
			    CpxNode child = cpxNode.getNewNodes()[i];
			    child.setIncumbentCallback((CpxIncumbentCallback)cb);
			    boolean childIsFeas = !child.isFail() && child.checkFeasibility(_eps);
			    if (childIsFeas && !child.hasGoals()){
				isFeasible = true;
				break;
			    }
			    else if (childIsFeas){
					children.add(child);
			    }
			}
			if (isFeasible)
			    break;
		    }
		}
	    }
	
	    if (!isFeasible){
		reject();
	    }
	}
    }
}
