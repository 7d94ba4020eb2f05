package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class FormationListItem(
    private val items: List<Formation>,
    private val levels: State<Map<String, FormationLevelData>>,
    private val playerRealm: State<Any>,
    private val activeFormationId: State<String?>,
    private val spiritStones: State<Int>,
    private val selectedFormation: MutableState<Formation?>,
) {
    /**
     * State values are read during composition, so the row recomposes whenever they change.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val formation = items.get(index)
        // The setup cost is worked out per row from the current player realm.
        val realmCost = actualSetupCost(playerRealm, formation)
        // Formations with no stored level data are shown as level 1.
        val level  = levels.value.get(formation.id)?.level ?: 1
        val equipped = formation.id == activeFormationId.value
        // Stones equal to the cost are enough to deploy.
        val canDeploy = spiritStones.value >= realmCost
        FormationRow(
            formation,
            level,
            equipped,
            canDeploy,
        ) { selectedFormation.value = formation }
    }
}
