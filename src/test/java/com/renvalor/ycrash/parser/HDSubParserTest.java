/*
 * Checks the reading of a class histogram. The pid line, the header and the dashes are skipped;
 * each numbered row gives a class name without its module suffix, plus its counts. The totals come
 * from the Total line when there is one.
 */
package com.renvalor.ycrash.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.ycrash.entity.heap.HDSub;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HDSubParserTest {

	@Test
	void readsClassRowsAndTotals() {
		List<String> histogram = Arrays.asList("12345:", " num     #instances         #bytes  class name (module)",
				"-------------------------------------------------------",
				"   1:         12345         678900  [B (java.base@17.0.2)",
				"   2:          3456          82944  java.lang.String (java.base@17.0.2)",
				"Total         15801         761844");
		// The row with class name "[B" is read as well, so there are two rows.
		HDSub hdSub = HDSubParser.parse(histogram);
		assertEquals(2, hdSub.getRows().size());
		assertEquals("java.lang.String", hdSub.getRows().get(1).getClassName());
		assertEquals(82944, hdSub.getRows().get(1).getBytes());
		assertEquals(761844, hdSub.getTotalBytes());

		// Without a Total line the rows are summed.
		hdSub = HDSubParser.parse(histogram.subList(0, 5));
		// Summing the rows: 12345 + 3456 = 15801 instances.
		assertEquals(15801, hdSub.getTotalInstances());
	}
}
