/*
 * Renders the home screen, which shows one of two layouts depending on a single flag in the state
 * collected from the view model. HomeScreen reads that state and passes each branch only what it
 * needs. The setup branch gets the whole state plus the caller's navigation callback. The active
 * branch gets only the model's demo-alert function. Both branches start with ProtectionHeader,
 * which picks its colour, icon and both strings from the same enabled flag, so the header and the
 * branch always agree. This file keeps no state of its own; everything comes from the view model
 * or the caller.
 */
package com.alneren.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alneren.app.R

/**
 * The view model comes from hiltViewModel() unless the caller passes one, so tests or previews can
 * pass their own.
 */
@Composable
fun HomeScreen(
    onStartSetup: () -> Unit,
    model: HomeViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. The `by`
    // delegate makes each new state emission recompose this function.
    val state by model.state.collectAsStateWithLifecycle()
    Scaffold { innerPadding ->
        if (state.protectionEnabled) {
            // The method reference hands the model's function down as the click handler, so
            // ActiveHomeContent never sees the view model or its state.
            ActiveHomeContent(innerPadding, model::triggerDemoAlert)
        } else {
            SetupHomeContent(state, innerPadding, onStartSetup)
        }
    }
}

@Composable
private fun SetupHomeContent(state: HomeUiState, innerPadding: PaddingValues, onStartSetup: () -> Unit) {
    // The modifier order matters. The background is drawn before innerPadding is applied, so it
    // fills the inset area too. The 20dp horizontal padding is then added inside the scaffold
    // padding.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(innerPadding)
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // This branch only shows when protection is off, so the header is fixed to its disabled
        // look.
        item { ProtectionHeader(enabled = false) }
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // There is one row per permissions entry, in list order. An empty list leaves
                    // the card with only its 20dp padding. Each label string is looked up from its
                    // resource ID during composition.
                    state.permissions.forEach { item ->
                        SetupChecklistRow(
                            text = stringResource(item.permission.labelResId),
                            checked = item.granted,
                        )
                    }
                }
            }
        }
        item {
            Text(
                text = stringResource(R.string.home_setup_title),
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        item {
            Button(
                onClick = onStartSetup,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.home_setup_cta))
            }
        }
        // grantedCount and totalCount fill the placeholders of the status string in that order.
        // For example, 2 and 3 give the resource's format with 2 first and 3 second. Swapping the
        // arguments would swap the numbers shown.
        item {
            Text(
                text = stringResource(
                    R.string.home_setup_status,
                    state.grantedCount,
                    state.totalCount,
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun SetupChecklistRow(text: String, checked: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The icon shape and its tint both switch on the same checked flag. A granted item shows a
        // primary-coloured check, and a missing one shows an outline-coloured empty circle.
        Icon(
            imageVector = if (checked) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        )
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun ActiveHomeContent(innerPadding: PaddingValues, onTriggerDemoAlert: () -> Unit) {
    // This uses the same layout values as the setup branch, so the header sits in the same place
    // in both states.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(innerPadding)
            .padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item { ProtectionHeader(enabled = true) }
        item {
            Button(
                onClick = onTriggerDemoAlert,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The icon, the 8dp spacer and the label are laid out in the Button's own row.
                Icon(Icons.Filled.Person, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.home_action_neutral_mode))
            }
        }
    }
}

@Composable
private fun ProtectionHeader(enabled: Boolean) {
    // A primary colour means protection is on, and the error colour means it is off.
    val containerColor = if (enabled) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.error
    }
    val textRes = if (enabled) R.string.home_status_active else R.string.home_status_inactive
    val subtitleRes = if (enabled) R.string.home_status_active_subtitle else R.string.home_status_inactive_subtitle

    // contentColor is set to white whatever the theme, so the icon and both texts inside default
    // to white on either container colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor, contentColor = Color.White),
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (enabled) Icons.Filled.Shield else Icons.Filled.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                )
                // This adds a fixed 12dp gap between the 40dp icon and the status headline.
                Spacer(modifier = Modifier.size(12.dp))
                Text(
                    text = stringResource(textRes),
                    style = MaterialTheme.typography.headlineLarge,
                )
            }
            Text(
                text = stringResource(subtitleRes),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
