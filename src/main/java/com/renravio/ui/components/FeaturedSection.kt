/*
 * Shows a heading above a horizontal strip of exam cards, one for each ExamSchedule in the list.
 * Each card computes its time left once with calculateTimeLeft, then hands that state to
 * runCountdown, which sends fresh values back through a callback that updates only that card. An
 * empty list shows the heading alone.
 */
package com.renravio.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renravio.data.model.ExamSchedule
import com.renravio.ui.screens.runCountdown

/**
 * Heading and a horizontal row of upcoming exams, each with a live countdown.
 */
@Composable
fun FeaturedSection(featuredExams: List<ExamSchedule>) {
    // Stacks the heading above the scrolling row.
    Column {
        Text(
            text = "আসন্ন পরীক্ষা",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items have no key, so each card's remembered state is tied to its position in the
            // list.
            items(featuredExams) { exam -> FeaturedExamCard(exam) }
        }
    }
}

@Composable
private fun FeaturedExamCard(exam: ExamSchedule) {
    // Computed on first composition so the card shows a value before the countdown's first update.
    var timeLeft by remember { mutableStateOf(calculateTimeLeft(exam.targetDateTime)) }
    // Restarts for a new target, and stops once the countdown has expired.
    LaunchedEffect(exam.targetDateTime) {
        // Passes the current value and a setter, and each update recomposes only this card.
        runCountdown(schedule = exam, timeLeft = timeLeft, onUpdate = { timeLeft = it })
    }
    // A fixed width keeps every card in the row the same size, whatever the subject name's length.
    ElevatedCard(modifier = Modifier.width(220.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = exam.subjectName ?: "",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            // A missing date or day shows as empty, so both missing gives " ()".
            Text(
                text = "${exam.formattedDate ?: ""} (${exam.examDay ?: ""})",
                style = MaterialTheme.typography.bodySmall
            )
            // Shows the two-digit parts, for example "02d 05h 09m 07s".
            Text(
                text = "${timeLeft.days}d ${timeLeft.hours}h ${timeLeft.minutes}m ${timeLeft.seconds}s",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
