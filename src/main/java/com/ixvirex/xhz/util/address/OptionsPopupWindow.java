/*
 * Shows a bottom popup with two NumberPicker wheels for choosing an item and a sub-item, hides the
 * layout's third wheel and adds a text label after each wheel. setPicker must run before
 * setSelectOptions or any wheel scroll, because both read items2. With linkage on, moving the
 * first wheel refills the second from items2 at the new index; submit reports both indexes to the
 * listener and always passes 0 as the third.
 */
package com.ixvirex.xhz.util.address;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvirex.xhz.R;

import java.util.ArrayList;

/**
 * 省/市二级联动选择框
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private NumberPicker wheel1;
	private NumberPicker wheel2;
	private TextView label1;
	private TextView label2;
	private ArrayList<ArrayList<String>> items2;
	private boolean linkage;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(View.inflate(context, R.layout.pw_options, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View root = getContentView();
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setAnimationStyle(R.style.timepopwindow_anim_style);
		wheel1 = (NumberPicker) root.findViewById(R.id.options1);
		wheel2 = (NumberPicker) root.findViewById(R.id.options2);
		root.findViewById(R.id.options3).setVisibility(View.GONE);
		LinearLayout picker = (LinearLayout) root.findViewById(R.id.optionspicker);
		label1 = new TextView(context);
		label2 = new TextView(context);
		picker.addView(label1, picker.indexOfChild(wheel1) + 1);
		picker.addView(label2, picker.indexOfChild(wheel2) + 1);
		root.findViewById(R.id.btnSubmit).setOnClickListener(this);
		root.findViewById(R.id.btnCancel).setOnClickListener(this);
		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// NumberPicker calls this only for user scrolls, not for setValue from code, so
				// setSelectOptions refills the second wheel itself.
				if (OptionsPopupWindow.this.linkage) {
					fill(wheel2, items2.get(newVal));
				}
			}
		});
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<ArrayList<String>> options2Items, boolean linkage) {
		this.items2 = options2Items;
		this.linkage = linkage;
		fill(wheel1, options1Items);
		// Without linkage the second wheel keeps the first inner list whatever the first wheel
		// shows; the outer list must have at least one entry.
		fill(wheel2, options2Items.get(0));
	}

	public void setLabels(String label1, String label2) {
		this.label1.setText(label1);
		this.label2.setText(label2);
	}

	public void setSelectOptions(int option1, int option2) {
		wheel1.setValue(option1);
		if (linkage) {
			// fill resets the wheel to 0, so option2 is applied only after the refill.
			fill(wheel2, items2.get(option1));
		}
		wheel2.setValue(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// 数据未加载时只关闭
		if (v.getId() == R.id.btnSubmit && listener != null && items2 != null) {
			listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0);
		}
		dismiss();
	}

	private static void fill(NumberPicker wheel, ArrayList<String> items) {
		// Clearing the old labels first keeps them from being paired with the new range; an empty
		// list gives a max of -1, which NumberPicker rejects, so each list needs at least one
		// item.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.size() - 1);
		wheel.setDisplayedValues(items.toArray(new String[items.size()]));
		wheel.setValue(0);
	}
}
