package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DestinyScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun choosingAPendingDestinySavesItAsOwned() {
        val vm = DestinyViewModel(app)
        vm.load()
        vm.triggerDestinyChoice()
        val choice = vm.availableChoices.value!!.first()
        // The confirm dialog of the screen calls this with the picked card's id.
        vm.chooseDestiny(choice.id)
        shadowOf(Looper.getMainLooper()).idle()

        val reopened = DestinyViewModel(app)
        reopened.load()
        assertEquals(listOf(choice.id), reopened.ownedDestinyIds.value)
        assertFalse(reopened.pendingChoice.value!!)
        assertEquals(1, reopened.destinyLevels.value!![choice.id]!!.level)
    }
}
