// Stand-in for the AigeStudio DatePicker library's month-calendar view, a library not served here: it
// hands the work to Android's own android.widget.DatePicker and reports the tapped date as "yyyy-M-d"
// (month and day without leading zeros), as the library did.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends FrameLayout {

	/** Called with the picked date, "yyyy-M-d". */
	public interface OnDatePickedListener {
		void onDatePicked(String date);
	}

	private final android.widget.DatePicker mPicker;
	private DPMode mMode = DPMode.SINGLE;
	private OnDatePickedListener mListener;

	public DatePicker(Context context) {
		super(context);
		mPicker = new android.widget.DatePicker(context);
		addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The theme's title colour goes to the header of Android's calendar, when it shows one.
		int headerId = Resources.getSystem().getIdentifier("date_picker_header", "id", "android");
		View header = headerId == 0 ? null : mPicker.findViewById(headerId);
		if (header != null) {
			header.setBackgroundColor(DPTManager.getInstance().colorTitleBG());
		}
		Calendar today = Calendar.getInstance();
		setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/** Shows the given month (1 to 12) of the given year, at today's day in the current month. */
	public void setDate(int year, int month) {
		Calendar today = Calendar.getInstance();
		int day = 1;
		if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1) {
			day = today.get(Calendar.DAY_OF_MONTH);
		}
		mPicker.init(year, month - 1, day, new android.widget.DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(android.widget.DatePicker view, int y, int monthOfYear, int dayOfMonth) {
				// Android's picker calls this on every change of its date, spinner scrolls
				// included, where the library reports only a tapped day.
				if (mMode == DPMode.SINGLE && mListener != null) {
					mListener.onDatePicked(y + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}
		});
	}

	public void setMode(DPMode mode) {
		mMode = mode;
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		mListener = listener;
	}
}
