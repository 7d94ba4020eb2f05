/*
 * Checks that a quick note goes to the top of WorldChatViewModel's messages under the 道心札记 sender
 * and is stored with type 札记, so a new view model finds it.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorldChatViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun quickNoteAppearsInTheRumourFeedAndIsKept() {
        val chat = WorldChatViewModel(app)
        chat.addQuickNote("今日修行札记")
        // Read without waiting, so addQuickNote must update messages at once.
        assertEquals("今日修行札记", chat.messages.value!!.first().content)
        assertEquals("道心札记", chat.messages.value!!.first().senderName)
        // a fresh view model (the next visit) reads the note back from SharedPreferences
        assertTrue(WorldChatViewModel(app).messages.value!!.any { it.content == "今日修行札记" && it.type == "札记" })
    }
}
