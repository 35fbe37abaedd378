/*
 * Holds four package-visible fields with no methods; the code that builds the row assigns them.
 */
package com.jalvilix;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one album row, stored as the row's tag so recycled rows skip the lookups.
 */
class DirViewHolder {
    ImageView image;
    TextView name;
    TextView count;
    ImageView choose;
}
