package unnamed;

/**
 * The yearly moment a zone rule takes effect, as DateTimeZoneBuilder.addRecurringSavings takes it:
 * mode tells what millisOfDay is relative to ('u' UTC, 's' standard or 'w' wall time).
 */
public final class RecurrenceSpec {
	public final char mode;
	public final int monthOfYear;
	public final int dayOfMonth;
	public final int dayOfWeek;
	public final boolean advanceDayOfWeek;
	public final int millisOfDay;

	public RecurrenceSpec(char mode, int monthOfYear, int dayOfMonth, int dayOfWeek, boolean advanceDayOfWeek, int millisOfDay) {
		this.mode = mode;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		this.dayOfWeek = dayOfWeek;
		this.advanceDayOfWeek = advanceDayOfWeek;
		this.millisOfDay = millisOfDay;
	}
}
