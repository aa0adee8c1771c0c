/*
 * Replaces the system keyboard for one EditText with a dialog of digit keys docked at the bottom
 * of the screen. Touching the field hides the input method and shows the dialog. Key presses edit
 * the field's text directly at the cursor, and the OK key closes the dialog and hands the full
 * text to the listener. The dialog is built on first show and then reused, so a shuffled layout
 * stays the same for the life of this object.
 */
package com.vallanor.impay.customkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vallanor.impay.ui.kaidianbao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全数字键盘：点击输入框时在屏幕底部弹出，代替系统输入法
 */
public class KeyboardUtil {

	private Activity mActivity;
	private EditText mEditText;
	/** 数字键是否乱序排列 */
	private boolean isRandom;
	private KeyboardListener mListener;
	private Dialog mDialog;

	/**
	 * Random or fixed layout with no listener, so the OK key only closes the keyboard.
	 */
	public KeyboardUtil(Activity activity, EditText editText, boolean isRandom) {
		this(activity, editText, isRandom, null);
	}

	/**
	 * With a listener, the digits always stay in fixed order.
	 */
	public KeyboardUtil(Activity activity, EditText editText, KeyboardListener listener) {
		this(activity, editText, false, listener);
	}

	private KeyboardUtil(Activity activity, EditText editText, boolean isRandom,
			KeyboardListener listener) {
		this.mActivity = activity;
		this.mEditText = editText;
		this.isRandom = isRandom;
		this.mListener = listener;
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showKeyboard();
				}
				// Consuming every touch stops the field from handling touches itself, so the
				// system keyboard does not open. The dialog opens on finger up.
				return true;
			}
		});
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mEditText.requestFocus();
		if (mDialog == null) {
			mDialog = createDialog();
		}
		// Not shown again while already visible, or once the activity is finishing.
		if (!mDialog.isShowing() && !mActivity.isFinishing()) {
			mDialog.show();
		}
	}

	public void hideKeyboard() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private Dialog createDialog() {
		List<String> digits = new ArrayList<String>();
		for (int i = 1; i <= 9; i++) {
			digits.add(String.valueOf(i));
		}
		digits.add("0");
		if (isRandom) {
			Collections.shuffle(digits);
		}

		// 52 dp converted to pixels, e.g. 104 px at density 2.0. The cast truncates any fraction.
		int keyHeight = (int) (52 * mActivity.getResources().getDisplayMetrics().density);
		LinearLayout board = new LinearLayout(mActivity);
		board.setOrientation(LinearLayout.VERTICAL);
		board.setBackgroundResource(R.color.keyboard_bg);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(mActivity);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(mActivity);
				if (row < 3) {
					// Rows 0 to 2 take list entries 0 to 8, and the bottom row is delete, the
					// tenth entry, then OK. Unshuffled, this gives 123/456/789 above delete-0-OK.
					key.setText(digits.get(row * 3 + col));
				} else if (col == 0) {
					key.setText(R.string.keyboard_delete);
				} else if (col == 1) {
					key.setText(digits.get(9));
				} else {
					key.setText(R.string.button_ok);
				}
				final boolean isDelete = row == 3 && col == 0;
				final boolean isOk = row == 3 && col == 2;
				key.setBackgroundResource(isOk ? R.color.header_bg : android.R.color.white);
				key.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onKey(isDelete, isOk, ((Button) v).getText().toString());
					}
				});
				// Width 0 with weight 1 gives three equal keys per row. The 1 px margins let the
				// board background show as grid lines.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, keyHeight, 1f);
				lp.setMargins(1, 1, 1, 1);
				line.addView(key, lp);
			}
			board.addView(line, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(board);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(R.color.keyboard_bg);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private void onKey(boolean isDelete, boolean isOk, String label) {
		Editable text = mEditText.getText();
		if (isOk) {
			hideKeyboard();
			if (mListener != null) {
				// The listener hears only from the OK key. Closing the dialog any other way
				// reports nothing.
				mListener.onKeyboardCancel(text.toString());
			}
		} else if (isDelete) {
			int end = mEditText.getSelectionEnd();
			// With no cursor (negative selection), this falls back to the end of the text, and at
			// position 0 nothing is deleted. For example, "1234" with the cursor after "2" becomes
			// "134".
			if (end < 0) {
				end = text.length();
			}
			if (end > 0) {
				text.delete(end - 1, end);
			}
		} else {
			int start = mEditText.getSelectionStart();
			// Inserts at the selection start without replacing a selected range. The key's own
			// label is the digit inserted.
			text.insert(start < 0 ? text.length() : start, label);
		}
	}
}
