/*
 * Checks how StoreMan maps the "de" and "ts" request parameters to storage folders. RCA incidents
 * go under org/year/month/day/device/time; M3 data goes under org/device. The tests also check
 * that a path splits back into those parts and that metadata files are read.
 */
package com.renvalor.ycrash.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.metadata.MetaData;
import com.renvalor.ycrash.entity.storage.WhereWhenWho;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class StoreManTest {

	@Test
	void incidentFolderComesFromDeviceAndTimestamp() {
		StoreMan storeMan = new StoreMan(new Org("acme"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("de", "web-1");
		request.setParameter("ts", "2026-03-05T10-15-30");
		String sep = File.separator;
		// "2026-03-05T10-15-30" for device "web-1" gives acme/2026/03/05/web-1/10-15-30, with a
		// trailing separator.
		assertEquals(storeMan.rootDir() + sep + String.join(sep, "acme", "2026", "03", "05", "web-1", "10-15-30") + sep,
				storeMan.computeStorageDir(request, Workflow.RCA).toString());

		// A device named ".." is refused with an IllegalArgumentException.
		request.setParameter("de", "..");
		assertThrows(IllegalArgumentException.class, () -> storeMan.computeStorageDir(request, Workflow.RCA));
		request.setParameter("de", "web-1");
		request.setParameter("ts", "2026-03-05");
		// A timestamp without a time part also fails, with some RuntimeException.
		assertThrows(RuntimeException.class, () -> storeMan.computeStorageDir(request, Workflow.RCA));
	}

	@Test
	void m3FoldersMetadataAndWhatAnIncidentPathSays() {
		StoreMan storeMan = new StoreMan(new Org("acme"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("de", "web-1");
		request.setParameter("ts", "2026-03-05T10-15-30");
		String sep = File.separator;
		String device = storeMan.m3RootDir() + sep + "acme" + sep + "web-1" + sep;
		// With the third argument true, the M3 folder is the device folder itself.
		assertEquals(device, storeMan.computeStorageDir(request, Workflow.M3, true, false).toString());
		// With the fourth argument true, a "top" subfolder is added.
		assertEquals(device + "top" + sep, storeMan.computeStorageDir(request, Workflow.M3, false, true).toString());

		String dir = storeMan.computeStorageDir(request, Workflow.RCA).toString();
		// The path splits back into org, date parts, device and time.
		WhereWhenWho www = storeMan.generateWWW(dir, false);
		assertEquals(Arrays.asList("acme", "2026", "03", "05", "web-1", "10-15-30"),
				Arrays.asList(www.ou, www.yyyy, www.mm, www.dd, www.de, www.ts));
		// With the flag true the path ends in a file name, and the time folder is still read as
		// ts.
		assertEquals("10-15-30", storeMan.generateWWW(dir + "notes.txt", true).ts);

		// A folder without a metadata file gives null.
		assertNull(storeMan.readMetaData(dir));
		storeMan.create(dir + YCrashDataType.META_DATA.fileName(),
				Arrays.asList("hostName=web-1", "processId=807", "javaVersion=java version \"17.0.2\"", "cpuCount=x"));
		MetaData metaData = storeMan.readMetaData(dir);
		// The file is deleted before the assertions, so a failing assertion does not leave it
		// behind.
		new File(dir + YCrashDataType.META_DATA.fileName()).delete();
		assertEquals("807", metaData.getProcessId());
		assertEquals("java version \"17.0.2\"", metaData.getJavaVersion());
		// A cpuCount that is not a number reads as 0, and the quotes in the Java version are kept.
		assertEquals(0, metaData.getCpuCount());
	}
}
