/*
 * Click listener in the library module whose onClick has an empty body.
 */
package com.example.lib;

import android.view.View;

public class LibClick implements View.OnClickListener {
    public void onClick(View view) {
    }
}
