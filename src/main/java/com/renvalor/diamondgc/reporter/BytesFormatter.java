package com.renvalor.diamondgc.reporter;

/**
 * Memory sizes of the GC report. Sizes come in KB, as the parsers store them.
 */
public class BytesFormatter {

	public static final String NOT_AVAILABLE = "n/a";

	public enum Format {
		kb(1L), mb(1024L), gb(1024L * 1024L), tb(1024L * 1024L * 1024L);

		private final long kbPerUnit;

		Format(long kbPerUnit) {
			this.kbPerUnit = kbPerUnit;
		}

		/**
		 * A size in KB in this unit, e.g. 2048 KB is 2 mb.
		 */
		public float scale(long kb) {
			return kb / (float) kbPerUnit;
		}
	}

	/**
	 * The largest unit in which the size is at least 1; kb for null or small sizes.
	 */
	public static Format preferedFormat(Long kb) {
		Format preferred = Format.kb;
		if (kb == null) {
			return preferred;
		}
		for (Format format : Format.values()) {
			if (kb >= format.kbPerUnit) {
				preferred = format;
			}
		}
		return preferred;
	}

	public static String toString(Long kb) {
		return toString(kb, false);
	}

	/**
	 * E.g. "256 mb" or "1.5 gb"; with normalized units always in mb, so that sizes compare by number.
	 * "n/a" for a missing or empty size.
	 */
	public static String toString(Long kb, boolean isNormalizedUnits) {
		if (kb == null || kb <= 0L) {
			return NOT_AVAILABLE;
		}
		Format format = isNormalizedUnits ? Format.mb : preferedFormat(kb);
		return DataFormatter.decimalFormatAsString(DataFormatter.decimalFormat(format.scale(kb), 2)) + " " + format.name();
	}

	/**
	 * A size given in bytes, as toString gives it; "n/a" below 1 KB.
	 */
	public static String toStringInputInBytes(long bytes) {
		return toString(bytes / 1024);
	}
}
