/*
 * Drives the app's protection setup from the home screen, one missing grant at a time. Each step
 * asks the coordinator for the next action and launches the matching request: runtime permissions,
 * overlay settings or the call-screening role. When that request returns, the view model is
 * refreshed and the coordinator is asked again. The loop ends when nothing is left to request or
 * the view model reports protection enabled. The status reader is injected by a context-available
 * listener, so it is ready when onCreate builds the coordinator.
 */
package com.alneren.app.ui

import android.app.role.RoleManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.alneren.app.AlneRenApplication
import com.alneren.app.R
import com.alneren.app.ui.home.HomeScreen
import com.alneren.app.ui.home.HomeUiState
import com.alneren.app.ui.home.HomeViewModel
import com.alneren.app.ui.permissions.PermissionSetupCoordinator
import com.alneren.app.ui.permissions.PermissionStatusReader
import com.alneren.app.ui.permissions.SetupAction
import com.alneren.app.ui.theme.AlneRenTheme

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    /**
     * This is set by the listener registered in init, and it is first read in onCreate.
     */
    @Inject lateinit var permissionStatusReader: PermissionStatusReader

    private val homeViewModel: HomeViewModel by viewModels()

    init {
        // The graph is injected when the context becomes available, during super.onCreate.
        addOnContextAvailableListener { (application as AlneRenApplication).inject(this) }
    }

    /**
     * Overriding this factory makes the viewModels delegate build HomeViewModel through the
     * application's factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as AlneRenApplication).viewModelFactory

    /**
     * This is created in onCreate because it needs the injected reader; the launcher callbacks
     * that use it can only fire after that.
     */
    private lateinit var setupCoordinator: PermissionSetupCoordinator

    private val runtimePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        homeViewModel.refresh()
        // For example, results {A=true, B=false} leave only B in denied.
        val denied = results.filterValues { granted -> !granted }
        if (denied.isEmpty()) {
            continueSetupIfNeeded()
            return@registerForActivityResult
        }

        // If the rationale check is false right after a denial, the system will no longer show the
        // dialog, so asking again would do nothing.
        val permanentlyDenied = denied.keys.any { permission ->
            !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }
        if (permanentlyDenied) {
            Toast.makeText(this, R.string.perm_open_settings_hint, Toast.LENGTH_LONG).show()
            // Coming back from app settings goes through specialAccessLauncher, which refreshes
            // and continues.
            launchAppPermissionSettings()
            return@registerForActivityResult
        }
        continueSetupIfNeeded()
    }

    private val specialAccessLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is ignored; the real state is read again through refresh and the
        // coordinator.
        homeViewModel.refresh()
        continueSetupIfNeeded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCoordinator = PermissionSetupCoordinator(permissionStatusReader)
        setContent {
            AlneRenTheme {
                HomeScreen(
                    onStartSetup = ::startSetup,
                    model = homeViewModel,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This picks up grants the user changed outside this flow, such as in system settings.
        homeViewModel.refresh()
    }

    private fun startSetup() {
        // Unlike continueSetupIfNeeded, the button path advances without checking
        // protectionEnabled.
        advanceSetup()
    }

    private fun continueSetupIfNeeded() {
        if (homeViewModel.state.value.protectionEnabled) return
        advanceSetup()
    }

    private fun advanceSetup() {
        // A null result means nothing is left to request, so the chain stops.
        when (val next = setupCoordinator.nextAction()) {
            null -> Unit
            is SetupAction.RequestRuntime -> runtimePermissionLauncher.launch(next.permissions)
            SetupAction.RequestOverlay -> launchOverlaySettings()
            SetupAction.RequestCallScreening -> launchCallScreeningRoleRequest()
        }
    }

    private fun launchOverlaySettings() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:$packageName"),
        )
        specialAccessLauncher.launch(intent)
    }

    private fun launchAppPermissionSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName"),
        )
        specialAccessLauncher.launch(intent)
    }

    private fun launchCallScreeningRoleRequest() {
        // RoleManager exists only from Q, so on older devices the role step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            continueSetupIfNeeded()
            return
        }
        val roleManager = ContextCompat.getSystemService(this, RoleManager::class.java)
        // Without the role on this device nothing is left to ask for, so setup stops here; going
        // on would ask for the role again and again.
        if (roleManager == null ||
            !roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)
        ) {
            return
        }
        // If the role is already held there is nothing to ask for, so setup moves on.
        if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
            continueSetupIfNeeded()
            return
        }
        // The role dialog's result returns through specialAccessLauncher, which refreshes and
        // continues.
        specialAccessLauncher.launch(
            roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
        )
    }
}
