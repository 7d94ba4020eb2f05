/*
 * Checks that UnlockRules maps a Cultivator's realm and stage to an UnlockStage, and that canUse
 * compares that stage with what RouteUnlockMapping requires for a route. The second test shows the
 * stage also depends on stored progress. A ranking entry in "offline_ranking" and the weekly sect
 * contribution kept by OfflineProgress each move a Foundation character up one step. A fresh
 * UnlockRules is built after each write.
 */
package com.bravalin.insaitjoyball.zhutian.progress

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage
import com.bravalin.insaitjoyball.zhutian.ui.navigation.RouteUnlockMapping
import com.bravalin.insaitjoyball.zhutian.ui.navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnlockRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Builds a Cultivator with only realm and stage set, leaving every other field at its default.
     */
    private fun at(realm: RealmType, stage: RealmStage) = Cultivator(realm = realm, realmStage = stage)

    @Test
    fun stageFollowsRealmAndNewCharacterGatesHigherRoutes() {
        val rules = UnlockRules(context)
        // With no character at all the stage is START.
        assertEquals(UnlockStage.START, rules.currentStage(null))
        val fresh = rules.currentStage(at(RealmType.LIAN_QI, RealmStage.EARLY))
        assertEquals(UnlockStage.QI_EARLY, fresh)
        assertEquals(UnlockStage.QI_PERFECTION, rules.currentStage(at(RealmType.LIAN_QI, RealmStage.PERFECTION)))
        assertEquals(UnlockStage.FOUNDATION_EARLY, rules.currentStage(at(RealmType.ZHU_JI, RealmStage.EARLY)))
        // ZHU_JI at PERFECTION maps to the preparation stage for the next realm, not to a further
        // Foundation stage.
        assertEquals(UnlockStage.GOLDEN_CORE_PREP, rules.currentStage(at(RealmType.ZHU_JI, RealmStage.PERFECTION)))
        assertEquals(UnlockStage.GOLDEN_CORE, rules.currentStage(at(RealmType.JIN_DAN, RealmStage.EARLY)))
        // A DU_JIE character at LATE is expected to land on VOID_REFINING.
        assertEquals(UnlockStage.VOID_REFINING, rules.currentStage(at(RealmType.DU_JIE, RealmStage.LATE)))

        // A fresh LIAN_QI EARLY character can reach CRAFT but not SECT; SECT opens at
        // FOUNDATION_EARLY.
        assertTrue(rules.canUse(fresh, RouteUnlockMapping.requiredStage(Routes.CRAFT)))
        assertFalse(rules.canUse(fresh, RouteUnlockMapping.requiredStage(Routes.SECT)))
        assertTrue(rules.canUse(UnlockStage.FOUNDATION_EARLY, RouteUnlockMapping.requiredStage(Routes.SECT)))
    }

    @Test
    fun rankingWrittenByRankingScreenAndSectContributionRaiseFoundation() {
        val early = at(RealmType.ZHU_JI, RealmStage.EARLY)
        context.getSharedPreferences("offline_ranking", Context.MODE_PRIVATE)
            .edit().putInt("rank_YAOWANG", 12).commit()
        assertEquals(UnlockStage.FOUNDATION_MIDDLE, UnlockRules(context).currentStage(early))

        // 3000 weekly sect contribution, with the ranking entry from above still in the file,
        // lifts the same character to FOUNDATION_LATE.
        OfflineProgress(context).incrementWeekly("sect_contribution", 3000)
        assertEquals(UnlockStage.FOUNDATION_LATE, UnlockRules(context).currentStage(early))
    }
}
