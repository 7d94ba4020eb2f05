package com.bravalin.insaitjoyball.zhutian.ui.screen

/** Default item key: no key for any item. */
internal class ArenaBattleContentItemsDefault1 : Function1<String?, Void?> {
    /**
     * Returns null for any message, including a null one.
     */
    override fun invoke(message: String?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ArenaBattleContentItemsDefault1()
    }
}
