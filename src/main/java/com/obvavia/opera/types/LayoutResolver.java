package com.obvavia.opera.types;

import com.obvavia.opera.R;

/**
 * Maps the DetailCellType setting to the layout of a text cell.
 */
public class LayoutResolver {

	public enum LayoutType {
		SmallText, Text
	}

	/**
	 * 1 gives the small text cell; any other type the regular one.
	 */
	public static LayoutType getLayoutType(int cellType) {
		return cellType == 1 ? LayoutType.SmallText : LayoutType.Text;
	}

	public static int getLayoutId(LayoutType type) {
		return type == LayoutType.SmallText ? R.layout.cell_text_small : R.layout.cell_text;
	}

}
