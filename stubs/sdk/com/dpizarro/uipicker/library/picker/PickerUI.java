// A stand-in for the PickerUI library (com.dpizarro.uipicker), not the real library: a small
// replacement written from its one caller, with only the members the app calls.
// A hidden panel holding a five-row wheel: a ListView with two blank rows above and two below the
// items, so the chosen item sits on the middle row between two lines. slide() shows or hides it.
// Clicks reach the listener's onItemClick with the raw ListView position (items start at 2);
// when scrolling stops the middle item is reported through onItemClickPickerUI.
package com.dpizarro.uipicker.library.picker;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PickerUI extends LinearLayout {

	public interface PickerUIItemClickListener extends AdapterView.OnItemClickListener {
		void onItemClickPickerUI(int which, int position, String valueResult);
	}

	private static final int PADDING_ROWS = 2;
	private static final int VISIBLE_ROWS = PADDING_ROWS * 2 + 1;

	private final int rowHeight;
	private final ListView listView;
	private final View lineTop;
	private final View lineBottom;
	private final PickerAdapter adapter = new PickerAdapter();

	private List<String> items = new ArrayList<String>();
	private int centerIndex;
	private int colorTextCenter = Color.BLACK;
	private int colorTextNoCenter = Color.GRAY;
	private boolean itemsClickables = true;
	private boolean autoDismiss = true;
	private PickerUIItemClickListener listener;

	public PickerUI(Context context) {
		this(context, null);
	}

	public PickerUI(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PickerUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
				getResources().getDisplayMetrics());
		int lineHeight = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));

		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight * VISIBLE_ROWS));

		listView = new ListView(context);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);
		frame.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		lineTop = new View(context);
		lineBottom = new View(context);
		FrameLayout.LayoutParams top = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, lineHeight);
		top.topMargin = rowHeight * PADDING_ROWS;
		FrameLayout.LayoutParams bottom = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, lineHeight);
		bottom.topMargin = rowHeight * (PADDING_ROWS + 1);
		frame.addView(lineTop, top);
		frame.addView(lineBottom, bottom);
		setLinesColor(Color.LTGRAY);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the blank rows are not items
				if (!itemsClickables || !adapter.isEnabled(position)) {
					return;
				}
				centerIndex = position - PADDING_ROWS;
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
				if (autoDismiss && getVisibility() == VISIBLE) {
					setVisibility(GONE);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					settle();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		// hidden until slide() is called
		setVisibility(GONE);
	}

	/** Snaps the row nearest the middle onto the middle and reports it. */
	private void settle() {
		if (items.isEmpty()) {
			return;
		}
		int first = listView.getFirstVisiblePosition();
		View topChild = listView.getChildAt(0);
		if (topChild != null && -topChild.getTop() > rowHeight / 2) {
			first++;
		}
		first = Math.max(0, Math.min(first, items.size() - 1));
		listView.setSelection(first);
		centerIndex = first;
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onItemClickPickerUI(0, first, items.get(first));
		}
	}

	/** Shows the panel with the item at position in the middle, or hides it when shown. */
	public void slide(int position) {
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
			return;
		}
		if (position >= 0 && position < items.size()) {
			centerIndex = position;
			listView.setSelection(position);
		}
		adapter.notifyDataSetChanged();
		setVisibility(VISIBLE);
	}

	public void setSettings(PickerUISettings settings) {
		items = settings.items == null ? new ArrayList<String>() : settings.items;
		setBackgroundColorPanel(settings.backgroundColor);
		autoDismiss = settings.autoDismiss;
		itemsClickables = settings.itemsClickables;
		centerIndex = 0;
		adapter.notifyDataSetChanged();
	}

	/** The color setters take a color resource id or a color value. */
	public void setColorTextCenter(int color) {
		colorTextCenter = resolveColor(color);
		adapter.notifyDataSetChanged();
	}

	public void setColorTextNoCenter(int color) {
		colorTextNoCenter = resolveColor(color);
		adapter.notifyDataSetChanged();
	}

	public void setBackgroundColorPanel(int color) {
		setBackgroundColor(resolveColor(color));
	}

	public void setLinesColor(int color) {
		int c = resolveColor(color);
		lineTop.setBackgroundColor(c);
		lineBottom.setBackgroundColor(c);
	}

	public void setItemsClickables(boolean itemsClickables) {
		this.itemsClickables = itemsClickables;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	private int resolveColor(int color) {
		try {
			return getResources().getColor(color);
		} catch (Resources.NotFoundException e) {
			return color;
		}
	}

	private class PickerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size() + PADDING_ROWS * 2;
		}

		/**
		 * Takes an item index, i.e. a ListView position minus the two blank rows; blank rows
		 * give "".
		 */
		@Override
		public Object getItem(int index) {
			return index >= 0 && index < items.size() ? items.get(index) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/** The blank rows cannot be clicked. */
		@Override
		public boolean isEnabled(int position) {
			return position >= PADDING_ROWS && position < PADDING_ROWS + items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setSingleLine(true);
			}
			int index = position - PADDING_ROWS;
			tv.setText((String) getItem(index));
			tv.setTextColor(index == centerIndex ? colorTextCenter : colorTextNoCenter);
			return tv;
		}
	}
}
