package com.l99.dovebox.base.business.userdomain.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon button (once setShowIcon gives it a click listener) that owns a list of menu items, kept in
 * id order. showMenuAsAnchor opens them in a popup list under the anchor, right-aligned with it; a
 * tapped item goes to the OnDropDownMenuItemListener, which dismisses the menu itself.
 */
public class DropDownMenu extends ImageView implements AdapterView.OnItemClickListener {

	public static class Menu {
		public int itemId;
		public String title;

		public Menu(String title, int itemId) {
			this.title = title;
			this.itemId = itemId;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	public interface OnDropDownMenuItemListener {
		void onDropDownMenuItemSelected(DropDownMenu.Menu item);
	}

	private final List<Menu> mItems = new ArrayList<Menu>();
	private OnDropDownMenuItemListener mListener;
	private PopupWindow mPopup;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDropDownMenuItemListener(OnDropDownMenuItemListener listener) {
		mListener = listener;
	}

	/** shows the add icon; a tap on it goes to listener, which opens the menu */
	public void setShowIcon(View.OnClickListener listener) {
		setImageResource(android.R.drawable.ic_menu_add);
		setOnClickListener(listener);
	}

	public void addItem(String title, int id) {
		int i = 0;
		while (i < mItems.size() && mItems.get(i).itemId <= id) i++;
		mItems.add(i, new Menu(title, id));
	}

	/** renames item id, or adds it when it is missing */
	public void setItem(String title, int id) {
		for (Menu item : mItems) {
			if (item.itemId == id) {
				item.title = title;
				return;
			}
		}
		addItem(title, id);
	}

	public void removeItem(int id) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).itemId == id) mItems.remove(i);
		}
	}

	public void removeAllItem() {
		mItems.clear();
	}

	public void showMenuAsAnchor(View anchor) {
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<Menu>(getContext(), com.l99.android.lifangwang.R.layout.simple_list_item_1, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTextColor(Color.WHITE);
				return tv;
			}
		});
		list.setOnItemClickListener(this);
		int width = (int) (160 * getResources().getDisplayMetrics().density);
		mPopup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets outside touches and back close it
		mPopup.setBackgroundDrawable(new ColorDrawable(0xEE333333));
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(anchor, anchor.getWidth() - width, 0);
	}

	public boolean isShowing() {
		return mPopup != null && mPopup.isShowing();
	}

	public void dismiss() {
		if (isShowing()) mPopup.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) mListener.onDropDownMenuItemSelected(mItems.get(position));
	}
}
