package com.renvalor.fastthread.dao;

import com.google.gson.Gson;
import com.renvalor.entity.Org;
import com.renvalor.fastthread.entity.FTReport;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.UniversalObject;
import com.renvalor.ycrash.storage.StoreMan;

/**
 * The records of thread dump reports: the default org's "entity/ftreport.txt" in local storage,
 * one record a line as the local-storage DAOs write them, its id the path of the stored dump
 * file(s) and its first value the uploaded file's name.
 */
public class FTReportDAO {

	public static final String FILE_NAME = "ftreport.txt";

	/**
	 * The record of the report made from the file(s) at the path; null when there is none.
	 */
	public FTReport selectReportById(String filePath) {
		StoreMan storeMan = new StoreMan(new Org(StoreMan.DEFAULT_OU));
		String path = storeMan.rootDir() + storeMan.separator() + StoreMan.DEFAULT_OU + storeMan.separator() + "entity" + storeMan.separator() + FILE_NAME;
		if (!storeMan.doesFileExist(path)) {
			return null;
		}
		for (String line : storeMan.read(path)) {
			if (StringUtil.isValid(line)) {
				UniversalObject record = new Gson().fromJson(line, UniversalObject.class);
				if (filePath.equals(record.getId())) {
					return new FTReport(record.getId(), record.getListValues().isEmpty() ? null : record.getListValue(0));
				}
			}
		}
		return null;
	}
}
