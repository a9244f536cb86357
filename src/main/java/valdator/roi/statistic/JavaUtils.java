package valdator.roi.statistic;

import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Settings of the running JVM.
 */
public class JavaUtils {

	/**
	 * The memory setting the JVM was started with.
	 *
	 * @param option "-xmx" (maximum heap) or "-xms" (initial heap), case does not matter
	 * @return the bytes the option sets (e.g. -Xmx4g gives 4294967296); without the option what
	 *         the JVM runs with: the maximum heap for -xmx, the current heap for -xms
	 */
	public static long getMemory(String option) {
		List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		for (String argument : arguments) {
			if (argument.toLowerCase().startsWith(option.toLowerCase())) {
				return parseSize(argument.substring(option.length()));
			}
		}
		if (option.equalsIgnoreCase("-xmx")) {
			return Runtime.getRuntime().maxMemory();
		}
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * bytes of a size like 512m, 4G, 1024k or 1048576
	 */
	private static long parseSize(String size) {
		size = size.trim().toLowerCase();
		long factor = 1;
		char unit = size.charAt(size.length() - 1);
		if (unit == 'k') {
			factor = 1024L;
		} else if (unit == 'm') {
			factor = 1024L * 1024L;
		} else if (unit == 'g') {
			factor = 1024L * 1024L * 1024L;
		} else if (unit == 't') {
			factor = 1024L * 1024L * 1024L * 1024L;
		}
		if (factor > 1) {
			size = size.substring(0, size.length() - 1);
		}
		return Long.parseLong(size) * factor;
	}
}
