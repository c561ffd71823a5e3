package com.renvalor.ycrash.api;

import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.orchestrator.CalendarIncidentBuilder;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What follows a heap dump's analysis: its answer is stored as an incident.
 */
public class HeapReceiverAsynchPostProcessor {
	private final HttpServletResponse response;

	/**
	 * The receiver and the dump's stored path are those of a posted dump; a web upload has neither.
	 */
	public HeapReceiverAsynchPostProcessor(YCReceiverServletHeap receiver, HttpServletRequest request, HttpServletResponse response,
			String filePath, HDMetaData metaData) {
		this.response = response;
	}

	/**
	 * Stores the heap dump's API answer (json) on the first line of the HEAP_DUMP file of the
	 * request's incident, which CalendarIncidentBuilder.create names (with its metadata), and
	 * counts it. Does nothing when no incident was made.
	 */
	public void writeHDAPIResponseToStorage(HttpServletRequest request, HDMetaData metaData, String json) {
		StringBuilder storageDir = CalendarIncidentBuilder.create(request, response, metaData.displayName() + "," + CalendarIncidentBuilder.WEB_UPLOAD);
		if (storageDir == null) {
			return;
		}
		HttpServletRequest childRequest = (HttpServletRequest) request.getAttribute(CalendarIncidentBuilder.CHILD_REQUEST);
		StoreMan storeMan = StoreMan.getInstance(childRequest);
		storeMan.create(YCReceiverServlet.computeCrashRecordFilePath(storageDir, YCrashDataType.HEAP_DUMP, storeMan.separator(), childRequest),
				Arrays.asList(json));
		new YCReceiverServlet().writeAnalysisCount(childRequest, false, "HD");
		YCReceiverServlet.insertYcReportData(childRequest);
	}
}
