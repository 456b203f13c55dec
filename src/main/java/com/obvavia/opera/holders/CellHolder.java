/*
 * One public field keeps a list cell's image view for rebinding.
 */
package com.obvavia.opera.holders;

import android.widget.ImageView;

public class CellHolder {
	public ImageView imageView;
}
