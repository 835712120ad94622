package com.alneren.app.ui.permissions

import android.app.role.RoleManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads live grant state for every [AppPermission], including the two special-access grants
 * (overlay, call-screening role).
 *
 * Pure reads, no Compose/Activity dependency.
 */
@Singleton
class PermissionStatusReader @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun isGranted(permission: AppPermission): Boolean = when {
        // Treating a missing permission as granted keeps protectionEnabled and the setup flow from
        // stalling on older OS versions.
        !permission.isApplicableOnThisDevice() -> true // Not present on this OS — nothing to grant.
        // Overlay access is a settings toggle, so checkSelfPermission would not reflect it.
        permission == AppPermission.DrawOverlay -> Settings.canDrawOverlays(context)
        permission == AppPermission.CallScreeningRole -> isCallScreeningRoleHeld()
        else -> ContextCompat.checkSelfPermission(context, permission.manifestName) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun isCallScreeningRoleHeld(): Boolean {
        // This repeats the version gate so the helper never touches RoleManager below API 29, even
        // if it is called directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        // A missing RoleManager service counts as not held, so setup keeps asking instead of
        // reporting protection as on.
        val roleManager = ContextCompat.getSystemService(context, RoleManager::class.java)
            ?: return false
        return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
    }
}
