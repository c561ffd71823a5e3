/*
 * Posts M3 packets to M3FinServlet and checks which processes it decides to capture, and why. Each
 * test uses its own device name. The post helper clears that device's stored M3 data, writes a
 * three-sample CPU history of pid 4321 and copies top.txt into the packet folder before calling
 * doPost. The tests after the first write the first-incident marker, so a capture there comes from
 * the CPU rules alone. The device-level test also writes the threshold settings file and deletes
 * it afterwards.
 */
package com.renvalor.ycrash.api.m3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.renvalor.entity.Org;
import com.renvalor.framework.cache.CacheYCThreshold;
import com.renvalor.util.FileUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.m3.M3FinResponse;
import com.renvalor.ycrash.storage.StoreMan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * An M3 packet at 10:15 with top (java, pid 4321, at 287.5% CPU) and the process's top history
 * of the minutes before; pid 32 is monitored too, its digits inside 4321's.
 */
class M3FinServletTest {

	@Test
	void processOverTheCPUThresholdThroughoutIsCaptured() throws Exception {
		// All three samples are at 290%, so 4321 is captured with one tag and one timestamp.
		M3FinResponse answer = post("m3-web-1", 290.0f);
		assertEquals(Collections.singleton("capture 4321"), answer.getActions());
		assertEquals(Collections.singleton("4321-[CPU Spike]"), answer.getTags());
		assertEquals(1, answer.getTimestamps().size());
	}

	@Test
	void oneSampleBelowTheThresholdTakesNoCapture() throws Exception {
		notTheFirstIncident();
		// The last sample at 60% breaks the run, so nothing is captured.
		M3FinResponse answer = post("m3-web-2", 60.0f);
		assertTrue(answer.getActions().isEmpty());
		assertTrue(answer.getTags().isEmpty());
	}

	@Test
	void processesSeparatedByADashAreMonitored() throws Exception {
		notTheFirstIncident();
		// With a dash as the separator, 4321 is still captured and 32 is not.
		M3FinResponse answer = post("m3-web-3", 290.0f, "4321-32", "shop-db");
		assertEquals(Collections.singleton("capture 4321"), answer.getActions());
		assertEquals(Collections.singleton("4321-[CPU Spike]"), answer.getTags());
	}

	/** With device-level findings enabled, top's finding of 4321 over the CPU threshold is captured. */
	@Test
	void deviceLevelFindingOfAProcessIsCaptured() throws Exception {
		notTheFirstIncident();
		Path settings = Paths.get(FileUtil.dataRoot(), CacheYCThreshold.THRESHOLD_SETTINGS_JSON);
		Files.writeString(settings, "{\"deviceGenericErrorEnabled\":true}");
		try {
			// With the last sample at 60% the history alone gives no capture, as the test above
			// shows, so this capture comes from top's finding.
			M3FinResponse answer = post("m3-web-4", 60.0f);
			assertEquals(Collections.singleton("capture 4321"), answer.getActions());
			assertEquals(Collections.singleton("4321-[CPU Spike]"), answer.getTags());
		} finally {
			// Deleting the file in finally keeps the later tests running without it.
			Files.delete(settings);
		}
	}

	/** Not the first incident of the org, which is always captured. */
	private static void notTheFirstIncident() {
		StoreMan storeMan = new StoreMan((Org) null);
		// The marker goes in the default OU's folder of the M3 root, under the name the servlet
		// defines.
		storeMan.create(storeMan.m3RootDir() + storeMan.separator() + StoreMan.DEFAULT_OU + storeMan.separator() + M3FinServlet.FIR,
				Collections.singletonList("First Incident Report"));
	}

	private static M3FinResponse post(String device, float lastCpu) throws Exception {
		// The default lists use ($) between entries.
		return post(device, lastCpu, "4321($)32", "shop($)db");
	}

	/**
	 * The packet of the device, its top history holding 10:13:30 to 10:14:30 at 290% CPU, but
	 * the 10:14:30 sample at lastCpu.
	 */
	private static M3FinResponse post(String device, float lastCpu, String pids, String appTokens) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/M3FinServlet");
		request.setParameter("de", device);
		request.setParameter("ts", "2024-03-05T10-15-00");
		request.setParameter("pids", pids);
		request.setParameter("m3apptoken", appTokens);
		StoreMan storeMan = StoreMan.getInstance(request);

		Path deviceDir = Paths.get(storeMan.computeStorageDir(request, Workflow.M3, true, false).toString());
		if (Files.exists(deviceDir)) {
			try (Stream<Path> files = Files.walk(deviceDir)) {
				// Reverse order visits files before their parent folders, so each folder is
				// already empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		storeMan.create(storeMan.computeStorageDir(request, Workflow.M3, false, true) + "m3-4321-macro-top.txt", java.util.Arrays.asList(
				"Date:2024-03-05", "10-13-30=CPU:290.0;MEM:13.6", "10-14-00=CPU:290.0;MEM:13.6", "10-14-30=CPU:" + lastCpu + ";MEM:13.6"));
		Path packet = Paths.get(storeMan.computeStorageDir(request, Workflow.M3).toString());
		Files.createDirectories(packet);
		Files.copy(Paths.get("src/test/resources/device/top.txt"), packet.resolve("top.txt"), StandardCopyOption.REPLACE_EXISTING);

		MockHttpServletResponse response = new MockHttpServletResponse();
		new M3FinServlet().doPost(request, response);
		return new Gson().fromJson(response.getContentAsString(), M3FinResponse.class);
	}
}
