package com.bravalin.insaitjoyball.zhutian.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog

/**
 * Recipe discovery persistence.
 *
 * Tracks which pill recipes the player has discovered, and which
 * artifact recipes are known.
 *
 * Backed by SharedPreferences.
 */
class RecipeDiscoveryRepository(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("recipe_discovery", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_PILL_RECIPES = "discovered_pill_recipes"
        private const val KEY_ARTIFACT_RECIPES = "discovered_artifact_recipes"
        // Recipe IDs must not contain this separator, or one ID would be read back as several.
        private const val SEPARATOR = ","
    }

    // ── Pill Recipe Discovery ──

    /** Mark a pill recipe as discovered. */
    fun discoverPillRecipe(recipeId: String) {
        // Read, modify, write: the whole stored set is rewritten on each new discovery.
        val current = getDiscoveredPillRecipeIds().toMutableSet()
        // add() returns false for an already known ID, so repeats skip the write.
        if (current.add(recipeId)) {
            prefs.edit()
                .putString(KEY_PILL_RECIPES, current.joinToString(SEPARATOR))
                .apply()
        }
    }

    /** Check if a pill recipe is discovered. */
    fun isPillRecipeDiscovered(recipeId: String): Boolean {
        return getDiscoveredPillRecipeIds().contains(recipeId)
    }

    /** Get all discovered pill recipe IDs. */
    fun getDiscoveredPillRecipeIds(): Set<String> {
        // A missing key means nothing is discovered yet.
        val raw = prefs.getString(KEY_PILL_RECIPES, null) ?: return emptySet()
        // Dropping empty pieces turns a stored "" into an empty set and "a,,b" into {a, b}.
        return raw.split(SEPARATOR).filter { it.isNotEmpty() }.toSet()
    }

    // ── Artifact Recipe Discovery ──

    /** Mark an artifact recipe as known. */
    fun discoverArtifactRecipe(recipeId: String) {
        val current = getDiscoveredArtifactRecipeIds().toMutableSet()
        if (current.add(recipeId)) {
            prefs.edit()
                .putString(KEY_ARTIFACT_RECIPES, current.joinToString(SEPARATOR))
                .apply()
        }
    }

    /** Check if an artifact recipe is discovered. */
    fun isArtifactRecipeDiscovered(recipeId: String): Boolean {
        return getDiscoveredArtifactRecipeIds().contains(recipeId)
    }

    /** Get all discovered artifact recipe IDs. */
    fun getDiscoveredArtifactRecipeIds(): Set<String> {
        val raw = prefs.getString(KEY_ARTIFACT_RECIPES, null) ?: return emptySet()
        return raw.split(SEPARATOR).filter { it.isNotEmpty() }.toSet()
    }

    // ── Discovery Logic ──

    /**
     * Get a random undiscovered pill recipe whose stage order is at most
     * [stageOrder], and mark it as discovered.
     * Returns the recipe ID, or null if no undiscovered recipe is left.
     */
    fun discoverRandomPillRecipe(stageOrder: Int): String? {
        val discovered = getDiscoveredPillRecipeIds()
        // A recipe is eligible when its stage order is at or below stageOrder and it is not yet
        // discovered.
        val available = SinglePlayerContentCatalog.pills
            .filter { it.stage.order <= stageOrder && !discovered.contains(it.id) }
            .map { it.id }
        // random() throws on an empty list, so the empty case returns null and stores nothing.
        if (available.isEmpty()) return null
        val chosen = available.random()
        discoverPillRecipe(chosen)
        return chosen
    }

    /**
     * Get a random undiscovered artifact recipe whose stage order is at most
     * [stageOrder], and mark it as discovered.
     */
    fun discoverRandomArtifactRecipe(stageOrder: Int): String? {
        val discovered = getDiscoveredArtifactRecipeIds()
        val available = SinglePlayerContentCatalog.artifacts
            .filter { it.stage.order <= stageOrder && !discovered.contains(it.id) }
            .map { it.id }
        if (available.isEmpty()) return null
        val chosen = available.random()
        discoverArtifactRecipe(chosen)
        return chosen
    }

    /**
     * Get the number of discovered recipes (pill + artifact).
     */
    fun getDiscoveryCount(): Int {
        // The two sets are independent, so an ID present in both counts twice.
        return getDiscoveredPillRecipeIds().size + getDiscoveredArtifactRecipeIds().size
    }
}
