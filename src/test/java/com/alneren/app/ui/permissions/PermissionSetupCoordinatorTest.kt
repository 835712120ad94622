/*
 * Builds the coordinator over a real PermissionStatusReader on the app and changes grant state
 * through Robolectric shadows. It checks that nextAction returns the first missing step: one
 * runtime permission at a time in a fixed order, then the overlay, then the call-screening role,
 * then null.
 */
package com.alneren.app.ui.permissions

import android.Manifest
import android.app.role.RoleManager
import android.os.Build
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneren.app.app
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class PermissionSetupCoordinatorTest {

    private val coordinator = PermissionSetupCoordinator(PermissionStatusReader(app))

    private fun runtimeRequest() = (coordinator.nextAction() as SetupAction.RequestRuntime).permissions

    @Test
    fun firstMissingRuntimePermissionAloneThenOverlayThenRoleThenNothing() {
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE), runtimeRequest())
        // READ_PHONE_STATE and SEND_SMS are granted together, yet only READ_CONTACTS is requested
        // next. The fixed order decides, and granted permissions are skipped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
        assertArrayEquals(arrayOf(Manifest.permission.READ_CONTACTS), runtimeRequest())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        assertEquals(SetupAction.RequestOverlay, coordinator.nextAction())
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(SetupAction.RequestCallScreening, coordinator.nextAction())

        // Below API 29 the call-screening role does not exist, so it counts as granted.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is changed through reflection. It is restored in
        // finally so later code in the process sees the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            assertNull(coordinator.nextAction())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        // Back on the real SDK, a held role leaves nothing to do.
        assertNull(coordinator.nextAction())
    }
}
