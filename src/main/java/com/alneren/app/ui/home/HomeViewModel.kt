package com.alneren.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alneren.app.domain.model.CallerLookup
import com.alneren.app.domain.model.PhoneNumber
import com.alneren.app.platform.notification.UnknownCallerNotifier
import com.alneren.app.ui.permissions.AppPermission
import com.alneren.app.ui.permissions.PermissionStatusReader
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backs the home screen. Re-derives the permission snapshot from [PermissionStatusReader]
 * when it is created and on every [refresh] call.
 */
class HomeViewModel @Inject constructor(
    private val permissionStatusReader: PermissionStatusReader,
    private val notifier: UnknownCallerNotifier,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        // Reads the real grants right away, so the first collected state is not the all-false,
        // zero-count default.
        refresh()
    }

    /** Re-reads do-I-hold-this for every required permission. Cheap and idempotent. */
    fun refresh() {
        // setupSequence() already drops entries this OS lacks, so totalCount depends on the API
        // level. On API 28 the call-screening role is dropped and the total is 4.
        val items = AppPermission.setupSequence().map { perm ->
            PermissionUiItem(permission = perm, granted = permissionStatusReader.isGranted(perm))
        }
        // The whole state is replaced in one assignment, so collectors never see counts that
        // disagree with the list.
        _state.value = HomeUiState(
            permissions = items,
            protectionEnabled = items.all { it.granted },
            grantedCount = items.count { it.granted },
            totalCount = items.size,
        )
    }

    /**
     * Fires a real [UnknownCallerNotifier] alert with a dummy unknown caller so the user can
     * verify that the notification actually shows. No SMS is offered for this alert.
     */
    fun triggerDemoAlert() {
        // The launch is tied to this ViewModel's lifetime through viewModelScope.
        viewModelScope.launch {
            notifier.showAlert(
                CallerLookup.Unknown(PhoneNumber("+48 500 000 000")),
                allowSendSms = false,
            )
        }
    }
}
