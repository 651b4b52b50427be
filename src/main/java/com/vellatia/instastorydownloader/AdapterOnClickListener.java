/*
 * Callback for taps and long presses on a row, by position.
 */
package com.vellatia.instastorydownloader;

import android.view.View;

public interface AdapterOnClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
