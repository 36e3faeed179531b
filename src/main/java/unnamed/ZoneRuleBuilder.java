/*
 * Registers each held rule as a recurring savings rule on a Joda-Time DateTimeZoneBuilder, naming
 * it from nameFormat.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.tz.DateTimeZoneBuilder;

public final class ZoneRuleBuilder {
	public List<ZoneRuleSpec> rules;

	public ZoneRuleBuilder(ZoneRuleSpec rule) {
		rules = new ArrayList<ZoneRuleSpec>();
		rules.add(rule);
	}

	public final void addRulesTo(DateTimeZoneBuilder builder, String nameFormat) {
		int i;
		String nameKey;
		for (i = 0; i < rules.size(); i++) {
			ZoneRuleSpec rule = rules.get(i);
			// If the character with code 47 appears after position 0, the text before it names
			// zero-savings rules and the text after it names the rest; at position 0 the %s case
			// applies.
			int index = nameFormat.indexOf(47);
			if (index > 0) {
				if (rule.saveMillis == 0) {
					nameKey = nameFormat.substring(0, index).intern();
				} else {
					nameKey = nameFormat.substring(index + 1).intern();
				}
			} else {
				// %s is replaced by the rule's letter, or dropped when the letter is null, so X%sT
				// with letter S gives XST; a format without %s is used unchanged.
				index = nameFormat.indexOf("%s");
				if (index < 0) {
					nameKey = nameFormat;
				} else {
					String prefix = nameFormat.substring(0, index);
					String suffix = nameFormat.substring(index + 2);
					String name;
					if (rule.letter == null) {
						name = prefix.concat(suffix);
					} else {
						name = prefix + rule.letter + suffix;
					}
					nameKey = name.intern();
				}
			}

			RecurrenceSpec recurrence = rule.recurrence;
			builder.addRecurringSavings(nameKey, rule.saveMillis, 
				rule.fromYear, rule.toYear, recurrence.mode,
				recurrence.monthOfYear, recurrence.dayOfMonth, 
				recurrence.dayOfWeek, recurrence.advanceDayOfWeek, 
				recurrence.millisOfDay);
		}
	}
}
