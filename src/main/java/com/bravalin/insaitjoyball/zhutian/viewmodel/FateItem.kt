/*
 * Immutable fate item record holding an id, a name, a Quality, a description and an effect string.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class FateItem(
    val id: String,
    val name: String,
    val quality: Quality,
    val description: String,
    val effect: String
)
