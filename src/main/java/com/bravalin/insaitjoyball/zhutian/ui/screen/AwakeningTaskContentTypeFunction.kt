package com.bravalin.insaitjoyball.zhutian.ui.screen

/** items(list) content type lookup: maps an index to the content type of that task. */
public class AwakeningTaskContentTypeFunction(
    private val contentType: (AwakeningTask) -> Any?,
    private val items: List<AwakeningTask>,
) : (Int) -> Any? {
    /**
     * Items that share a content type can reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
