// Stand-in for the AigeStudio DatePicker library's theme base, a library not served here.
package cn.aigestudio.datepicker.bizs.themes;

/** Colours of the calendar. */
public abstract class DPTheme {
	/** Background of the title (the month header). */
	public abstract int colorTitleBG();

	/** Mark of a public holiday. */
	public abstract int colorHoliday();

	/** Mark of a working day moved for a holiday. */
	public abstract int colorDeferred();
}
