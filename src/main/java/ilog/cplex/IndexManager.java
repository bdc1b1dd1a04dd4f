/*
 * Keeps parallel arrays of CplexIndex objects and their extractables, in which every index
 * object's _index equals its slot. addIndex appends at _num. The deletion methods compact the
 * arrays, renumber the moved index objects and null out the freed tail.
 */
package ilog.cplex;

class IndexManager {

    private CpxExtractable[] _obj;
    private CplexIndex[]     _ind;
    private int              _num = 0;

    IndexManager() {
        // Initial capacity is 1<<7 = 128 entries.
        final int lg2 = 7;           
        _ind = new CplexIndex[1<<lg2];
        _obj = new CpxExtractable[1<<lg2];
    }

    final int getNum() { return _num; }

    /**
     * Appends at slot _num; this method does not set the index object's _index.
     */
    final CplexIndex addIndex(CplexIndex ind, CpxExtractable obj) {
        makeSpace(1);
        _obj[_num]     = obj;
        _ind[_num++]   = ind;
        return ind;
    }

    /**
     * Out-of-range positions yield null rather than an exception.
     */
    final CpxExtractable getObject(int i) {
        if ( i < 0 || i >= _num )
            return null;
        else
            return _obj[i];
    }

    final CpxExtractable getObject(CplexIndex ind) {
        return getObject(ind._index);
    }

    /**
     * Removes the inclusive range from..to. With _num=10, from=2 and to=4, slots 5..9 move to
     * 2..6, _num becomes 7 and slots 7..9 are nulled.
     */
    public final void deleteIndices(int from,int to) {
        int pos2   = to+1;
        int newPos = from;
        for (;pos2<_num;pos2++,newPos++){
            _obj[newPos] = _obj[pos2];
            _ind[newPos] = _ind[pos2];
            _ind[newPos]._index = newPos;
        }
        int oldNum = _num;
        _num       = newPos;
        for (pos2=_num;pos2 < oldNum; pos2++) {
            _obj[pos2] = null;
            _ind[pos2] = null;
        }
    }

    public final void deleteIndices(CplexIndex f, CplexIndex t) {
        deleteIndices(f._index,t._index);
    }

    /**
     * Drops every slot whose flag in `which` is nonzero, so `which` needs at least _num entries;
     * with which={0,1,0}, entry 2 moves to slot 1.
     */
    public void deleteIndices(int[] which) {
        int newNum = 0;
        for (int i=0;i<_num;++i) {
            if ( which[i] == 0 ) {
                _obj[newNum] = _obj[i];
                _ind[newNum] = _ind[i];
                _ind[newNum]._index = newNum;
                newNum++;
            }
        }
        int oldNum = _num;
        _num      = newNum;
        for (int i=newNum;i<oldNum;++i) {
            _obj[i] = null;
            _ind[i] = null;
        }        
    }

    void clear() {
        for(int i=0;i<_num;i++) {
            _obj[i] = null;
            _ind[i] = null;
        }
        _num = 0;
    }

    /**
     * The length doubles from the current one (8 if it is zero) until it is at least length+used;
     * with 128 slots all full and used=1, the arrays grow to 256.
     */
    private void makeSpace(int used) {
        if ( _num + used > _ind.length ) {
            int len = (_ind.length > 0) ?  _ind.length : 8;
            while ( len < _ind.length+used)
                len *= 2;

            CplexIndex[] newInd = new CplexIndex[len];
            System.arraycopy(_ind,0,newInd,0,_num);
            _ind = newInd;

            CpxExtractable[] newObj = new CpxExtractable[len];
            System.arraycopy(_obj,0,newObj,0,_num);
            _obj = newObj;
        }

    }


}
