package com.bravalin.insaitjoyball.zhutian.ui.screen

/** items(list) key lookup: maps an index to the key of that task. */
public class AwakeningTaskKeyFunction(
    private val key: (AwakeningTask) -> Any,
    private val items: List<AwakeningTask>,
) : (Int) -> Any {
    /**
     * Keys must be unique within the list; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
