package com.alneren.app.ui.permissions

import android.Manifest
import android.app.role.RoleManager
import android.os.Build
import androidx.annotation.StringRes
import com.alneren.app.R

/**
 * One permission/role the app needs for the full baseline alert.
 *
 * Ordered in the sequence the setup flow presents them: the runtime permissions first, then
 * the two special-access grants (overlay + call screening).
 *
 * Version gates track the API levels at which each permission/role exists:
 *  - Overlay (`Settings.canDrawOverlays`) has existed since API 23.
 *  - `RoleManager` and the call-screening role arrive at API 29.
 */
enum class AppPermission(
    val manifestName: String,
    @StringRes val labelResId: Int,
    val minSdk: Int,
    /** True  → not checked via [android.content.pm.PackageManager.PERMISSION_GRANTED]. */
    val isSpecialAccess: Boolean = false,
) {
    /**
     * The declaration order matches setupSequence(). Runtime entries are requested in that order,
     * one at a time.
     */
    ReadPhoneState(
        manifestName = Manifest.permission.READ_PHONE_STATE,
        labelResId = R.string.perm_phone_state_label,
        minSdk = Build.VERSION_CODES.LOLLIPOP,
    ),
    ReadContacts(
        manifestName = Manifest.permission.READ_CONTACTS,
        labelResId = R.string.perm_contacts_label,
        minSdk = Build.VERSION_CODES.LOLLIPOP,
    ),
    SendSms(
        manifestName = Manifest.permission.SEND_SMS,
        labelResId = R.string.perm_sms_label,
        minSdk = Build.VERSION_CODES.LOLLIPOP,
    ),
    /**
     * SYSTEM_ALERT_WINDOW cannot be granted through a runtime request. isSpecialAccess keeps it
     * out of RequestRuntime, and the reader checks it with Settings.canDrawOverlays instead.
     */
    DrawOverlay(
        manifestName = Manifest.permission.SYSTEM_ALERT_WINDOW,
        labelResId = R.string.perm_overlay_label,
        minSdk = Build.VERSION_CODES.M,
        isSpecialAccess = true,
    ),
    /**
     * manifestName holds a role name here, not a permission. The reader special-cases this entry,
     * so it never reaches checkSelfPermission.
     */
    CallScreeningRole(
        manifestName = RoleManager.ROLE_CALL_SCREENING,
        labelResId = R.string.perm_screening_label,
        minSdk = Build.VERSION_CODES.Q,
        isSpecialAccess = true,
    ),
    ;

    /** True when this build of the OS actually exposes the permission/role at all. */
    fun isApplicableOnThisDevice(): Boolean = Build.VERSION.SDK_INT >= minSdk

    /**
     * The list order below is what drives setup, not the declaration order. Entries whose minSdk
     * is above the running SDK are filtered out.
     */
    companion object {
        /** The ordered flow the setup screen walks, with non-applicable entries dropped. */
        fun setupSequence(): List<AppPermission> = listOf(
            ReadPhoneState,
            ReadContacts,
            SendSms,
            DrawOverlay,
            CallScreeningRole,
        ).filter { it.isApplicableOnThisDevice() }
    }
}
