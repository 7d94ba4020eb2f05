/*
 * Maps a list index to a key by applying the stored key function to that element.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ArtifactKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
