/*
 * Kinds of collection change that BaseRepository reports in a ChangeSet.
 */
package com.tellaza.defa.storage.repository;

public enum  Change {
	inserted, updated, deleted, unchanged
}
