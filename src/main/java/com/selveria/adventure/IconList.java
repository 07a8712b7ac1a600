/*
 * Position-indexed list of icon paths, each with an intent opening its item.
 */
package com.selveria.adventure;

import android.content.Context;
import android.content.Intent;

public interface IconList {
    int iconNumber();
    String iconAt(int position);
    Intent startingIntentFor(Context context, int position);
}
