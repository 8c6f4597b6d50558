// Stand-in for io.realm.Sort: sort direction for query results.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
