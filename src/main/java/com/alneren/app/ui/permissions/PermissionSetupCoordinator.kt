package com.alneren.app.ui.permissions

/**
 * Decides the next action in the first-run permission setup flow — a pure function of the
 * current [PermissionStatusReader] snapshot.
 */
class PermissionSetupCoordinator(
    private val statusReader: PermissionStatusReader,
) {
    /**
     * The next thing the user needs to do, or `null` once every applicable permission is
     * granted (the flow is complete).
     *
     * Ordering: runtime permissions first (the first missing one), then the two
     * special-access grants (overlay, then call-screening role).
     */
    fun nextAction(): SetupAction? {
        // isGranted already reports non-applicable entries as granted, so they never become
        // pending.
        val pending = AppPermission.setupSequence().filterNot(statusReader::isGranted)
        if (pending.isEmpty()) return null

        // Only the first missing runtime permission is requested. If contacts and SMS are both
        // missing, only READ_CONTACTS is asked for this round.
        val runtime = pending.filterNot(AppPermission::isSpecialAccess)
        if (runtime.isNotEmpty()) {
            return SetupAction.RequestRuntime(arrayOf(runtime.first().manifestName))
        }

        // Overlay is asked for before the role. The else branch is reached only if some other
        // special-access entry exists.
        return when {
            AppPermission.DrawOverlay in pending -> SetupAction.RequestOverlay
            AppPermission.CallScreeningRole in pending -> SetupAction.RequestCallScreening
            else -> null
        }
    }
}
