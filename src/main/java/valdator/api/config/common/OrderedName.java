/*
 * Splits a name of the form "<digits><optional spaces><rest>" into a numeric order id and the
 * remaining name. Its Builder does the reverse: it makes such names from list indexes, spacing the
 * ids by ten and zero-padding them to a fixed width.
 */
package valdator.api.config.common;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderedName {
	public String fullName;
	public int orderId;
	public String name;

	/**
	 * Leading digits, then optional whitespace, then at least one character: "020 Foo" gives
	 * orderId 20 and name "Foo". A name without leading digits fails to match, and more digits
	 * than an int can hold make parseInt throw.
	 */
	private static final Pattern pattern = Pattern.compile("(\\d+)\\s*(.+)");

	public OrderedName(String fullName) throws ApiException {
		Matcher matcher = pattern.matcher(fullName);
		if (!matcher.matches()) {
			throw new ApiInvalidParameterException(
					"Ordered name \"" + fullName + "\" has a wrong format, expected: \"<Order ID> <Name>\"");
		}

		this.fullName = fullName;
		this.orderId = Integer.parseInt(matcher.group(1));
		this.name = matcher.group(2);
	}

	protected OrderedName(String fullName, int orderId, String name) {
		this.fullName = fullName;
		this.orderId = orderId;
		this.name = name;
	}

	@Override
	public String toString() {
		return this.fullName;
	}

	public static class Builder {
		private final int digits;

		public Builder(int length) {
			// The width is the digit count of length plus one: length 5 gives floor(log10 5)+2 =
			// 2, and length 12 gives 3. The largest id, length*10, has exactly that many digits.
			// Length 0 gives a negative width, so no padding is added.
			digits = (int) Math.floor(Math.log10(length)) + 2;
		}

		public OrderedName build(int index, String name) {
			// Index 0 gives id 10 and index 4 gives 50; with digits set to 3, the full name
			// becomes "050 name".
			final int orderId = (index + 1) * 10;

			StringBuilder fullName = new StringBuilder();
			fullName.append(Integer.toString(orderId));
			final int neededPadding = digits - fullName.length();
			if (neededPadding > 0) {
				StringBuilder padding = new StringBuilder();
				for (int i = 0; i < neededPadding; ++i) {
					padding.append("0");
				}
				fullName = padding.append(fullName);
			}
			fullName.append(" ");
			fullName.append(name);

			return new OrderedName(fullName.toString(), orderId, name);
		}
	}
}
