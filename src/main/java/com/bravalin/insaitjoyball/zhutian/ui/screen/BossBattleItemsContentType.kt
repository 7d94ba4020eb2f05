package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * Maps a list index of the battle log to the content type of its item.
 */
internal class BossBattleItemsContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>,
) : Function1<Int, Any?> {
    /**
     * Same index rule as BossBattleItemsKey; a null result means the row has no content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
