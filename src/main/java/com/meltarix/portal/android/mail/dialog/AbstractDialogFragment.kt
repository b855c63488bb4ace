package com.meltarix.portal.android.mail.dialog

import androidx.fragment.app.DialogFragment

/** Base class of the mail module's dialogs. */
abstract class AbstractDialogFragment : DialogFragment()
