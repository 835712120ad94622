package com.alneren.app.ui.home

/** The home screen's state: the live grant snapshot plus simple aggregates. */
data class HomeUiState(
    val permissions: List<PermissionUiItem> = emptyList(),
    /** True when every required permission/role is granted. */
    val protectionEnabled: Boolean = false,
    val grantedCount: Int = 0,
    val totalCount: Int = 0,
)
