/*
 * Checks the exam routine screen with two year tabs, each holding one exam. The first year's exam
 * lies in the future and shows a countdown. The second year's exam has passed and shows a finished
 * badge. Target times are computed from the current clock, so the outcome does not depend on the
 * day the test runs.
 */
package com.renravio

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Test

class RoutineTest : AppTestBase() {
    private fun at(t: LocalDateTime) = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    /**
     * Only the id, subject and target time vary. The start, end and formatted times are null.
     */
    private fun exam(id: Int, subject: String, target: String) =
        """{"id":$id,"serial_no":$id,"subject_name":"$subject","exam_date":"x","formatted_date":"১০ জুন","exam_day":"সোমবার","start_time":null,"end_time":null,"formatted_time":null,"target_datetime":"$target","is_featured":false}"""

    @Test
    fun routineShowsYearTabsWithTheirExamsAndCountdowns() {
        // A target 3 days, 5 hours and 30 minutes ahead shows "03d 05h". The extra 30 minutes keep
        // the hours at 05 while the test runs.
        val ahead = at(LocalDateTime.now().plusDays(3).plusHours(5).plusMinutes(30))
        val past = at(LocalDateTime.now().minusDays(1))
        json("exam/all-exams.php", """{"status":true,"message":"ok","data":[
            {"year_name":"১ম বর্ষ","total_subjects":1,"schedules":[${exam(1, "বাংলা", ahead)}]},
            {"year_name":"২য় বর্ষ","total_subjects":1,"schedules":[${exam(2, "ইংরেজি", past)}]}]}""")
        launch()

        click("রুটিন")
        waitFor("১ম বর্ষ")
        waitFor("২য় বর্ষ")
        waitFor("বাংলা")
        waitFor("03d 05h", substring = true)
        waitFor("অবশিষ্ট")

        click("২য় বর্ষ")
        waitFor("ইংরেজি")
        waitGone("বাংলা")
        // The second year's exam has passed, so its badge replaces the countdown.
        waitFor("শেষ")
        waitGone("অবশিষ্ট")
    }
}
