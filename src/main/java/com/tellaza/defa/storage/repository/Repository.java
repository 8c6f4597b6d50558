/*
 * Marker interface with no members, which BaseRepository implements for its model type.
 */
package com.tellaza.defa.storage.repository;

public interface Repository<T> {
}
