package com.renvalor.framework.servlet;

import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.util.App;
import com.renvalor.util.FileUtil;
import com.renvalor.util.UnCompressUtil;
import com.renvalor.util.UserErrorUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The web upload (multipart, as web.xml configures it): the files are stored in the upload folder,
 * each compressed one un-compressed into the file(s) it holds, and handed on: several to the thread
 * dump handler, one binary file to the heap dump handler, one text file, or one in a compressed
 * format not read here, to the GC log handler, which hands thread dumps and hs_err_pid files on. The
 * answer is the handler's: the relative URL of the page to open in the same session, as text.
 */
public class UploadServlet extends CrossOverServlet {

	public static final String NO_FILE = "No file was uploaded. Please choose a file to analyse.";

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		response.setContentType("text/plain");
		List<String> filePaths = new ArrayList<>();
		List<String> fileNames = new ArrayList<>();
		for (Part part : request.getParts()) {
			if (part.getSubmittedFileName() == null || part.getSize() == 0) {
				continue;
			}
			String fileName = new File(part.getSubmittedFileName()).getName();
			String prefix = UUID.randomUUID() + "-";
			File file = new File(FileUtil.getUploadDirAbsFilePath(), prefix + fileName);
			Files.createDirectories(file.getParentFile().toPath());
			try (InputStream in = part.getInputStream()) {
				Files.copy(in, file.toPath());
			}
			for (File each : UnCompressUtil.unCompress(file)) {
				filePaths.add(each.getAbsolutePath());
				fileNames.add(each.getName().substring(prefix.length()));
			}
		}

		if (filePaths.isEmpty()) {
			UserErrorUtil.routeToErrorPage(NO_FILE, request, response, App.YC);
		} else if (filePaths.size() > 1) {
			List<List<String>> contents = new ArrayList<>();
			for (String filePath : filePaths) {
				contents.add(FileUtil.readFileContents(filePath));
			}
			doProcessFastThread(request, response, filePaths, fileNames, contents, true);
		} else if (!UnCompressUtil.isUnsupportedCompressedFormat(filePaths.get(0)) && FileUtil.isBinaryFile(new File(filePaths.get(0)), FileUtil.CLOSE_STREAM)) {
			HDMetaData metaData = new HDMetaData();
			metaData.setLocalFilePath(filePaths.get(0));
			metaData.setHDFileName(fileNames.get(0));
			doProcessHeapDump2_0(request, response, metaData);
		} else {
			doProcessGCeasy(request, response, filePaths.get(0), fileNames.get(0), FileUtil.readFileContents(filePaths.get(0)), true, null, null);
		}
	}
}
