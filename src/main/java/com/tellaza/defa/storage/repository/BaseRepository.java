/*
 * Generic Realm data access for one model class: queries on a single string field, asynchronous
 * saves and deletes, unmanaged copies, JSON output, and conversion of Realm collection change
 * events into ChangeSet values. All methods share one Realm field, which open and close can
 * replace, and every method that uses it needs it open.
 */
package com.tellaza.defa.storage.repository;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.rx.CollectionChange;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRepository<T extends RealmObject> implements Repository<T> {
	public Realm realm;
	public Class<T> model;
	public Gson gson;

	public BaseRepository(Realm realm, Class<T> clazz, Gson gson) {
		this.realm = realm;
		this.model = clazz;
		this.gson = gson;
	}

	public void open() {
		// Replaces the instance given to the constructor with the default Realm for the calling
		// thread.
		realm = Realm.getDefaultInstance();
	}

	public void close() {
		realm.close();
		// The field is left null, so any later query or transaction needs open to be called first.
		realm = null;
	}

	public Realm getRealm(){
		return realm;
	}

	public void executeTransactionAsync(Realm.Transaction t) {
		realm.executeTransactionAsync(t);
	}

	public void executeTransaction(Realm.Transaction t) {
		realm.executeTransaction(t);
	}

	public RealmQuery<T> where() {
		return realm.where(model);
	}

	public T copyFromRealm(T realmObject) {
		return realm.copyFromRealm(realmObject);
	}

	public List<T> fetchAll(String field, String value) {
		// Returns Realm's live results as a List; they stay tied to this Realm rather than being
		// copies.
		return where().equalTo(field, value).findAll();
	}

	public T query(String field, String value) {
		return where().equalTo(field, value).findFirst();
	}

	public void save(T obj) {
		// insertOrUpdate replaces an object with the same primary key instead of failing. The
		// method returns before the background write has finished.
		executeTransactionAsync(r -> r.insertOrUpdate(obj));
	}

	public void delete(String field, String value) {
		executeTransactionAsync(r -> {
			// Only the first match is removed, while deleteAll removes every match.
			T candidate = r.where(model).equalTo(field, value).findFirst();
			if (candidate != null) {
				candidate.deleteFromRealm();
			}
		});
	}

	public void deleteAll(String field, String value) {
		executeTransactionAsync(r -> {
			RealmResults<T> list = r.where(model).equalTo(field,value).findAll();
			if (list != null) {
				list.deleteAllFromRealm();
			}
		});
	}

	public ChangeSet<T> readChange(CollectionChange<RealmResults<T>> rController) {
		// Cases are checked in the order insertions, changes, deletions. A change event with both
		// insertions and modifications is reported as inserted and holds only the inserted
		// objects.
		if (rController.getChangeset() == null) {
			return new ChangeSet<>(rController.getCollection(), Change.unchanged);
		}
		// Change.inserted
		if (rController.getChangeset().getInsertions().length > 0) {
			List<T> list = new ArrayList<>();
			for (int index : rController.getChangeset().getInsertions()) {
				// Insertion indices point into the current collection, so for insertions [0, 3]
				// the list holds elements 0 and 3.
				list.add(rController.getCollection().get(index));
			}
			return new ChangeSet<>(list, Change.inserted);
		}
		// Change.updated
		if (rController.getChangeset().getChanges().length > 0) {
			List<T> list = new ArrayList<>();
			for (int index : rController.getChangeset().getChanges()) {
				list.add(rController.getCollection().get(index));
			}
			return new ChangeSet<>(list, Change.updated);
		}
		// Change.deleted
		if (rController.getChangeset().getDeletions().length > 0) {
			// Deleted objects are no longer in the collection, so the whole remaining collection
			// is returned.
			return new ChangeSet<>(rController.getCollection(), Change.deleted);
		}
		return new ChangeSet<>(rController.getCollection(), Change.unchanged);
	}

	/**
	 * Follows the same rules as readChange, but for a RealmList instead of query results.
	 */
	public ChangeSet<T> readRealmListChange(CollectionChange<RealmList<T>> rController) {
		if (rController.getChangeset() == null) {
			return new ChangeSet<>(rController.getCollection(), Change.unchanged);
		}
		// Change.inserted
		if (rController.getChangeset().getInsertions().length > 0) {
			List<T> list = new ArrayList<>();
			for (int index : rController.getChangeset().getInsertions()) {
				list.add(rController.getCollection().get(index));
			}
			return new ChangeSet<>(list, Change.inserted);
		}
		// Change.updated
		if (rController.getChangeset().getChanges().length > 0) {
			List<T> list = new ArrayList<>();
			for (int index : rController.getChangeset().getChanges()) {
				list.add(rController.getCollection().get(index));
			}
			return new ChangeSet<>(list, Change.updated);
		}
		// Change.deleted
		if (rController.getChangeset().getDeletions().length > 0) {
			return new ChangeSet<>(rController.getCollection(), Change.deleted);
		}
		return new ChangeSet<>(rController.getCollection(), Change.unchanged);
	}

	public List<T> copyFromRealm(RealmResults<T> rr) {
		// Returns detached copies that stay readable after the Realm is closed.
		return realm.copyFromRealm(rr);
	}

	public String toJson(T obj) {
		// Serializes with the model class as the declared type.
		return gson.toJson(obj, model);
	}
}
