/*
 * Checks CyriZoOrchestrator on an application log in its text and table views. The text view
 * highlights each line. The table view learns the columns, joins stack trace lines into the
 * message cell and highlights rows. Both views give log analytics, and a view that was not chosen
 * stays empty.
 */
package io.cyrizo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.entity.SingleElementLogLine;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CyriZoOrchestratorTest {

	/**
	 * The exception line of the fixture, expected as the single top error in both views.
	 */
	private static final String EXCEPTION = "com.acme.shop.PaymentException: Gateway timeout";

	private static List<String> appLog() throws Exception {
		// A resource name without a leading slash resolves next to this class, in the io/cyrizo
		// folder.
		return Files.readAllLines(Paths.get(CyriZoOrchestratorTest.class.getResource("app.log").toURI()));
	}

	@Test
	void textViewMarksTheErrorAndItsStackTrace() throws Exception {
		CyriZo cyriZo = CyriZoOrchestrator.analyze(appLog(), CyriZoView.TEXT);

		List<Highlight> highlights = cyriZo.getTextViewRecords().stream().map(SingleElementLogLine::getHighlight)
				.collect(Collectors.toList());
		// The WARN line is no error; the exception line is, and the "at" lines after it go without icon.
		assertEquals(Arrays.asList(null, null, null, Highlight.ERROR, Highlight.ERROR,
				Highlight.ERROR_WITHOUT_ICON, Highlight.ERROR_WITHOUT_ICON, null), highlights);
		LogAnalytics analytics = cyriZo.getTextViewLogAnalytics();
		// All eight lines are counted; the ERROR line and the exception line are the two errors.
		assertEquals(8, analytics.getTotalStatements());
		assertEquals(2, analytics.getErrorStatements());
		assertEquals(Map.of(EXCEPTION, 1), analytics.getTopErrors());
		// Only the text view is filled when TEXT is chosen.
		assertTrue(cyriZo.getTableViewRecords().isEmpty());
	}

	@Test
	void tableViewLearnsTheColumnsAndJoinsTheStackTrace() throws Exception {
		CyriZo cyriZo = CyriZoOrchestrator.analyze(appLog(), CyriZoView.TABLE);

		// The third column, the thread in brackets, gets no known type.
		assertArrayEquals(new LogElementType[] {LogElementType.TIMESTAMP, LogElementType.LOG_LEVEL,
				LogElementType.UNKNOWN, LogElementType.CLASS_NAME, LogElementType.MESSAGE},
				cyriZo.getTableHeaderElements());
		assertEquals("yyyy-MM-dd HH:mm:ss,SSS", cyriZo.getMetaData().getTimeStampFormat());

		List<MultiElementLogLine> records = cyriZo.getTableViewRecords();
		// Eight lines give five rows, because the exception and its two "at" lines are joined into
		// the ERROR row.
		assertEquals(Arrays.asList(LogLevel.INFO, LogLevel.DEBUG, LogLevel.WARN, LogLevel.ERROR, LogLevel.INFO),
				records.stream().map(MultiElementLogLine::getLogLevel).collect(Collectors.toList()));
		assertEquals(Arrays.asList("2024-03-05 10:15:30,123", "INFO", "com.acme.shop.OrderService",
				"- Starting order service"), contents(records.get(0), 0, 1, 3, 4));
		// The joined lines are kept in order with newline separators, and the tabs before "at" are
		// kept.
		assertEquals("- Payment failed for order 1002\n" + EXCEPTION
				+ "\n\tat com.acme.shop.PaymentClient.charge(PaymentClient.java:42)"
				+ "\n\tat com.acme.shop.OrderService.place(OrderService.java:87)",
				records.get(3).getElements().get(4).getContent());
		assertEquals("- Order 1001 saved", records.get(4).getElements().get(4).getContent());

		// The level column marks the ERROR and the WARN rows; the joined exception marks the message.
		assertEquals(Arrays.asList(null, null, Highlight.ERROR, Highlight.ERROR, null),
				records.stream().map(MultiElementLogLine::getHighlight).collect(Collectors.toList()));
		assertEquals(Highlight.ERROR, records.get(3).getElements().get(4).getHighlight());
		LogAnalytics analytics = cyriZo.getTableViewLogAnalytics();
		assertEquals(5, analytics.getTotalStatements());
		assertEquals(2, analytics.getErrorStatements());
		assertEquals(Map.of(EXCEPTION, 1), analytics.getTopErrors());
		// From 10:15:30,123 to 10:15:34,500 is 34500 − 30123 = 4377 ms, shown as "4 sec 377 ms".
		assertEquals(4377, analytics.getDurationInMillis());
		assertEquals("4 sec 377 ms", analytics.getDuration());
		assertEquals("2024-03-05 10:15:30,123", analytics.getStartTimestamp());
		assertEquals("2024-03-05 10:15:34,500", analytics.getEndTimestamp());
	}

	@Test
	void tableViewKeepsTheFieldAfterARunOfSpaces() {
		// The level is padded with spaces, yet the thread still lands in the third column rather
		// than an empty cell.
		CyriZo cyriZo = CyriZoOrchestrator.analyze(Arrays.asList(
				"2024-03-05 10:15:30,123 INFO     [main] com.acme.shop.OrderService - Starting order service",
				"2024-03-05 10:15:34,500 INFO     [main] com.acme.shop.OrderService - Order 1001 saved"), CyriZoView.TABLE);

		assertEquals("[main]", cyriZo.getTableViewRecords().get(0).getElements().get(2).getContent());
	}

	@Test
	void tableViewFindsAnExceptionNamedBeforeTheBareWord() {
		// The class name is found in the message before the word "exception", and it is counted as
		// the top error.
		CyriZo cyriZo = CyriZoOrchestrator.analyze(Arrays.asList(
				"2024-03-05 10:15:30,123 INFO [main] com.acme.shop.OrderService - Starting order service",
				"2024-03-05 10:15:34,500 INFO [main] com.acme.shop.OrderService - Retry after com.acme.shop.PaymentException in the exception handler"),
				CyriZoView.TABLE);

		assertEquals(Highlight.ERROR, cyriZo.getTableViewRecords().get(1).getElements().get(4).getHighlight());
		assertEquals(Map.of("com.acme.shop.PaymentException", 1), cyriZo.getTableViewLogAnalytics().getTopErrors());
	}

	@Test
	void emptyLogGivesEmptyViews() {
		CyriZo text = CyriZoOrchestrator.analyze(Collections.emptyList(), CyriZoView.TEXT);
		assertTrue(text.getTextViewRecords().isEmpty());
		assertEquals(0, text.getTextViewLogAnalytics().getErrorStatements());

		CyriZo table = CyriZoOrchestrator.analyze(Collections.emptyList(), CyriZoView.TABLE);
		// With no lines there are no columns to learn, so the header is null, not an empty array.
		assertNull(table.getTableHeaderElements());
		assertTrue(table.getTableViewRecords().isEmpty());
		assertEquals(0, table.getTableViewLogAnalytics().getTotalStatements());
	}

	/**
	 * Gives the cell text of the chosen column indexes of a row, in the order given.
	 */
	private static List<String> contents(MultiElementLogLine record, int... columns) {
		return Arrays.stream(columns).mapToObj(c -> record.getElements().get(c).getContent())
				.collect(Collectors.toList());
	}
}
