/*
 * Builds the exam routine screen: on first composition it launches a coroutine that loads routine
 * data into remembered state holders, and it renders a spinner, an error text or a scrollable list
 * from that state. The state objects themselves are handed to the loader, which writes results
 * back into them, and each write recomposes the screen. The list holds an optional featured
 * section, year tabs and the schedules of the selected year. Each schedule card runs its own
 * countdown effect that keeps a remaining-time value current until it expires.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Badge
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.renravio.data.model.ExamRoutine
import com.renravio.data.model.ExamSchedule
import com.renravio.ui.components.AppBottomNavigation
import com.renravio.ui.components.FeaturedSection
import com.renravio.ui.components.calculateTimeLeft

import kotlinx.coroutines.launch

@Composable
fun RoutineScreen(navController: NavController) {
    // Each value is kept as a MutableState object and not only a delegated value, so the loader
    // coroutine can write into the same holders that the delegates below read.
    val featuredExamsState = remember { mutableStateOf<List<ExamSchedule>>(emptyList()) }
    val featuredExams by featuredExamsState
    val allExamsState = remember { mutableStateOf<List<ExamRoutine>>(emptyList()) }
    val allExams by allExamsState
    val isLoadingState = remember { mutableStateOf(true) }
    val isLoading by isLoadingState
    // Starts as an empty string, which matches no year until the loader or the year tabs set it,
    // so no schedules show before then.
    val selectedYearState = remember { mutableStateOf("") }
    var selectedYear by selectedYearState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val errorMessage by errorMessageState
    val scope = rememberCoroutineScope()

    // Keyed on the scope, so the same lambda survives recomposition and is shared by the
    // first-load effect and the top bar action; each call starts a new coroutine.
    val loadData: () -> Unit = remember(scope) {
        {
            // The scope comes from rememberCoroutineScope, so a running load is cancelled when
            // this screen leaves the composition.
            scope.launch {
                loadRoutineData(isLoadingState, errorMessageState, featuredExamsState, allExamsState, selectedYearState)
            }
        }
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loadData()
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { RoutineTopBarTitle() },
                actions = { RoutineScreenActions(loadData) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        bottomBar = { AppBottomNavigation(navController = navController) }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Branch order matters: loading wins over everything, and the error text only replaces
            // the list when no exams are loaded, so an error that arrives with existing data still
            // shows the list.
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                errorMessage != null && allExams.isEmpty() -> {
                    Text(
                        text = errorMessage!!,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 24.dp)
                    ) {
                        // The featured item is left out of the list when there are no featured
                        // exams.
                        if (featuredExams.isNotEmpty()) {
                            item { FeaturedSection(featuredExams = featuredExams) }
                        }

                        item {
                            RoutineYearTabs(
                                allExams = allExams,
                                selectedYear = selectedYear,
                                onSelectYear = { selectedYear = it }
                            )
                        }

                        // Takes the first year whose yearName equals the selection; with years
                        // "2024" and "2025" and "2025" selected, that year's schedules are listed,
                        // and a selection that matches none yields the empty message.
                        val currentSchedule = allExams.find { it.yearName == selectedYear }?.schedules ?: emptyList()
                        if (currentSchedule.isEmpty() && !isLoading) {
                            item { EmptyScheduleMessage() }
                        } else {
                            // No key is supplied, so items are identified by position in the list.
                            items(currentSchedule) { schedule ->
                                ExamScheduleItem(schedule)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one schedule as a card with a circular leading area, the subject and date in a flexible
 * middle column, and a live countdown or expired badge at the end.
 */
@Composable
fun ExamScheduleItem(schedule: ExamSchedule) {
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.size(40.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.secondaryContainer
            ) {
                ExamScheduleLeading(schedule = schedule)
            }
            
            Spacer(modifier = Modifier.width(16.dp))
            
            Column(modifier = Modifier.weight(1f)) {
                // A null subject name is replaced by a fixed fallback label.
                Text(
                    text = schedule.subjectName ?: "বিষয় পাওয়া যায়নি",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.height(2.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.CalendarMonth,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Null date or day parts become empty strings, so a date of "12 Mar" with no
                    // day renders as "12 Mar ()".
                    Text(
                        text = "${schedule.formattedDate ?: ""} (${schedule.examDay ?: ""})",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            
            Column(horizontalAlignment = Alignment.End) {
                // Seeded once from the target time; remember has no key, so this initial value is
                // not recomputed if the item is reused, and later values come only from the
                // countdown.
                var timeLeft by remember { mutableStateOf(calculateTimeLeft(schedule.targetDateTime)) }
                // Keyed on targetDateTime, so the countdown is cancelled and restarted when the
                // target changes; it gets the value current at launch and reports each new value
                // through onUpdate, whose state write recomposes this column.
                LaunchedEffect(schedule.targetDateTime) {
                    runCountdown(schedule = schedule, timeLeft = timeLeft, onUpdate = { timeLeft = it })
                }
                
                // Parts are printed without zero padding, so 2 days, 5 hours, 3 minutes and 9
                // seconds shows as "2d 5h 3m 9s"; once isExpired is set, the badge replaces both
                // texts.
                if (!timeLeft.isExpired) {
                    Text(
                        text = "${timeLeft.days}d ${timeLeft.hours}h ${timeLeft.minutes}m ${timeLeft.seconds}s",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = "অবশিষ্ট",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.labelSmall
                    )
                } else {
                    // Shown only for expired countdowns, using the error container color.
                    Badge(containerColor = MaterialTheme.colorScheme.errorContainer) {
                        TimeLeftBadgeLabel()
                    }
                }
            }
        }
    }
}
