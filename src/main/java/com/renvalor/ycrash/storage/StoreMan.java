package com.renvalor.ycrash.storage;

import com.renvalor.entity.Org;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.metadata.MetaData;
import com.renvalor.ycrash.entity.notes.Notes;
import com.renvalor.ycrash.entity.storage.WhereWhenWho;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Incident storage on local disk, under the data root (setting data.root). The layout:
 * <pre>
 * &lt;rootDir&gt;/&lt;OU&gt;/&lt;yyyy&gt;/&lt;MM&gt;/&lt;dd&gt;/&lt;device&gt;/&lt;HH-mm-ss&gt;/   one incident, its files named by YCrashDataType.fileName()
 * &lt;rootDir&gt;/&lt;OU&gt;/&lt;yyyy&gt;/&lt;MM&gt;/                            the month's files, such as the incident tracker
 * &lt;rootDir&gt;/&lt;OU&gt;/entity/                                 records of the DAOs
 * </pre>
 * A request names its incident with the parameters de (device) and ts (yyyy-MM-dd'T'HH-mm-ss).
 * Failures to read or write are thrown as UncheckedIOException.
 */
public class StoreMan {
	public static final String DEFAULT_OU = "default";
	public static final DateTimeFormatter TS_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss");
	private static final String DEVICE_NAME = "[\\w:-][\\w.:-]*";

	private final Org org;

	public StoreMan(Org org) {
		this.org = org;
	}

	/**
	 * Storage on the handler's disk without an org: its folders are the default org's.
	 */
	public StoreMan(LocalDiskHandler handler) {
		this.org = null;
	}

	public static StoreMan getInstance(HttpServletRequest request) {
		return new StoreMan(CloudUtil.getOrg(request));
	}

	public String rootDir() {
		return FileUtil.dataRoot() + separator() + "storage";
	}

	public String separator() {
		return File.separator;
	}

	/**
	 * The folder name of the org's data; DEFAULT_OU when there is no org.
	 */
	public String defaultOU(Org org) {
		return org == null ? DEFAULT_OU : org.getName();
	}

	/**
	 * The folder of a month's data for the org.
	 */
	public String monthDir(Org org, int year, int month) {
		return rootDir() + separator() + defaultOU(org) + separator() + String.format("%04d", year) + separator()
				+ String.format("%02d", month);
	}

	/**
	 * The folder of the incident the request names (Workflow.RCA), ending with a separator. A new
	 * builder on each call.
	 */
	public StringBuilder computeStorageDir(HttpServletRequest request, Workflow workflow) {
		LocalDateTime ts = LocalDateTime.parse(request.getParameter("ts"), TS_FORMAT);
		String device = request.getParameter("de");
		if (device == null || !device.matches(DEVICE_NAME)) {
			throw new IllegalArgumentException("Not a device name: " + device);
		}
		return new StringBuilder(monthDir(org, ts.getYear(), ts.getMonthValue())).append(separator())
				.append(String.format("%02d", ts.getDayOfMonth())).append(separator())
				.append(device).append(separator())
				.append(ts.format(DateTimeFormatter.ofPattern("HH-mm-ss"))).append(separator());
	}

	public String buildFilePath(String dir, String fileName) {
		return dir.endsWith(separator()) ? dir + fileName : dir + separator() + fileName;
	}

	public boolean doesFileExist(String path) {
		return new File(path).isFile();
	}

	/**
	 * The file's lines, in a list the caller may change. Bytes that are not UTF-8 are replaced.
	 */
	public List<String> read(String path) {
		try {
			return new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8).lines()
					.collect(Collectors.toCollection(ArrayList::new));
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to read " + path, e);
		}
	}

	/**
	 * Writes the lines to the file, replacing what it held, and creates its folders.
	 */
	public void create(String path, List<String> lines) {
		try {
			Path file = Path.of(path);
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to write " + path, e);
		}
	}

	/**
	 * The names of the folders in dir, sorted; empty when there are none.
	 */
	public List<String> listFolders(String dir) {
		File[] folders = new File(dir).listFiles(File::isDirectory);
		List<String> names = new ArrayList<>();
		if (folders != null) {
			for (File folder : folders) {
				names.add(folder.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * The notes of the incident folder dir; empty notes when it has no notes file.
	 */
	public Notes readNotes(String dir) {
		String path = buildFilePath(dir, YCrashDataType.NOTES.fileName());
		return new Notes(doesFileExist(path) ? read(path) : new ArrayList<>());
	}

	/**
	 * The folder of the M3 (metrics) data, beside the incidents' folder.
	 */
	public String m3RootDir() {
		return FileUtil.dataRoot() + separator() + "m3";
	}

	/**
	 * The M3 folders of the device the request names (parameter de), ending with a separator:
	 * &lt;m3RootDir&gt;/&lt;OU&gt;/&lt;device&gt;/ holds its action history, and its top/ folder the top
	 * history. With neither flag, the folder computeStorageDir(request, workflow) gives.
	 */
	public StringBuilder computeStorageDir(HttpServletRequest request, Workflow workflow, boolean isActionHistory,
			boolean isTopHistory) {
		if (!isActionHistory && !isTopHistory) {
			return computeStorageDir(request, workflow);
		}
		String device = request.getParameter("de");
		if (device == null || !device.matches(DEVICE_NAME)) {
			throw new IllegalArgumentException("Not a device name: " + device);
		}
		StringBuilder dir = new StringBuilder(m3RootDir()).append(separator()).append(defaultOU(org))
				.append(separator()).append(device).append(separator());
		return isTopHistory ? dir.append("top").append(separator()) : dir;
	}

	/**
	 * The paths of the files in dir whose names end with nameSuffix, sorted; empty when there are
	 * none.
	 */
	public List<String> filterFiles(String dir, String nameSuffix) {
		File[] files = new File(dir).listFiles(file -> file.isFile() && file.getName().endsWith(nameSuffix));
		List<String> paths = new ArrayList<>();
		if (files != null) {
			for (File file : files) {
				paths.add(buildFilePath(dir, file.getName()));
			}
		}
		Collections.sort(paths);
		return paths;
	}

	/**
	 * Adds the lines at the end of the file, creating it and its folders when missing.
	 */
	public void createOrAppend(String path, List<String> lines) {
		try {
			Path file = Path.of(path);
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.write(file, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to write " + path, e);
		}
	}

	/**
	 * The metadata of the incident folder dir; null when it has no metadata file.
	 */
	public MetaData readMetaData(String dir) {
		String path = buildFilePath(dir, YCrashDataType.META_DATA.fileName());
		return doesFileExist(path) ? new MetaData(read(path)) : null;
	}

	/**
	 * What an incident folder's path (as computeStorageDir gives it) says about the incident;
	 * isFilePath when the path ends with the name of a file in the folder.
	 */
	public WhereWhenWho generateWWW(String storagePath, boolean isFilePath) {
		String[] parts = storagePath.split(Pattern.quote(separator()));
		int last = parts.length - (isFilePath ? 2 : 1);
		WhereWhenWho www = new WhereWhenWho();
		www.ts = parts[last];
		www.de = parts[last - 1];
		www.dd = parts[last - 2];
		www.mm = parts[last - 3];
		www.yyyy = parts[last - 4];
		www.ou = parts[last - 5];
		return www;
	}

	public void delete(String path) {
		try {
			Files.deleteIfExists(Path.of(path));
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to delete " + path, e);
		}
	}

	/**
	 * The application name a request gives, trimmed; null when it gives none.
	 */
	public static String appName(String app) {
		return StringUtil.isValid(app) ? app.trim() : null;
	}

	public LocalDiskHandler getStorageHandler() {
		return LocalDiskHandler.getInstance();
	}

	/**
	 * Incidents are kept on the local disk only; the remote bucket (storage.bucket) serves config
	 * files.
	 */
	public boolean isRemoteStorage() {
		return false;
	}

	/**
	 * The file's content as a stream, which the caller closes; null when there is no such file.
	 */
	public InputStream getStream(String path) {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
