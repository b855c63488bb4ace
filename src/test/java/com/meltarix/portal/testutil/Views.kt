package com.meltarix.portal.testutil

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The texts of all shown text views below [view] (snackbars included once shown). */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Measures and lays out [view] at phone size, so that lists have their rows. */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 480, 1600)
}
