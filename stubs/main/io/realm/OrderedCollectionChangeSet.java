// Stand-in for io.realm.OrderedCollectionChangeSet: indexes deleted (old positions), inserted and changed
// (new positions) between two snapshots of a collection.
package io.realm;

public class OrderedCollectionChangeSet {
    private final int[] deletions, insertions, changes;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    public int[] getDeletions() {
        return deletions;
    }

    public int[] getInsertions() {
        return insertions;
    }

    public int[] getChanges() {
        return changes;
    }
}
