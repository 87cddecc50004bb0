// A stand-in for the PickerUI library (com.dpizarro.uipicker), not the real library: a small
// replacement written from its one caller, with only the members the app calls.
package com.dpizarro.uipicker.library.picker;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public class PickerUISettings {

	final List<String> items;
	final int backgroundColor;
	final boolean autoDismiss;
	final boolean itemsClickables;
	final boolean useBlur;

	private PickerUISettings(Builder builder) {
		items = builder.items;
		backgroundColor = builder.backgroundColor;
		autoDismiss = builder.autoDismiss;
		itemsClickables = builder.itemsClickables;
		useBlur = builder.useBlur;
	}

	public static class Builder {
		private List<String> items = new ArrayList<String>();
		private int backgroundColor = Color.WHITE;
		private boolean autoDismiss = true;
		private boolean itemsClickables = true;
		private boolean useBlur;

		public Builder withItems(List<String> items) {
			this.items = items;
			return this;
		}

		/** A color value or a color resource id. */
		public Builder withBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}

		public Builder withAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
			return this;
		}

		public Builder withItemsClickables(boolean itemsClickables) {
			this.itemsClickables = itemsClickables;
			return this;
		}

		/** The stand-in draws no blur; the flag is kept only. */
		public Builder withUseBlur(boolean useBlur) {
			this.useBlur = useBlur;
			return this;
		}

		public PickerUISettings build() {
			return new PickerUISettings(this);
		}
	}
}
