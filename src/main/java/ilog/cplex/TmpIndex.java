/*
 * Temporarily replaces the index of a variable or range with this one, saving the previous index
 * in _orig; uninstall puts it back. Calls must pair, because a second install overwrites the saved
 * index.
 */
package ilog.cplex;

class TmpIndex extends CplexIndex {
    CplexIndex _orig;

    TmpIndex(int pos) {
	super(pos);
	_orig = null;
    }

    void install(CpxNumVar var) {
	_orig = var._varIndex;
	var._varIndex = this;
    }

    void uninstall(CpxNumVar var) {
	var._varIndex = _orig;
	_orig = null;
    }

    void install(CpxRange rng) {
	_orig = rng.getIndex();
	rng.overwriteIndex(this);
    }

    void uninstall(CpxRange rng) {
	rng.overwriteIndex(_orig);
	_orig = null;
    }
}
