package com.renvalor.ycrash.parser;

/**
 * df output counted in blocks ("df -k": 1K-blocks, Mac "df -k": 1024-blocks, plain Mac df:
 * 512-blocks).
 */
public class BlockDiskUsageParser extends DiskUsageParser {

	private final long blockSize;

	public BlockDiskUsageParser(long blockSize) {
		this.blockSize = blockSize;
	}

	@Override
	protected long toBytes(String cell) {
		return Long.parseLong(cell) * blockSize;
	}
}
