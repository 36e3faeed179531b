package unnamed;

/**
 * One daylight-saving rule of a time zone: from fromYear to toYear, savings of saveMillis start at
 * the moment given by recurrence. letter replaces "%s" in the zone's name format.
 */
public final class ZoneRuleSpec {
	public final int saveMillis;
	public final String letter;
	public final int fromYear;
	public final int toYear;
	public final RecurrenceSpec recurrence;

	public ZoneRuleSpec(int saveMillis, String letter, int fromYear, int toYear, RecurrenceSpec recurrence) {
		this.saveMillis = saveMillis;
		this.letter = letter;
		this.fromYear = fromYear;
		this.toYear = toYear;
		this.recurrence = recurrence;
	}
}
