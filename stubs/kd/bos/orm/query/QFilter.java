// A stand-in for the kd.bos platform: conditions on a row's fields (=, != and in), all of which must hold.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final List<Object[]> conditions = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		and(property, cp, value);
	}

	public QFilter and(String property, String cp, Object value) {
		conditions.add(new Object[] { property, cp, value });
		return this;
	}

	/**
	 * Any operator but "=" or "in" acts as "!=" here; the platform's QFilter also supports ">" and
	 * "like".
	 */
	public boolean test(DynamicObject row) {
		for (Object[] condition : conditions) {
			String actual = String.valueOf(row.get((String) condition[0]));
			boolean match = "in".equals(condition[1])
					? ((Collection<?>) condition[2]).stream().anyMatch(v -> String.valueOf(v).equals(actual))
					: String.valueOf(condition[2]).equals(actual) == "=".equals(condition[1]);
			if (!match) {
				return false;
			}
		}
		return true;
	}

	public static boolean testAll(QFilter[] filters, DynamicObject row) {
		for (QFilter filter : filters) {
			if (!filter.test(row)) {
				return false;
			}
		}
		return true;
	}
}
