/*
 * Wraps app content in MaterialTheme with its default colour scheme, typography and shapes.
 */
package com.alneren.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun AlneRenTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
