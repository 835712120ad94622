/*
 * Launches MainActivity under a compose rule and checks the home screen against string resources.
 * Setup is driven by answering the activity-for-result requests that the activity shadow records,
 * one request per call. These are the runtime permission dialogs, the overlay settings page, the
 * role request and the app-details page after a denial. Granting in the shadows before each answer
 * lets the next step see the new state. The last test presses the test-alert action and checks the
 * resulting warning overlay.
 */
package com.alneren.app.ui

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneren.app.R
import com.alneren.app.app
import com.alneren.app.grantEverything
import com.alneren.app.recordPlayers
import com.alneren.app.shownOverlay
import com.alneren.app.shows
import com.alneren.app.textOf
import com.alneren.app.ui.permissions.AppPermission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Formats the resource with its arguments, so the assertions follow the strings resources and
     * not literal text.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    /**
     * Dropping to STARTED and coming back runs onPause and then onResume, so resume-time work sees
     * the new grants.
     */
    private fun resume() {
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    /** Answers the pending runtime permission request as the system does; returns what it asked for. */
    private fun answerPermissionRequest(result: Int): Array<String> {
        val shadow = shadowOf(compose.activity)
        // Each read consumes the oldest unread request.
        val request = shadow.nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Grants go to the app shadow before the result arrives, so checks made when handling the
        // result already see them.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*names)
        val answer = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result })
        // The original request intent is passed back, so the result reaches the launcher that made
        // the request.
        shadow.receiveResult(request, Activity.RESULT_OK, answer)
        return names
    }

    @Test
    fun showsChecklistWhenNothingGrantedAndActiveScreenOnceAllAreGrantedOnResume() {
        val sequence = AppPermission.setupSequence()
        compose.onNodeWithText(text(R.string.home_status_inactive)).assertExists()
        sequence.forEach { compose.onNodeWithText(text(it.labelResId)).assertExists() }
        // Nothing is granted yet, so the progress reads 0 out of the length of the setup sequence.
        compose.onNodeWithText(text(R.string.home_setup_status, 0, sequence.size)).assertExists()
        // The test-alert action appears only once everything is granted.
        compose.onAllNodesWithText(text(R.string.home_action_neutral_mode)).assertCountEquals(0)

        grantEverything()
        resume()

        compose.onNodeWithText(text(R.string.home_status_active)).assertExists()
        compose.onNodeWithText(text(R.string.home_action_neutral_mode)).assertExists()
        compose.onAllNodesWithText(text(R.string.home_setup_cta)).assertCountEquals(0)
    }

    @Test
    fun setupRequestsEachRuntimePermissionInOrderThenOverlayThenRole() {
        val activity = compose.activity
        val shadow = shadowOf(activity)
        // The role must be available, or setup stops before the role request, as the next test
        // shows.
        shadowOf(activity.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING)

        compose.onNodeWithText(text(R.string.home_setup_cta)).performClick()
        // Each of the three runtime permissions is asked for alone, in this order.
        for (permission in listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS)) {
            assertArrayEquals(arrayOf(permission), answerPermissionRequest(PackageManager.PERMISSION_GRANTED))
        }
        val overlay = shadow.nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        // The overlay settings page is opened for this app's own package.
        assertEquals("package:${app.packageName}", overlay.intent.dataString)
        // Overlay permission is granted before the result arrives, so setup moves on to the role.
        ShadowSettings.setCanDrawOverlays(true)
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null)

        val role = shadow.nextStartedActivityForResult
        assertEquals("android.app.role.action.REQUEST_ROLE", role.intent.action)
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        shadow.receiveResult(role.intent, Activity.RESULT_OK, null)

        compose.onNodeWithText(text(R.string.home_status_active)).assertExists()
    }

    @Test
    fun setupStopsWhenTheCallScreeningRoleIsUnavailable() {
        grantEverything()
        // The role is neither held nor added as available, so pressing setup starts no activity
        // and the status stays inactive.
        shadowOf(app.getSystemService(RoleManager::class.java)).removeHeldRole(RoleManager.ROLE_CALL_SCREENING)

        compose.onNodeWithText(text(R.string.home_setup_cta)).performClick()

        assertNull(shadowOf(compose.activity).nextStartedActivityForResult)
        compose.onNodeWithText(text(R.string.home_status_inactive)).assertExists()
    }

    @Test
    fun permanentlyDeniedPermissionOpensTheAppsSettings() {
        val shadow = shadowOf(compose.activity)
        compose.onNodeWithText(text(R.string.home_setup_cta)).performClick()
        // One denial of the first request is enough for the test to expect the hint toast and the
        // app-details page.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED)

        assertEquals(text(R.string.perm_open_settings_hint), ShadowToast.getTextOfLatestToast())
        val settings = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    @Test
    fun testAlertShowsWarningOverlayForTheDummyCallerWithVoiceAndNoSmsButton() {
        grantEverything()
        resume()
        // Players are recorded only after resume, so players.single() counts just the one the test
        // alert creates.
        val players = recordPlayers()

        // Clicked through its semantics action: compose's idle wait would never end under the
        // overlay's endless animations.
        compose.onNodeWithText(text(R.string.home_action_neutral_mode)).fetchSemanticsNode()
            .config[SemanticsActions.OnClick].action!!.invoke()

        val overlay = shownOverlay()!!
        try {
            assertEquals(text(R.string.alert_title_unknown), overlay.textOf(R.id.overlay_title))
            // The test alert uses this fixed number and the country text "Polska", and it hides
            // the SMS button.
            assertEquals("+48 500 000 000", overlay.textOf(R.id.overlay_number))
            assertEquals("Polska", overlay.textOf(R.id.overlay_country))
            assertFalse(overlay.shows(R.id.overlay_send_sms))
            assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        } finally {
            // Runs even when an assertion fails, so the window is always closed through its
            // button.
            overlay.findViewById<View>(R.id.overlay_close)!!.performClick()
        }
    }
}
