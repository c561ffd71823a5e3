/*
 * Checks the text parsers for captured system command output. Each test feeds a fixture or inline
 * lines to a parser, checks the parsed entity, and for netstat and access logs also runs the
 * analyzer on the parsed data. The static read helper loads a fixture from the classpath
 * "/device/" folder, and other parser tests reuse it for their own fixtures.
 */
package com.renvalor.ycrash.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.renvalor.ycrash.analyzer.AccessLogAnalyzer;
import com.renvalor.ycrash.analyzer.NetstatAnalyzer;
import com.renvalor.ycrash.entity.KernelData;
import com.renvalor.ycrash.entity.PingData;
import com.renvalor.ycrash.entity.accesslog.AccessLog;
import com.renvalor.ycrash.entity.accesslog.analysis.AccessLogAnalysisResult;
import com.renvalor.ycrash.entity.df.DFData;
import com.renvalor.ycrash.entity.netstat.NetstatData;
import com.renvalor.ycrash.entity.netstat.NetstatRecord;
import com.renvalor.ycrash.entity.netstat.analysis.NetstatAnalysisResult;
import com.renvalor.ycrash.entity.ps.PSTable;

public class DeviceParsersTest {

	/**
	 * Bytes in one binary gigabyte (1024³), so human-readable df sizes such as 50 gigabytes are
	 * checked as exact byte counts.
	 */
	private static final long GB = 1024L * 1024 * 1024;

	public static List<String> read(String name) throws IOException, URISyntaxException {
		// Builds a file path from the resource URI, so the fixture must exist under "/device/" on
		// the test classpath, or the lookup fails before any parsing.
		return Files.readAllLines(Paths.get(DeviceParsersTest.class.getResource("/device/" + name).toURI()));
	}

	@Test
	public void psGivesFullCommandByPid() throws Exception {
		PSTable table = PSParser.parse(read("ps.txt"));

		// The fixture holds three processes, and the full command line with its arguments is
		// looked up by pid.
		assertEquals(3, table.getCommands().size());
		assertEquals("java -Xmx2g -jar /opt/shop/shop.jar --port 8080", table.getCommand(4321));
	}

	@Test
	public void netstatKeepsSocketsOfBothLayoutsAndCountsThem() throws Exception {
		NetstatData data = NetstatParser.parse(read("netstat.txt"));

		// Both column layouts in the fixture yield six sockets in all; the third carries a receive
		// queue of 12.
		assertEquals(6, data.getRecords().size());
		NetstatRecord queued = data.getRecords().get(2);
		assertEquals(12, queued.getRecvQ());
		// A socket line without a state column gives the empty string, not null.
		assertEquals("", data.getRecords().get(5).getState());

		NetstatAnalysisResult result = NetstatAnalyzer.analyze(data);
		// The six sockets give counts that add up to five, so the sixth socket's empty state is
		// not counted.
		assertEquals(Map.of("LISTEN", 2, "ESTABLISHED", 2, "CLOSE_WAIT", 1), result.getStateCounts());
		// The host key carries no port.
		assertEquals(Map.of("10.0.0.9", 2), result.getForeignHostCounts());

		// Windows output has no queue columns, so the local address is the second column rather
		// than the fourth.
		NetstatRecord windows = NetstatParser.parse(List.of("  Proto  Local Address          Foreign Address        State",
				"  TCP    10.0.0.5:49710         52.1.2.3:443           ESTABLISHED")).getRecords().get(0);
		assertEquals("10.0.0.5:49710", windows.getLocalAddress());
		assertEquals("ESTABLISHED", windows.getState());
	}

	@Test
	public void pingReadsRepliesSummaryAndErrors() throws Exception {
		PingData data = PingParser.parse(read("ping.txt"));

		assertEquals("google.com", data.getHeader());
		assertEquals(List.of(12.3f, 11.9f, 12.1f), data.getTimes());
		assertEquals(5, data.getTransmitted());
		assertEquals(3, data.getReceived());
		assertEquals(40f, data.getPacketLoss());
		// Besides the unreachable line, a loss message is added: 5 sent and 3 received gives (5 −
		// 3) / 5 = 40% loss.
		assertEquals(List.of("From 10.0.0.1 Destination Host Unreachable", "40.0% packet loss while pinging google.com."), data.getPingErrors());

		// Windows form: the header keeps the host name without its bracketed address, "time<1ms"
		// reads as 1, and the counts and the 50% come from the statistics line.
		PingData windows = PingParser.parse(List.of("Pinging example.org [93.184.216.34] with 32 bytes of data:",
				"Reply from 93.184.216.34: bytes=32 time<1ms TTL=56", "Request timed out.", "",
				"Ping statistics for 93.184.216.34:", "    Packets: Sent = 2, Received = 1, Lost = 1 (50% loss),"));
		assertEquals("example.org", windows.getHeader());
		assertEquals(List.of(1f), windows.getTimes());
		assertEquals(2, windows.getTransmitted());
		assertEquals(1, windows.getReceived());
		assertEquals(50f, windows.getPacketLoss());
	}

	@Test
	public void kernelReadsBothSeparatorsAndSkipsOtherLines() {
		// Keys may be split by " = " or by ": ", and the value keeps any later separator, as in
		// "debug=0x144". The error line, the line with no separator and the line with an empty key
		// are all left out.
		KernelData data = KernelParser.parse(List.of("kernel.pid_max = 4194304", "vm.swappiness = 60",
				"sysctl: permission denied on key 'fs.protected_hardlinks'", "kern.bootargs: debug=0x144",
				"no separator here", " = orphan"));

		assertEquals(Map.of("kernel.pid_max", "4194304", "vm.swappiness", "60", "kern.bootargs", "debug=0x144"), data.getParameters());
	}

	@Test
	public void dfReadsUnitsBlocksWrappedNamesAndMacColumns() throws Exception {
		List<String> content = read("df-h.txt");
		// The factory picks the parser from the header line, and that parser then reads the same
		// lines.
		List<DFData> dfDatas = DiskUsageParserFactory.chooseDiskUsageParser(content).parse(content);

		assertEquals(3, dfDatas.size());
		DFData root = dfDatas.get(0);
		assertEquals("/dev/sda1", root.getFileSystem());
		// The unit suffix scales the size to bytes: 50 gigabytes is 50 × 1024³.
		assertEquals(50 * GB, root.getSize());
		assertEquals(92f, root.getUsage());
		DFData wrapped = dfDatas.get(2);
		// A wrapped entry has its long file system name on its own line and its figures on the
		// next. Its mount point keeps the inner space.
		assertEquals(170 * GB, wrapped.getUsed());
		assertEquals("/srv/my data", wrapped.getMountedOn());

		List<String> blocks = List.of("Filesystem     1K-blocks     Used Available Use% Mounted on",
				"/dev/sda1       52403200 48234496   4168704  93% /");
		DFData kb = DiskUsageParserFactory.chooseDiskUsageParser(blocks).parse(blocks).get(0);
		// "1K-blocks" figures are counts of kilobytes, so 52403200 becomes 52403200 × 1024 bytes.
		assertEquals(52403200L * 1024, kb.getSize());

		List<String> mac = List.of("Filesystem       Size   Used  Avail Capacity iused ifree %iused  Mounted on",
				"/dev/disk3s1s1  466Gi  9.5Gi  300Gi     4%  356k  3.1G    0%   /");
		// macOS output has binary "Gi" units and extra inode columns between Capacity and the
		// mount point. The mount point is still read from the last column.
		DFData macRoot = DiskUsageParserFactory.chooseDiskUsageParser(mac).parse(mac).get(0);
		assertEquals(466 * GB, macRoot.getSize());
		assertEquals("/", macRoot.getMountedOn());
	}

	@Test
	public void accessLogReadsCommonAndCombinedLines() throws Exception {
		AccessLog log = AccessLogParser.parse(read("access-log.txt"));

		assertEquals(4, log.getRecords().size());
		assertEquals("Mozilla/5.0 (X11; Linux x86_64)", log.getRecords().get(0).getUserAgent());
		// The third line has a "-" byte count, read as 0, and it is in common format, so it has no
		// referer and gives null.
		assertEquals(0, log.getRecords().get(2).getBytes());
		assertNull(log.getRecords().get(2).getReferer());

		AccessLogAnalysisResult result = AccessLogAnalyzer.analyze(log);
		assertEquals(5432, result.getTotalBytes());
		assertEquals(Map.of(200, 2, 408, 1, 500, 1), result.getStatusCounts());
		// The URL counts iterate with "/shop/cart" first.
		assertEquals("/shop/cart", result.getUrlCounts().keySet().iterator().next());
		assertEquals("05/Mar/2024:10:15:04 +0000", result.getEndTime());

		// When no line matches either format, the parser returns null rather than an empty log.
		assertNull(AccessLogParser.parse(List.of("not an access log line")));
	}
}
