/*
 * Answers node-callback queries about nodes in the search and records the user's choice for the
 * solver. Each query has two forms, by node number through CPXgetcallbacknodeinfo and by sequence
 * id through CPXgetcallbackseqinfo, with matching pairs passing the same info code. _nodeNum and
 * _userAction are one-element arrays bound before each call; abort and the select methods write
 * into them for the caller to read after the callback returns.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

class CpxNodeCallback extends CpxMIPCallback {
    /**
     * Only element 0 of each array is read or written here.
     */
    int[]    _nodeNum;
    int[]    _userAction;

    final void setNodeNum(int[] i)
    { _nodeNum = i; }
    final void setUserAction(int[] a)
    { _userAction = a; }
    final void setUserAction(int a)
    { _userAction[0] = a; }

    void abort()
    { setUserAction(1); }

    CpxNodeCallback(IloCplex.Callback cb)
    { super(cb); }

    int getCBType()
    { return Node; }

    final double getDoubleNodeInfo(int which, int nodenum) throws IloException {
	// The value arrives in the shared _doubleAux buffer, so it must be read before another query
	// overwrites element 0.
	CALL(Cplex.CPXgetcallbacknodeinfo(getEnv(), getCBdata(), getWherefrom(), nodenum, which, _doubleAux));
	return _doubleAux[0];
    }
    final double getDoubleSeqInfo(int which, int nodenumid) throws IloException {
	CALL(Cplex.CPXgetcallbackseqinfo(getEnv(), getCBdata(), getWherefrom(), nodenumid, which, _doubleAux));
	return _doubleAux[0];
    }

    /**
     * A negative branch index yields null instead of a variable.
     */
    final IloNumVar getBranchVar(int nodenum) throws IloException {
        int index = getBranchIndex(nodenum);
        if (index < 0) return null;
        return getNumVar(index);
    }
    final IloNumVar getBranchVarById(int nodenumid) throws IloException {
        int index = getBranchIndexById(nodenumid);
        if (index < 0) return null;
        return getNumVar(index);
    }

    final int getNodeId(int nodenum) throws IloException {
		return getIntNodeInfo(209, nodenum);
    }

    final double getObjValue(int nodenum) throws IloException
    { return getDoubleNodeInfo(205,  nodenum); }
    final double getEstimatedObjValue(int nodenum) throws IloException
    { return getDoubleNodeInfo(203,  nodenum); }
    final int getDepth(int nodenum) throws IloException {
		return getIntNodeInfo(204, nodenum);
    }
    final double getInfeasibilitySum(int nodenum) throws IloException
    { return getDoubleNodeInfo(201,  nodenum); }
    final int getNinfeasibilities(int nodenum) throws IloException {
		return getIntNodeInfo(202, nodenum);
    }
    /**
     * Stores the node and sets action 2; a later select call before returning overwrites the
     * earlier choice.
     */
    final void selectNode(int nodenum) throws IloException {
        _nodeNum[0] = nodenum;
	_userAction[0] = 2;
    }
    final int getBranchIndex(int nodenum) throws IloException {
		return getIntNodeInfo(207, nodenum);
    }
    final Object getNodeData(int nodenum) throws IloException {
	return getObjectNodeInfo(210, nodenum);
    }

    final int getNodeNumber(int nodenumid) throws IloException {
		return getIntSeqInfo(211, nodenumid);
    }

    final double getObjValueById(int nodenumid) throws IloException 
    { return getDoubleSeqInfo(205,  nodenumid); }
    final double getEstimatedObjValueById(int nodenumid) throws IloException
    { return getDoubleSeqInfo(203,  nodenumid); }
    final int getDepthById(int nodenumid) throws IloException {
		return getIntSeqInfo(204, nodenumid);
    }
    final double getInfeasibilitySumById(int nodenumid) throws IloException
    { return getDoubleSeqInfo(201,  nodenumid); }
    final int getNinfeasibilitiesById(int nodenumid) throws IloException {
		return getIntSeqInfo(202, nodenumid);
    }
    final void selectNodeById(int nodenumid) throws IloException {
        // Converts the sequence id to a node number first, so the stored choice has the same form
        // selectNode writes.
        _nodeNum[0] = getNodeNumber(nodenumid);
	_userAction[0] = 2;
    }
    final int getBranchIndexById(int nodenumid) throws IloException {
		return getIntSeqInfo(207, nodenumid);
    }
    final Object getNodeDataById(int nodenumid) throws IloException {
	return getObjectSeqInfo(210, nodenumid);
    }

}
