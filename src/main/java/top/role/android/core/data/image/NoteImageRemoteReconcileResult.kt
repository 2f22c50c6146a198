/*
 * Carries the local file paths of image rows dropped during remote reconciliation.
 */
package top.role.android.core.data.image

data class NoteImageRemoteReconcileResult(
    val removedLocalPaths: List<String>,
)
