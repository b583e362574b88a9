/*
 * Clicks each bottom-bar tab in turn and waits for a text that only its screen shows, then ends
 * back on Home.
 */
package com.renravio

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class NavigationTest : AppTestBase() {
    /** Clicks the bottom bar item, not a top-bar title with the same text. */
    private fun tab(label: String) {
        waitFor(label)
        // Only nodes with the Tab role match. Of several matches, the first one is clicked.
        val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        compose.onAllNodes(hasText(label) and isTab)[0].performClick()
    }

    @Test
    fun bottomItemsOpenTheirScreens() {
        launch()
        waitFor("বুক শপ")
        tab("রুটিন")
        waitFor("পরীক্ষার রুটিন")
        tab("আমার পিডিএফ")
        // With no purchases stubbed, the My PDF screen shows its empty message. Its Back button is
        // pressed before the next tab is chosen.
        waitFor("আপনার কোনো কেনা বই নেই")
        compose.onNodeWithContentDescription("Back").performClick()
        tab("নোটিফিকেশন")
        waitFor("কোনো নোটিফিকেশন নেই")
        tab("প্রোফাইল")
        waitFor("ডার্ক মোড")
        tab("হোম")
        waitFor("বুক শপ")
    }
}
