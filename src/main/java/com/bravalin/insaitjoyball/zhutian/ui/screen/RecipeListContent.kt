/*
 * Draws the recipe section of the alchemy screen into a Column, reading every value from State
 * holders owned by the caller. It has two outcomes: an empty-state hint with a link to the
 * "dungeon" route, or a quality chip row above filtered recipe cards. The code itself writes to
 * only two holders, qualityFilter and pendingRecipe. Material edits go through the view model, so
 * the card's displayed selection updates only when the caller's recipeSelectedMaterials state
 * changes.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftAlchemyViewModel

/**
 * Holds the caller's state references rather than copies, so each recomposition sees current
 * values; pendingRecipe is the hand-off slot a caller watches to confirm refining.
 */
internal class RecipeListContent(
    private val navController: NavController,
    private val recipes: State<List<SinglePlayerContentCatalog.PillSpec>>,
    private val qualityFilter: MutableState<Quality?>,
    private val viewModel: CraftAlchemyViewModel,
    private val availableMaterials: State<List<Item>>,
    private val recipeSelectedMaterials: State<Map<String, Map<String, Int>>>,
    private val isRefining: State<Boolean>,
    private val spiritStones: State<Long>,
    private val pendingRecipe: MutableState<SinglePlayerContentCatalog.PillSpec?>
) {
    /**
     * Member extension on ColumnScope, so it can only be invoked inside a Column, e.g. via
     * with(instance) { Content() }.
     */
    @Composable
    fun ColumnScope.Content() {
        Text("丹方", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(6.dp))
        // With no recipes at all, neither chips nor the summary line are shown.
        if (recipes.value.isEmpty()) {
            Text("尚未获得任何丹方，请通过秘境探索、妖王讨伐等途径获取", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Spacer(Modifier.height(8.dp))
            InkButton("前往秘境探索", { navController.navigate("dungeon") }, Modifier.fillMaxWidth(), InkButtonVariant.SECONDARY)
        } else {
            // null is the "all" chip; only qualities that some recipe has get a chip
            val qualities = listOf<Quality?>(null) + Quality.entries.filter { q -> recipes.value.any { it.quality == q } }
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp), Alignment.Top) {
                qualities.forEach { q ->
                    val label = q?.label ?: "全部"
                    // The chip matching the current filter is PRIMARY and all others GHOST;
                    // tapping the active chip just reassigns the same value.
                    InkButton(label, { qualityFilter.value = q }, Modifier.width(64.dp), if (qualityFilter.value == q) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST)
                }
            }
            Spacer(Modifier.height(8.dp))
            // If the filter holds a quality that no recipe has any more, no chip is highlighted
            // and the list comes out empty.
            val filteredRecipes = if (qualityFilter.value == null) recipes.value else recipes.value.filter { it.quality == qualityFilter.value }
            // Selected materials are looked up by recipe id and default to an empty map. The cost
            // is derived from the recipe's quality. Refine only records the recipe in
            // pendingRecipe rather than starting refinement.
            filteredRecipes.forEachIndexed { _, recipe ->
                RecipeAlchemyCard(
                    pill = recipe,
                    materials = availableMaterials.value,
                    selectedMatStr = recipeSelectedMaterials.value[recipe.id] ?: emptyMap(),
                    isRefining = isRefining.value,
                    spiritStones = spiritStones.value,
                    recipeCost = viewModel.recipeCost(recipe.quality),
                    onAddMaterial = { matName -> viewModel.addRecipeMaterial(recipe.id, matName, availableMaterials.value) },
                    onRemoveMaterial = { matName -> viewModel.removeRecipeMaterial(recipe.id, matName) },
                    onRefine = { pendingRecipe.value = recipe }
                )
                Spacer(Modifier.height(6.dp))
                InkDivider()
                Spacer(Modifier.height(6.dp))
            }
            // Example: 5 recipes with a quality filter matching 2 gives "已发现 5 种丹方（<label> 2种）".
            // With no filter the parenthetical is dropped.
            Text("已发现 ${recipes.value.size} 种丹方${qualityFilter.value?.let { "（${it.label} ${filteredRecipes.size}种）" } ?: ""}", color = InkColors.inkFaint, style = InkTypography.bodySmall)
        }
    }
}
