/*
 * Lets a container fetch item views by position, count them and move one item to another position.
 */
package com.eric.launcher;

import android.view.View;

interface SAdapter {
    View getView(int pos);

    int getCount();

    void exchange(int first, int second);
}
