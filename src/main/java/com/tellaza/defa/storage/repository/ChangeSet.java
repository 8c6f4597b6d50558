/*
 * Pairs a list of model objects with the Change kind that BaseRepository derived for them.
 */
package com.tellaza.defa.storage.repository;

import java.util.List;

public class ChangeSet<T> {
	public List<T> set;
	public Change change;

	public ChangeSet(List<T> set, Change change) {
		this.set = set;
		this.change = change;
	}
}
