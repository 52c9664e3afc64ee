// Stand-in for the AigeStudio DatePicker library's Chinese-calendar theme, a library not served here.
package cn.aigestudio.datepicker.bizs.themes;

/** Default colours: an orange title, red holiday marks and grey moved-working-day marks. */
public class DPCNTheme extends DPTheme {
	/**
	 * Only SINGLE here; the library also has MULTIPLE.
	 */
	@Override
	public int colorTitleBG() {
		return 0xFFFF8C00;
	}

	@Override
	public int colorHoliday() {
		return 0xFFE53935;
	}

	@Override
	public int colorDeferred() {
		return 0xFF9E9E9E;
	}
}
