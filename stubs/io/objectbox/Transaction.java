// Stand-in for ObjectBox's Transaction (io.objectbox:objectbox-java): the store transaction a cursor works in.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README). The store
// runs its write transactions one at a time (BoxStore.callInTx); this names the store they belong to.
package io.objectbox;

public class Transaction {
    private final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }

    public BoxStore getStore() {
        return store;
    }
}
