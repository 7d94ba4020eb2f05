package com.bravalin.insaitjoyball.zhutian.ui.screen

/** items(list) content type lookup: maps an index to the content type of that effect. */
public class ResonanceEffectContentTypeFunction(
    private val contentType: (ResonanceEffect) -> Any?,
    private val items: List<ResonanceEffect>,
) : (Int) -> Any? {
    /**
     * Effects that share a content type can reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
