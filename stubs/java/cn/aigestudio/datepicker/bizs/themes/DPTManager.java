// Stand-in for the AigeStudio DatePicker library's theme holder, a library not served here.
package cn.aigestudio.datepicker.bizs.themes;

/** Holds the theme every date picker of the app draws with. */
public class DPTManager {
	private static DPTManager sManager;

	private DPTheme mTheme = new DPCNTheme();

	public static synchronized DPTManager getInstance() {
		if (sManager == null) {
			sManager = new DPTManager();
		}
		return sManager;
	}

	public void initCalendar(DPTheme theme) {
		mTheme = theme;
	}

	public int colorTitleBG() {
		return mTheme.colorTitleBG();
	}
}
