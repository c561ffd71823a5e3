package com.renvalor.ycrash.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.renvalor.ycrash.entity.accesslog.AccessLog;
import com.renvalor.ycrash.entity.accesslog.AccessLogRecord;

/**
 * Reads an access log in the common format (host ident user [time] "request" status bytes) or
 * the combined one (with "referer" "user agent" after). Lines in another layout are skipped; a
 * log with no line in these layouts gives null.
 */
public class AccessLogParser {

	private static final Pattern LINE = Pattern.compile(
			"^(\\S+) \\S+ (\\S+) \\[([^\\]]+)\\] \"([^\"]*)\" (\\d{3}) (\\d+|-)(?: \"([^\"]*)\" \"([^\"]*)\")?.*$");

	public static AccessLog parse(List<String> content) {
		AccessLog accessLog = new AccessLog();
		for (String line : content) {
			Matcher matcher = LINE.matcher(line);
			if (!matcher.matches()) {
				continue;
			}
			AccessLogRecord record = new AccessLogRecord();
			record.setClientIp(matcher.group(1));
			record.setUser(matcher.group(2));
			record.setTimestamp(matcher.group(3));
			String[] request = matcher.group(4).split(" ");
			record.setMethod(request[0]);
			record.setUrl(request.length > 1 ? request[1] : "");
			record.setStatus(Integer.parseInt(matcher.group(5)));
			record.setBytes(matcher.group(6).equals("-") ? 0 : Long.parseLong(matcher.group(6)));
			record.setReferer(matcher.group(7));
			record.setUserAgent(matcher.group(8));
			accessLog.getRecords().add(record);
		}
		return accessLog.getRecords().isEmpty() ? null : accessLog;
	}
}
