package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * Default content type of the battle log items: none.
 */
internal object BossBattleItemsDefaultKey : Function1<Any?, Any?> {
    /**
     * Ignores the item, so every row shares one null content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
