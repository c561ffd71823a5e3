package com.renvalor.heaphero.parser;

import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.orchestrator.CalendarIncidentBuilder;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Stores a heap dump's data in the hd/ folder of the request's incident. The outside analysis
 * engine's index files are not made by this program's heap analysis, so there are none to store.
 */
public class EATStorageAsyncParserProcessor implements Runnable {
	public static final String HD_METADATA = "hd-metadata.json";
	public static final String IN_PROGRESS = "hd-analysis-in-progress.txt";

	private final HDMetaData metaData;
	private final HttpServletRequest request;

	public EATStorageAsyncParserProcessor(HDMetaData metaData, HttpServletRequest request) {
		this.metaData = metaData;
		this.request = request;
	}

	/**
	 * The incident's metadata and notes, the dump's metadata and the index files, all before it
	 * returns; then the in-progress file is removed.
	 */
	public void storeSynchronously(boolean isEATParsed, boolean isSuperPowerParsed, int problemsCount, StoreMan storeMan) {
		CalendarIncidentBuilder.uploadMetaDataNotes(request, metaData, problemsCount, storeMan);
		uploadHDMetaData(storeMan, isEATParsed, isSuperPowerParsed, isEATParsed ? getIndexFileCount() : 0);
		storeMan.delete(getHDAnalysisProgessFilePath(metaData, storeMan));
		if (isEATParsed) {
			run();
		}
	}

	public int getIndexFileCount() {
		return 0;
	}

	/**
	 * Writes the dump's metadata (hd/hd-metadata.json): its name, which analyses read it and the
	 * index file count.
	 */
	public void uploadHDMetaData(StoreMan storeMan, boolean isEATParsed, boolean isSuperPowerParsed, int indexFileCount) {
		JSONObject json = new JSONObject();
		json.put("hdFileName", metaData.displayName());
		json.put("eatParsed", isEATParsed);
		json.put("superPowerParsed", isSuperPowerParsed);
		json.put("indexFileCount", indexFileCount);
		json.put("onlyTroubleshootingReport", metaData.isOnlyTroubleshootingReport());
		json.put("onlyPerformanceReport", metaData.isOnlyPerformanceReport());
		storeMan.create(hdDir(storeMan) + HD_METADATA, Arrays.asList(json.toString()));
	}

	public String getHDAnalysisProgessFilePath(HDMetaData metaData, StoreMan storeMan) {
		return hdDir(storeMan) + IN_PROGRESS;
	}

	/**
	 * Stores the index files: none (see the class).
	 */
	@Override
	public void run() {
	}

	private String hdDir(StoreMan storeMan) {
		return storeMan.computeStorageDir(request, Workflow.RCA).append("hd").append(storeMan.separator()).toString();
	}
}
