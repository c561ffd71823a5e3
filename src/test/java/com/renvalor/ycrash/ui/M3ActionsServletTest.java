/*
 * Checks that M3ActionsServlet reports problems when any of the given history files holds an
 * action line. It uses files in a JUnit temp folder.
 */
package com.renvalor.ycrash.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.storage.StoreMan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class M3ActionsServletTest {

	@Test
	void problemsDetectedWhenAHistoryHoldsAnAction(@TempDir Path dir) throws Exception {
		StoreMan storeMan = new StoreMan(new Org("acme"));
		String empty = Files.writeString(dir.resolve("empty.txt"), "").toString();
		String missing = dir.resolve("missing.txt").toString();
		// An empty file and a file that does not exist both count as no problem.
		assertFalse(M3ActionsServlet.isProblemsDetected(storeMan, Arrays.asList(empty, missing)));

		String history = Files.writeString(dir.resolve("history.txt"), "2026-03-05T10-15-30|capture 807|CPU Spike\n")
				.toString();
		// One line in the history file is enough, even when it comes after a missing file.
		assertTrue(M3ActionsServlet.isProblemsDetected(storeMan, Arrays.asList(missing, history)));
	}
}
