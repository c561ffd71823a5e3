package com.renvalor.ycrash.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.entity.Workflow;

import java.io.File;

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
		assertEquals(storeMan.rootDir() + sep + String.join(sep, "acme", "2026", "03", "05", "web-1", "10-15-30") + sep,
				storeMan.computeStorageDir(request, Workflow.RCA).toString());

		request.setParameter("de", "..");
		assertThrows(IllegalArgumentException.class, () -> storeMan.computeStorageDir(request, Workflow.RCA));
		request.setParameter("de", "web-1");
		request.setParameter("ts", "2026-03-05");
		assertThrows(RuntimeException.class, () -> storeMan.computeStorageDir(request, Workflow.RCA));
	}
}
