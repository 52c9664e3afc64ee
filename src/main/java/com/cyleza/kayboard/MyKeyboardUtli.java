/*
 * Drives an in-app KeyboardView that types into one EditText and switches between a digit layout
 * and a letter layout. The constructor loads both layouts, shows the digit one and runs changeKey
 * once, so letter keys start in uppercase. onKey edits the field's Editable at the selection
 * start. show, hide and isShowing work only through the view's visibility. Callers bind the field
 * with editTextShowKeyboard, which stops the system keyboard and shows this one on a tap, and they
 * may register other views whose touch hides it.
 */
package com.cyleza.kayboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cyleza.R;

import java.lang.reflect.Method;
import java.util.List;

public class MyKeyboardUtli {

	private Activity activity;
	private KeyboardView keyboardView;
	private Keyboard key_english;
	private Keyboard key_figure;
	private EditText editText;
	// 标示是否是字母键盘
	private boolean isLetters = false;
	// 是否大写
	private boolean isUpper = false; 
	
	public MyKeyboardUtli(Activity activity, EditText editText, int keyboardViewRes) {
		this.editText = editText;
		this.activity = activity;
		key_english = new Keyboard(activity, R.layout.chart_english_keyboard);
		key_figure = new Keyboard(activity, R.layout.chart_figure_keyboard);
		//获得Activity中KeyboardView
		keyboardView = (KeyboardView) activity.findViewById(keyboardViewRes); 
		// The digit layout is shown first, which matches isLetters starting as false.
		keyboardView.setKeyboard(key_figure);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		// isUpper is forced to false so that the single changeKey call flips it to true and
		// uppercases every letter key's label and code.
		isUpper = false;
		changeKey();
	}
	// 大小写切换
	private void changeKey() {
		// Each call toggles the case of the letter keys in key_english only; the digit layout is
		// not touched. Both the label and codes[0] change, so onKey receives the code of the case
		// shown, e.g. 'a' (97) becomes 'A' (65).
		List<Key> keylist = key_english.getKeys();
		if (isUpper) {// 大写切换小写
			isUpper = false;
			for (Key key : keylist) {
				if (key.label != null && isWord(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = Character.toLowerCase(key.codes[0]);
				}
			}
		} else {// 小写切换大写
			isUpper = true;
			for (Key key : keylist) {
				if (key.label != null && isWord(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = Character.toUpperCase(key.codes[0]);
				}
			}
		}
	}
	
	/**
	 * 处理键盘事件
	 */
	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}
		@Override
		public void swipeRight() {
		}
		@Override
		public void swipeLeft() {
		}
		@Override
		public void swipeDown() {
		}
		@Override
		public void onText(CharSequence text) {
		}
		@Override
		public void onRelease(int primaryCode) {
		}
		@Override
		public void onPress(int primaryCode) {
		}
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// start is the selection start, so when a range is selected, text is inserted before
			// it and the selection is not replaced.
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:// 回退
				if (editable != null && editable.length() > 0) {
					// Removes only the one character before the cursor; at position 0 nothing
					// happens.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
				break;
			case Keyboard.KEYCODE_CANCEL:// Dismiss
				hide();
				break;
			case Keyboard.KEYCODE_MODE_CHANGE:// 数字与字母切换
				// isLetters tracks which layout is showing, so each mode-change press alternates
				// between the two.
				if (isLetters) {
					isLetters = false;
					keyboardView.setPadding(0, 0, 0, 0);
					keyboardView.setKeyboard(key_figure);
				} else {
					isLetters = true;
					// The letter layout gets 13dp of top and bottom padding, converted to pixels
					// with rounding: at density 2.0, 13*2+0.5=26.5 truncates to 26 px. The digit
					// branch resets the padding to 0.
					float density = activity.getResources().getDisplayMetrics().density;
					int padding = (int)(13 * density + 0.5f);
					keyboardView.setPadding(0, padding, 0, padding);
					keyboardView.setKeyboard(key_english);
				}
				break;
			default:
				// Four specific codes each insert a fixed three-character string; any other code
				// is inserted as the single char it casts to.
				if (primaryCode == 1048576) {
					editable.insert(start, "000");
				} else if (primaryCode == 1048578) {
					editable.insert(start, "002");
				} else if (primaryCode == 1049344) {
					editable.insert(start, "300");
				} else if (primaryCode == 1050112) {
					editable.insert(start, "600");
				} else {
					editable.insert(start, Character.toString((char) primaryCode));
				}
				break;
			}
		}
	};
	/**
	 * 显示软键盘
	 */
	public void show() {
		if(keyboardView.getVisibility() != View.VISIBLE){
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hide() {
		// GONE rather than INVISIBLE, so the keyboard also gives up its layout space.
		if(keyboardView.getVisibility() == View.VISIBLE){
			keyboardView.setVisibility(View.GONE);
		}
	}
	
	public boolean isShowing(){
		return keyboardView.getVisibility() == View.VISIBLE;
	}
	private boolean isWord(String str) {
		String wordStr = "abcdefghijklmnopqrstuvwxyz";
		// True when the lowercased label occurs in the alphabet string, e.g. "A" gives true;
		// symbol labels such as "," give false and keep their case.
		if (wordStr.contains(str.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/** 
	 * SDK 10及以下：将输入类型设为 TYPE_NULL；
	 * 更高版本：隐藏系统软键盘，并通过反射调用 EditText 的 setSoftInputShownOnFocus
	 * @param showOnFocus 传给 setSoftInputShownOnFocus 的值
	 */  
	public void setSoftInputShownOnFocus(boolean showOnFocus){  
	    int currentVersion = Build.VERSION.SDK_INT;  
	    if(currentVersion <= Build.VERSION_CODES.GINGERBREAD_MR1){
	    	editText.setInputType(InputType.TYPE_NULL);   
	    }else{  
	        // Keeping the window's soft input always hidden stops the system keyboard from
	        // covering this one when the field gets focus.
	        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);   
	        try {    
	            Class<EditText> cls = EditText.class;    
	            Method setShowSoftInputShownOnFocus;    
	            // The method is looked up by name at run time; if it is missing, the public
	            // setShowSoftInputOnFocus is tried instead before the exception is printed.
	            setShowSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);    
	            setShowSoftInputShownOnFocus.setAccessible(true);    
	            setShowSoftInputShownOnFocus.invoke(editText, showOnFocus);    
	        } catch (Exception e) {    
	            try {
	                EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class).invoke(editText, showOnFocus);
	            } catch (Exception e2) {
	                // If both lookups fail, only the first exception is printed, and nothing
	                // changes apart from the window mode set above.
	                e.printStackTrace();    
	            }
	        }    
	    }  
	}

	/**
	 * 绑定输入框: the field no longer opens the system keyboard, and a tap on it shows this one.
	 */
	public void editTextShowKeyboard() {
		setSoftInputShownOnFocus(false);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is shown on ACTION_UP, and returning false lets the EditText still
				// handle the tap itself for focus and cursor placement.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					show();
				}
				return false;
			}
		});
	}

	/**
	 * A tap on another field (which uses the system keyboard) hides this keyboard.
	 */
	public void editTextHideKeyboard(EditText otherEdit) {
		otherEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event, including ACTION_DOWN, and returns false so the other
				// field still gets focus and its normal keyboard.
				hide();
				return false;
			}
		});
	}

	/**
	 * Touching the list hides this keyboard.
	 */
	public void ListviewHideKeyboard(ListView listView) {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps scrolling and item clicks working on the list.
				hide();
				return false;
			}
		});
	}
}
