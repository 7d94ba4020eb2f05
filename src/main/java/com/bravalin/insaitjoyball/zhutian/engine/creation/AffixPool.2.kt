package com.bravalin.insaitjoyball.zhutian.engine.creation

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

// Holds the affix lists for weapons, armor, accessories, pills, gongfa and skills,
// and the rollAffixes function that picks a weighted set of affixes from a pool
// without repeats or clashing exclusive groups.
object AffixPool {

    /**
     * Reading any list before assignment throws.
     */
    lateinit var weaponPrefixes: List<Affix>
        private set
    lateinit var weaponSuffixes: List<Affix>
        private set
    lateinit var armorPrefixes: List<Affix>
        private set
    lateinit var armorSuffixes: List<Affix>
        private set
    lateinit var accessoryPrefixes: List<Affix>
        private set
    lateinit var accessorySuffixes: List<Affix>
        private set
    lateinit var pillAffixes: List<Affix>
        private set
    lateinit var gongfaAffixes: List<Affix>
        private set
    lateinit var skillAffixes: List<Affix>
        private set

    fun rollAffixes(
        pool: List<Affix>,
        count: Int,
        maxQuality: Quality,
        rng: () -> Double = { Math.random() }
    ): List<Affix> {
        val eligible = pool.filter { it.quality.order <= maxQuality.order }
        if (eligible.isEmpty()) return emptyList()

        val result = mutableListOf<Affix>()
        val usedGroups = mutableSetOf<String>()

        for (attempt in 0 until count) {
            // Rebuilt each pass so chosen ids and used exclusive groups drop out.
            val candidates = eligible.filter { affix ->
                result.none { it.id == affix.id } &&
                        affix.exclusiveGroup?.let { it !in usedGroups } ?: true
            }
            // The result may hold fewer than count affixes.
            if (candidates.isEmpty()) break

            val totalWeight = candidates.sumOf { it.weight }
            var roll = rng() * totalWeight
            // Walks the weights until the roll is used up; with weights 3 and 1, a roll of 3.5
            // passes the first and lands on the second. The last candidate catches rounding
            // leftovers.
            val chosen = candidates.firstOrNull { affix ->
                roll -= affix.weight
                roll <= 0.0
            } ?: candidates.last()

            result.add(chosen)
            chosen.exclusiveGroup?.let { usedGroups.add(it) }
        }
        return result
    }
}
