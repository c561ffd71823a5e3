package com.renvalor.heaphero.ui;

import com.eat.model.heapproblem.HeapProblem;
import com.google.gson.Gson;
import com.renvalor.heaphero.entity.ErrorData;
import com.renvalor.heaphero.entity.ErrorHandler;
import com.renvalor.heaphero.entity.superpower.SuperPowerResponse;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Reads what a heap dump's analysis stored in its incident's hd/ folder (hdRootPath, ending with a
 * separator). The layout:
 * <pre>
 * hd/hd-metadata.json               the dump's metadata, one JSON object: hdFileName, eatParsed,
 *                                   superPowerParsed, indexFileCount, onlyTroubleshootingReport,
 *                                   onlyPerformanceReport (EATStorageAsyncParserProcessor writes it)
 * hd/hd-analysis-in-progress.txt    present while the analysis runs
 * hd/eat/hd-eat-problems.json       the troubleshooting report's problems: a HeapProblem as JSON
 *                                   on the first line, {"leakProblems":[{"description":"..."}]}
 * hd/eat/hd-eat-error.txt           the troubleshooting analysis failed: the ErrorHandler code on
 *                                   the first line
 * hd/eat/                           the outside engine's index files (index.zip in remote storage)
 * hd/superpower/hd.json             the performance report: a SuperPowerResponse as JSON on the
 *                                   first line (the file is named YCrashDataType.HEAP_DUMP's)
 * hd/superpower/hd-superpower-error.txt  the performance analysis failed: the ErrorHandler code
 * </pre>
 * Missing files give null (false, 0 for the metadata's values).
 */
public class HDGetReportDataServlet {
	private static final Logger s_logger = LogManager.getLogger(HDGetReportDataServlet.class);

	public static final String HD_METADATA = "hd-metadata.json";
	public static final String EAT_DIR = "eat";
	public static final String EAT_PROBLEMS = "hd-eat-problems.json";
	public static final String EAT_ERROR = "hd-eat-error.txt";
	public static final String SUPERPOWER_DIR = "superpower";
	public static final String SUPERPOWER_ERROR = "hd-superpower-error.txt";

	public HeapProblem readEATProblems(HttpServletRequest request, String hdRootPath) {
		StoreMan storeMan = StoreMan.getInstance(request);
		String line = firstLine(storeMan, hdRootPath + EAT_DIR + storeMan.separator() + EAT_PROBLEMS);
		return line == null ? null : new Gson().fromJson(line, HeapProblem.class);
	}

	public JSONObject getHDMetaDataFromStorage(String hdRootPath, HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String path = hdRootPath + HD_METADATA;
			return storeMan.doesFileExist(path) ? new JSONObject(String.join("", storeMan.read(path))) : null;
		} catch (Exception e) {
			s_logger.error("Failed to read the heap dump's metadata: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}

	public static boolean hasOnlyTrubleshootingReport(JSONObject hdMetaData) {
		return hdMetaData != null && hdMetaData.optBoolean("onlyTroubleshootingReport");
	}

	public static boolean hasOnlyPerformanceReport(JSONObject hdMetaData) {
		return hdMetaData != null && hdMetaData.optBoolean("onlyPerformanceReport");
	}

	/**
	 * Whether the dump was uploaded packed: its name ends with .zip.
	 */
	public boolean isCompressedFile(JSONObject hdMetaData) {
		String fileName = getDisplayHDFileName(hdMetaData);
		return fileName != null && fileName.toLowerCase().endsWith(".zip");
	}

	public String getDisplayHDFileName(JSONObject hdMetaData) {
		return hdMetaData != null ? hdMetaData.optString("hdFileName", null) : null;
	}

	public int getIndexFileCount(JSONObject hdMetaData) {
		return hdMetaData.optInt("indexFileCount", 0);
	}

	public static ErrorData getEATErrorData(String hdRootPath, HttpServletRequest request) {
		StoreMan storeMan = StoreMan.getInstance(request);
		return readErrorData(storeMan, hdRootPath + EAT_DIR + storeMan.separator() + EAT_ERROR);
	}

	public static ErrorData getSuperPowerErrorData(String hdRootPath, HttpServletRequest request) {
		StoreMan storeMan = StoreMan.getInstance(request);
		return readErrorData(storeMan, hdRootPath + SUPERPOWER_DIR + storeMan.separator() + SUPERPOWER_ERROR);
	}

	public SuperPowerResponse buildSuperPowerResponse(String hdRootPath, HttpServletRequest request) {
		StoreMan storeMan = StoreMan.getInstance(request);
		String line = firstLine(storeMan, hdRootPath + SUPERPOWER_DIR + storeMan.separator() + YCrashDataType.HEAP_DUMP.fileName());
		return line == null ? null : new Gson().fromJson(line, SuperPowerResponse.class);
	}

	/**
	 * The error of the code stored in the file; GENERIC_PARSING_ERROR for a code that is no
	 * ErrorHandler's.
	 */
	private static ErrorData readErrorData(StoreMan storeMan, String path) {
		String line = firstLine(storeMan, path);
		if (line == null) {
			return null;
		}
		ErrorHandler error = ErrorHandler.getErrorByCode(Integer.parseInt(line.trim()));
		return new ErrorData(error != null ? error : ErrorHandler.GENERIC_PARSING_ERROR);
	}

	private static String firstLine(StoreMan storeMan, String path) {
		if (!storeMan.doesFileExist(path)) {
			return null;
		}
		List<String> lines = storeMan.read(path);
		return lines.isEmpty() ? null : lines.get(0);
	}
}
