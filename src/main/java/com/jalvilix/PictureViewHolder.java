/*
 * Caches one grid cell's child views so that recycled cells skip repeated lookups.
 */
package com.jalvilix;

import android.widget.Button;
import android.widget.ImageView;

class PictureViewHolder {
    ImageView changeCheck;
    ImageView image;
    ImageView videoIcon;
    ImageView notSelectable;
    Button checkButton;
}
