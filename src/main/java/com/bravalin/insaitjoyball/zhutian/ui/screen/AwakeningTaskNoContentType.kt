package com.bravalin.insaitjoyball.zhutian.ui.screen

/** items(list) impl when no contentType lambda is given. */
public object AwakeningTaskNoContentType : (AwakeningTask) -> Nothing? {
    /**
     * Returning null puts every task in one shared default content type.
     */
    override fun invoke(item: AwakeningTask): Nothing? = null
}
