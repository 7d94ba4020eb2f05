/*
 * Renders the artifact recipe section of the crafting screen inside a caller's column. It shows
 * either an empty-state prompt that navigates to the "dungeon" route, or a row of quality filter
 * tabs, a card per recipe that passes the filter, and a count line. All state is hoisted: the
 * caller owns every State passed in, and this code writes only qualityFilter and pendingRecipe.
 * Material edits and costs go through CraftRefineViewModel. Tapping refine does not refine
 * anything here; it only stores the recipe in pendingRecipe for the caller to act on.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftRefineViewModel

/**
 * Receives State holders rather than plain values, so each `.value` read happens here and
 * recomposes this content when that state changes.
 */
@Composable
internal fun ColumnScope.CraftRefineContent(
    navController: NavController,
    recipes: State<List<SinglePlayerContentCatalog.ArtifactSpec>>,
    qualityFilter: MutableState<Quality?>,
    viewModel: CraftRefineViewModel,
    availableMaterials: State<List<Item>>,
    recipeSelectedMaterials: State<Map<String, Map<String, Int>>>,
    isRefining: State<Boolean>,
    spiritStones: State<Long>,
    pendingRecipe: MutableState<SinglePlayerContentCatalog.ArtifactSpec?>
) {
    Text(
        "法宝配方",
        color = InkColors.ink,
        style = InkTypography.titleSmall
    )
    Spacer(Modifier.height(6.dp))

    if (recipes.value.isEmpty()) {
        Text(
            "尚未获得任何器方，请通过秘境探索、妖王讨伐等途径获取",
            color = InkColors.inkLight,
            style = InkTypography.bodySmall
        )
        Spacer(Modifier.height(8.dp))
        InkButton(
            text = "前往秘境探索",
            onClick = { navController.navigate("dungeon") },
            modifier = Modifier.fillMaxWidth(),
            variant = InkButtonVariant.SECONDARY
        )
    } else {
        // 品质过滤标签
        val qualities = listOf<Quality?>(null) + Quality.entries.filter { q ->
            recipes.value.any { it.quality == q }
        }
        // The tab list puts null first as the "全部" (all) option, then only those Quality entries
        // that some recipe has, in enum order; recipes spanning two qualities give three tabs.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            qualities.forEach { q ->
                val label = q?.label ?: "全部"
                // A filter left on a quality that no recipe has any more highlights no tab and
                // shows no cards.
                val selected = qualityFilter.value == q
                InkButton(
                    text = label,
                    onClick = { qualityFilter.value = q },
                    modifier = Modifier.width(64.dp),
                    variant = if (selected) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                )
            }
        }
        Spacer(Modifier.height(8.dp))

        // 按品质过滤配方
        val filteredRecipes = if (qualityFilter.value == null) recipes.value
        else recipes.value.filter { it.quality == qualityFilter.value }

        // A null filter shows every recipe, otherwise only recipes whose quality matches.
        filteredRecipes.forEach { recipe ->
            val recipeSelected = recipeSelectedMaterials.value[recipe.id] ?: emptyMap()
            // A recipe with no entry in recipeSelectedMaterials gets an empty selection.
            // onAddMaterial reads availableMaterials when clicked, so the view model sees the
            // current list.
            RecipeRefineCard(
                recipe = recipe,
                availableMaterials = availableMaterials.value,
                selectedMaterials = recipeSelected,
                isRefining = isRefining.value,
                spiritStones = spiritStones.value,
                refineCost = viewModel.recipeCost(recipe.quality),
                onAddMaterial = { mat -> viewModel.addRecipeMaterial(recipe.id, mat, availableMaterials.value) },
                onRemoveMaterial = { mat -> viewModel.removeRecipeMaterial(recipe.id, mat) },
                onRefine = { pendingRecipe.value = recipe }
            )
            // Every card, including the last, is followed by a divider between two spacers.
            Spacer(Modifier.height(6.dp))
            InkDivider()
            Spacer(Modifier.height(6.dp))
        }

        // With a filter set, the hint gives its label and the filtered count, for example "（X 3种）"
        // for three matches. The main total always counts all recipes, unfiltered.
        val filterHint = if (qualityFilter.value != null) "（${qualityFilter.value!!.label} ${filteredRecipes.size}种）" else ""
        Text(
            "已发现 ${recipes.value.size} 种器方$filterHint",
            color = InkColors.inkFaint,
            style = InkTypography.bodySmall
        )
    }
}

/**
 * Wraps CraftRefineScreen in a composable lambda bound to the given NavHostController; it does not
 * call the CraftRefineContent function above.
 */
internal class CraftRefineContent(private val navController: NavHostController) {
    val content: @Composable () -> Unit = {
        CraftRefineScreen(navController = navController)
    }
}
