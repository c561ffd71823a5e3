package com.renvalor.ycrash.dao;

import com.google.gson.Gson;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.UniversalObject;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Records kept in a file of local storage, one UniversalObject a line as JSON. A subclass names
 * the file and turns its business objects into records and back.
 */
public abstract class LocalStorageDAO<T> {
	private static final Gson GSON = new Gson();

	public abstract String getStoragePath(HttpServletRequest request);

	protected abstract UniversalObject transformToUniversalObject(T object);

	protected abstract List<T> transformToBusinessObjects(List<UniversalObject> records);

	/**
	 * All records as business objects; an empty list when there are none.
	 */
	public List<T> selectAll(HttpServletRequest request) {
		List<T> objects = transformToBusinessObjects(selectAllObjects(request));
		return objects != null ? objects : new ArrayList<>();
	}

	public void insert(T object, HttpServletRequest request) {
		List<UniversalObject> records = selectAllObjects(request);
		records.add(transformToUniversalObject(object));
		deleteAllInsertNewObjects(records, request);
	}

	public List<UniversalObject> selectAllObjects(HttpServletRequest request) {
		StoreMan storeMan = StoreMan.getInstance(request);
		String path = getStoragePath(request);
		List<UniversalObject> records = new ArrayList<>();
		if (storeMan.doesFileExist(path)) {
			for (String line : storeMan.read(path)) {
				if (StringUtil.isValid(line)) {
					records.add(GSON.fromJson(line, UniversalObject.class));
				}
			}
		}
		return records;
	}

	/**
	 * Replaces the stored records with these.
	 */
	public void deleteAllInsertNewObjects(List<UniversalObject> records, HttpServletRequest request) {
		List<String> lines = new ArrayList<>();
		for (UniversalObject record : records) {
			lines.add(GSON.toJson(record));
		}
		StoreMan.getInstance(request).create(getStoragePath(request), lines);
	}
}
