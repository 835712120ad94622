package com.alneren.app.ui.permissions

/**
 * The single next step the setup flow is currently waiting on — pure data, so the
 * decision logic ([PermissionSetupCoordinator]) stays free of any UI runtime.
 */
sealed interface SetupAction {
    /** Runtime permissions still to ask for. */
    data class RequestRuntime(val permissions: Array<String>) : SetupAction

    /** Draw-over-apps not yet granted. */
    data object RequestOverlay : SetupAction

    /** Call-screening role not yet held. */
    data object RequestCallScreening : SetupAction
}
