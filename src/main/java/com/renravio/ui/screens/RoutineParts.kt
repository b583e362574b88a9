/*
 * Pieces of the exam routine screen: a title, a refresh action that calls loadData, year tabs, an
 * empty message, a serial number slot, a label and a countdown loop. Tabs are matched to the
 * selection by comparing yearName strings. The countdown recomputes the time left from the
 * schedule's target every second instead of subtracting from the last value.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renravio.data.model.ExamRoutine
import com.renravio.data.model.ExamSchedule
import com.renravio.ui.components.TimeLeft
import com.renravio.ui.components.calculateTimeLeft
import kotlinx.coroutines.delay

@Composable
fun RoutineTopBarTitle() {
    Text(text = "পরীক্ষার রুটিন", fontWeight = FontWeight.Bold)
}

@Composable
fun RoutineScreenActions(loadData: () -> Unit) {
    IconButton(onClick = loadData) {
        Icon(Icons.Filled.Refresh, contentDescription = "রিফ্রেশ")
    }
}

/**
 * One tab per routine year; shows nothing while there are no routines.
 */
@Composable
fun RoutineYearTabs(allExams: List<ExamRoutine>, selectedYear: String, onSelectYear: (String) -> Unit) {
    if (allExams.isEmpty()) return
    // No match gives -1, which is raised to 0: with selectedYear "" the indicator sits on the
    // first tab although no tab counts as selected.
    val selectedIndex = allExams.indexOfFirst { it.yearName == selectedYear }.coerceAtLeast(0)
    ScrollableTabRow(selectedTabIndex = selectedIndex, edgePadding = 16.dp) {
        allExams.forEach { routine ->
            val year = routine.yearName ?: ""
            Tab(
                selected = year == selectedYear,
                onClick = { onSelectYear(year) },
                text = { Text(year) }
            )
        }
    }
}

@Composable
fun EmptyScheduleMessage() {
    Text(
        text = "এই বর্ষের কোনো পরীক্ষা নেই",
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@Composable
fun ExamScheduleLeading(schedule: ExamSchedule) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Shows the schedule's serialNo as its string form, centered in bold.
        Text(text = schedule.serialNo.toString(), fontWeight = FontWeight.Bold)
    }
}

@Composable
fun TimeLeftBadgeLabel() {
    Text("শেষ")
}

/**
 * Starting from timeLeft, hands a fresh value to onUpdate every second until it is expired.
 */
suspend fun runCountdown(schedule: ExamSchedule, timeLeft: TimeLeft, onUpdate: (TimeLeft) -> Unit) {
    var current = timeLeft
    // An already expired timeLeft returns at once without calling onUpdate. Otherwise each pass
    // waits a second and recomputes from targetDateTime, so errors do not add up, and the last
    // value delivered is the expired one. Cancelling the coroutine stops the loop at delay.
    while (!current.isExpired) {
        delay(1000)
        current = calculateTimeLeft(schedule.targetDateTime)
        onUpdate(current)
    }
}
