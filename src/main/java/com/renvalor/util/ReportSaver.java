package com.renvalor.util;

import com.renvalor.diamondgc.dao.GCReportDAO;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.ReportType;
import com.renvalor.diamondgc.reporter.HTMLBuilders;
import com.renvalor.entity.User;
import com.renvalor.fastthread.entity.AnalysisResult;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records of the reports made from uploads: one JSON file per record in local storage, in the
 * folder gc-reports (GC logs, as GCReportDAO reads them) or ft-reports (thread dumps) under the data
 * root. A report made again from a stored file (not new) is already recorded. Failures are logged.
 */
public class ReportSaver {
	private static final Logger s_logger = LogManager.getLogger(ReportSaver.class);

	public static final String FT_FOLDER = "ft-reports";

	public static void save(User user, HTMLBuilders hbs, GCAnalysisResult result, String filePath, String fileName, ReportType reportType,
			boolean isNewReport, String tags) {
		Map<String, Object> record = record(user, filePath, fileName, reportType, false, tags);
		record.put("problems", hbs.gcProblems.size());
		write(GCReportDAO.FOLDER, record, isNewReport);
	}

	public static void saveError(User user, String filePath, String fileName, ReportType reportType, boolean isNewReport, String tags) {
		write(GCReportDAO.FOLDER, record(user, filePath, fileName, reportType, true, tags), isNewReport);
	}

	public static void saveFTWEBReports(HttpServletRequest request, User user, List<AnalysisResult> results, String filePath, String fileName,
			boolean isNewReport) {
		Map<String, Object> record = record(user, filePath, fileName, ReportType.WEB, false, null);
		record.put("dumps", results.size());
		write(FT_FOLDER, record, isNewReport);
	}

	public static void saveFTError(User user, String filePath, String fileName, ReportType reportType, boolean isNewReport, String tags) {
		write(FT_FOLDER, record(user, filePath, fileName, reportType, true, tags), isNewReport);
	}

	private static Map<String, Object> record(User user, String filePath, String fileName, ReportType reportType, boolean isError,
			String tags) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("filePath", filePath);
		record.put("fileName", fileName);
		record.put("userId", user != null ? user.getUserId() : null);
		record.put("reportType", reportType.name());
		record.put("error", isError);
		record.put("tags", tags);
		record.put("created", System.currentTimeMillis());
		return record;
	}

	/**
	 * The record's id is one more than the folder's highest.
	 */
	private static synchronized void write(String folderName, Map<String, Object> record, boolean isNewReport) {
		if (!isNewReport) {
			return;
		}
		try {
			File folder = new File(FileUtil.dataRoot(), folderName);
			Files.createDirectories(folder.toPath());
			int id = 0;
			for (String name : folder.list((dir, name) -> name.endsWith(".json"))) {
				id = Math.max(id, Integer.parseInt(name.substring(0, name.length() - ".json".length())));
			}
			id++;
			record.put("id", id);
			Files.write(new File(folder, id + ".json").toPath(), new Gson().toJson(record).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			s_logger.error("Failed to save the report record: " + ExceptionUtil.getDetails(e));
		}
	}
}
