package com.renvalor.diamondgc.dao;

import com.google.gson.Gson;
import com.renvalor.diamondgc.entity.GCReport;
import com.renvalor.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GC report records: one JSON file per record in the folder gc-reports under the data root.
 */
public class GCReportDAO {

	public static final String FOLDER = "gc-reports";

	/**
	 * The record of the report made from the GC log at the path; null when there is none.
	 */
	public GCReport selectReportById(String filePath) throws IOException {
		File[] files = new File(FileUtil.dataRoot(), FOLDER).listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null) {
			return null;
		}
		for (File file : files) {
			GCReport gcReport = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), GCReport.class);
			if (gcReport != null && filePath.equals(gcReport.getFilePath())) {
				return gcReport;
			}
		}
		return null;
	}
}
