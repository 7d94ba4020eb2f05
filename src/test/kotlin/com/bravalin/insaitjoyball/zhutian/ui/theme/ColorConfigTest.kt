package com.bravalin.insaitjoyball.zhutian.ui.theme

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorConfigTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun choosingAPresetRecolorsAtOnceAndIsKept() {
        val night = ColorConfig.getDarkPresetByKey("night")!!
        ColorConfig.applyPreset(app, night)
        assertEquals(night.paper, InkColors.paper)
        assertEquals(night.ink, InkColors.ink)
        // InkTheme reads the stored key on the next start
        assertEquals("night", ColorConfig.getPresetKey(app))
        // an unknown key finds nothing (colorPresetByKey would fall back to the first preset)
        assertNull(ColorConfig.getDarkPresetByKey("gone"))
        InkColors.applyPreset(availableColorPresets.first())
    }
}
