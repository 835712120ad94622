/*
 * Carries one alert's title, message, number, optional country and theme, which defaults to the
 * warning theme.
 */
package com.alneren.app.platform.notification

import com.alneren.app.platform.overlay.OverlayTheme

data class CallerAlertText(
    val title: String,
    val message: String,
    val number: String,
    val country: String? = null,
    val theme: OverlayTheme = OverlayTheme.WARNING,
)
