package com.bravalin.insaitjoyball.zhutian.ui.screen

/** items(list) impl when no contentType lambda is given. */
public object ResonanceEffectNoContentType : (ResonanceEffect) -> Nothing? {
    /**
     * Returning null puts every effect in one shared default content type.
     */
    override fun invoke(item: ResonanceEffect): Nothing? = null
}
