package com.alneren.app.ui

import android.Manifest
import android.app.role.RoleManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneren.app.R
import com.alneren.app.ui.permissions.AppPermission
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    @Test
    fun showsChecklistWhenNothingGrantedAndActiveScreenOnceAllAreGrantedOnResume() {
        val sequence = AppPermission.setupSequence()
        compose.onNodeWithText(text(R.string.home_status_inactive)).assertExists()
        sequence.forEach { compose.onNodeWithText(text(it.labelResId)).assertExists() }
        compose.onNodeWithText(text(R.string.home_setup_status, 0, sequence.size)).assertExists()
        compose.onAllNodesWithText(text(R.string.home_action_neutral_mode)).assertCountEquals(0)

        grantEverything(compose.activity)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)

        compose.onNodeWithText(text(R.string.home_status_active)).assertExists()
        compose.onNodeWithText(text(R.string.home_action_neutral_mode)).assertExists()
        compose.onAllNodesWithText(text(R.string.home_setup_cta)).assertCountEquals(0)
    }
}

fun grantEverything(activity: android.app.Activity) {
    shadowOf(activity.application).grantPermissions(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.SEND_SMS,
    )
    ShadowSettings.setCanDrawOverlays(true)
    shadowOf(activity.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
}
