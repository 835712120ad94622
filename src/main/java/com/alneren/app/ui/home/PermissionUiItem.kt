package com.alneren.app.ui.home

import com.alneren.app.ui.permissions.AppPermission

/** One row of the home screen's checklist. */
data class PermissionUiItem(
    val permission: AppPermission,
    val granted: Boolean,
)
