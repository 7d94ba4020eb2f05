package com.bravalin.insaitjoyball.zhutian.ui.screen

/** items(list) key lookup: maps an index to the key of that effect. */
public class ResonanceEffectKeyFunction(
    private val key: (ResonanceEffect) -> Any,
    private val items: List<ResonanceEffect>,
) : (Int) -> Any {
    /**
     * Keys must be unique within the list; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
