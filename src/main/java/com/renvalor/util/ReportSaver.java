package com.renvalor.util;

import com.renvalor.diamondgc.dao.GCReportDAO;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.ReportType;
import com.renvalor.diamondgc.reporter.HTMLBuilders;
import com.renvalor.entity.Org;
import com.renvalor.entity.User;
import com.renvalor.fastthread.dao.FTReportDAO;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.ycrash.entity.UniversalObject;
import com.renvalor.ycrash.storage.StoreMan;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records of the reports made from uploads, in local storage as their readers read them: GC logs as
 * one JSON file per record in the folder gc-reports under the data root (GCReportDAO), thread dumps
 * as lines of the default org's entity/ftreport.txt (FTReportDAO). A report made again from a stored
 * file (not new) is already recorded. Failures are logged.
 */
public class ReportSaver {
	private static final Logger s_logger = LogManager.getLogger(ReportSaver.class);

	public static void save(User user, HTMLBuilders hbs, GCAnalysisResult result, String filePath, String fileName, ReportType reportType,
			boolean isNewReport, String tags) {
		writeGC(user, filePath, fileName, reportType, false, tags, isNewReport);
	}

	public static void saveError(User user, String filePath, String fileName, ReportType reportType, boolean isNewReport, String tags) {
		writeGC(user, filePath, fileName, reportType, true, tags, isNewReport);
	}

	public static void saveFTWEBReports(HttpServletRequest request, User user, List<AnalysisResult> results, String filePath, String fileName,
			boolean isNewReport) {
		writeFT(user, filePath, fileName, ReportType.WEB, false, isNewReport);
	}

	public static void saveFTError(User user, String filePath, String fileName, ReportType reportType, boolean isNewReport, String tags) {
		writeFT(user, filePath, fileName, reportType, true, isNewReport);
	}

	/**
	 * The record holds the GC log's path, the uploaded name, the user, the report type, whether
	 * the report failed and the tags; its id is one more than the folder's highest.
	 */
	private static synchronized void writeGC(User user, String filePath, String fileName, ReportType reportType, boolean isError,
			String tags, boolean isNewReport) {
		if (!isNewReport) {
			return;
		}
		try {
			File folder = new File(FileUtil.dataRoot(), GCReportDAO.FOLDER);
			Files.createDirectories(folder.toPath());
			int id = 0;
			for (String name : folder.list((dir, name) -> name.endsWith(".json"))) {
				id = Math.max(id, Integer.parseInt(name.substring(0, name.length() - ".json".length())));
			}
			id++;
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("id", id);
			record.put("filePath", filePath);
			record.put("fileName", fileName);
			record.put("userId", user != null ? user.getUserId() : null);
			record.put("reportType", reportType.name());
			record.put("error", isError);
			record.put("tags", tags);
			Files.write(new File(folder, id + ".json").toPath(), new Gson().toJson(record).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			s_logger.error("Failed to save the report record: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * The record's id is the dump file(s) path, its values the uploaded name, the user, the report
	 * type and whether the report failed.
	 */
	private static synchronized void writeFT(User user, String filePath, String fileName, ReportType reportType, boolean isError,
			boolean isNewReport) {
		if (!isNewReport) {
			return;
		}
		try {
			UniversalObject record = new UniversalObject();
			record.setId(filePath);
			record.addListValue(0, fileName);
			record.addListValue(1, user != null ? user.getUserId() : null);
			record.addListValue(2, reportType.name());
			record.addListValue(3, String.valueOf(isError));
			StoreMan storeMan = new StoreMan(new Org(StoreMan.DEFAULT_OU));
			String path = String.join(storeMan.separator(), storeMan.rootDir(), StoreMan.DEFAULT_OU, "entity", FTReportDAO.FILE_NAME);
			storeMan.createOrAppend(path, Arrays.asList(new Gson().toJson(record)));
		} catch (Exception e) {
			s_logger.error("Failed to save the report record: " + ExceptionUtil.getDetails(e));
		}
	}
}
