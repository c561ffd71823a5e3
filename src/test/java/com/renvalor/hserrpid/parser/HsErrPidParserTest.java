/*
 * Tests crash log handling on three inputs: a sample hs_err file, a thread dump that contains the
 * fatal error line, and an out-of-native-memory log. isHsErrPidFile recognises a file from its
 * lines and name. The parser's analyze extracts fields into an HsErrPid. The analysis orchestrator
 * derives the crash location, library, function and a one-line summary from those fields.
 */
package com.renvalor.hserrpid.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.hserrpid.analyzer.HsErrPidAnalysisOrchestrator;
import com.renvalor.hserrpid.entity.HsErrPid;
import com.renvalor.hserrpid.entity.HsErrPidAnalysisResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HsErrPidParserTest {

	@Test
	void nativeCrashIsRecognisedParsedAndLocated() throws Exception {
		Path file = Path.of(getClass().getResource("/hserrpid/hs_err_pid4242.log").toURI());
		List<String> lines = Files.readAllLines(file);
		assertTrue(HsErrPidParser.isHsErrPidFile(lines, "hs_err_pid4242.log"));

		HsErrPid hsErrPid = new HsErrPidParser().analyze(lines, "hs_err_pid4242.log");
		assertEquals("SIGSEGV", hsErrPid.getSignal());
		assertEquals("4242", hsErrPid.getPid());
		assertEquals("4243", hsErrPid.getTid());
		assertEquals("OpenJDK Runtime Environment (17.0.8+7) (build 17.0.8+7)", hsErrPid.getJreVersion());
		assertTrue(hsErrPid.getVmVersion().startsWith("OpenJDK 64-Bit Server VM (17.0.8+7"));
		// The problematic frame is kept as written. The analysis below takes libcrash.so and
		// crash_now+0x1d from it.
		assertEquals("C  [libcrash.so+0x1e2d]  crash_now+0x1d", hsErrPid.getProblematicFrame());
		assertEquals(5, hsErrPid.getNativeFrames().size());
		// Only the three Java-side frame lines are collected, the j and v lines, in file order.
		assertEquals(List.of("j  demo.Native.crash()V+0", "j  demo.CrashMain.main([Ljava/lang/String;)V+5", "v  ~StubRoutines::call_stub"), hsErrPid.getJavaFrames());
		assertEquals("-Xmx256m demo.CrashMain", hsErrPid.getCommandLine());
		assertTrue(hsErrPid.getTime().startsWith("Mon Oct  2 10:15:30 2023 UTC"));

		HsErrPidAnalysisResult result = HsErrPidAnalysisOrchestrator.analyze(hsErrPid, file.toString(), "hs_err_pid4242.log");
		assertEquals("native code", result.getCrashLocation());
		assertEquals("libcrash.so", result.getLibrary());
		assertEquals("crash_now+0x1d", result.getFunction());
		// The summary joins the signal, the location, the library and function, and the crashing
		// thread's name.
		assertEquals("The JVM crashed with SIGSEGV in native code (libcrash.so, crash_now+0x1d) on thread \"main\".", result.getSummary());
	}

	@Test
	void threadDumpIsNotTakenForCrashLog() {
		List<String> threadDump = List.of("2024-01-05 10:00:00", "Full thread dump OpenJDK 64-Bit Server VM (17.0.8+7 mixed mode):", "",
				"\"main\" #1 prio=5 os_prio=0 tid=0x00007f0 nid=0x1 runnable", "   java.lang.Thread.State: RUNNABLE",
				"\t# A fatal error has been detected by the Java Runtime Environment");
		// Neither the crash-log file name nor the fatal error line is enough once the lines form a
		// thread dump.
		assertFalse(HsErrPidParser.isHsErrPidFile(threadDump, "hs_err_pid1.log"));
	}

	@Test
	void outOfNativeMemoryHasErrorWithoutSignal() {
		List<String> lines = List.of("#", "# There is insufficient memory for the Java Runtime Environment to continue.",
				"# Native memory allocation (mmap) failed to map 65536 bytes for committing reserved memory.",
				"# Possible reasons:", "#   The system is out of physical RAM or swap space", "#",
				"# JRE version:  (17.0.8+7) (build 17.0.8+7)");
		assertTrue(HsErrPidParser.isHsErrPidFile(lines, "crash.log"));
		HsErrPid hsErrPid = new HsErrPidParser().analyze(lines, "crash.log");
		// This log has no signal line, and the JRE version is the text after "JRE version:".
		assertNull(hsErrPid.getSignal());
		assertEquals("(17.0.8+7) (build 17.0.8+7)", hsErrPid.getJreVersion());
		HsErrPidAnalysisResult result = HsErrPidAnalysisOrchestrator.analyze(hsErrPid, "crash.log", "crash.log");
		// With no signal, the summary uses the native memory allocation line instead.
		assertEquals("The JVM crashed with Native memory allocation (mmap) failed to map 65536 bytes for committing reserved memory.", result.getSummary());
	}
}
