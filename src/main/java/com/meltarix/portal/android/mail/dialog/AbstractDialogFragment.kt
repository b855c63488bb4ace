/*
 * An empty base class over DialogFragment that adds no members or behavior.
 */
package com.meltarix.portal.android.mail.dialog

import androidx.fragment.app.DialogFragment

abstract class AbstractDialogFragment : DialogFragment()
