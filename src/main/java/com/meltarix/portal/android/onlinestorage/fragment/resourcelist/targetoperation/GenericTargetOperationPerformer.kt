/*
 * Runs a children operation against its target resource through the repository. countConflicts
 * reads the target's current children from the repository and counts how many sources would land
 * on a name already taken there. perform writes the chosen conflict resolution into the
 * operation's builder and hands the operation to the repository to execute. showProgressDialog
 * does not depend on either of them and puts an indeterminate progress dialog on screen.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation

import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.fragment.IndeterminateProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractChildrenOperation
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository

class GenericTargetOperationPerformer(
    val operation: AbstractChildrenOperation,
    private val resourceRepository: ResourceRepository,
) {
    fun showProgressDialog(fragmentManager: FragmentManager, title: String, text: String) {
        // newInstance may return null, in which case nothing is shown; the dialog's class name
        // serves as the fragment tag.
        IndeterminateProgressDialogFragment.newInstance(title, text)?.show(fragmentManager, "IndeterminateProgressDialogFragment")
    }

    fun countConflicts(): Int {
        // Children that are themselves sources are dropped first, so a source already inside the
        // target is not counted as colliding with itself. For example, with target children a.txt
        // and b.txt and sources a.txt from elsewhere and c.txt, the name set is {a.txt, b.txt} and
        // the count is 1.
        val names = resourceRepository.getChildren(operation.targetResourceId).filter { child ->
            operation.builder().sources.none { it.resourceId == child.resourceId }
        }.map { it.name }.toSet()
        // Sources are counted, not names, so two sources both named a.txt against one existing
        // a.txt give 2.
        return operation.builder().sources.count { it.name in names }
    }

    fun perform(resolution: TargetOperationConflictResolution?) {
        // The resolution is set on the builder before execute so the executed operation carries
        // it; a null resolution is stored as given.
        operation.builder().conflictResolution = resolution
        resourceRepository.execute(operation)
    }
}
