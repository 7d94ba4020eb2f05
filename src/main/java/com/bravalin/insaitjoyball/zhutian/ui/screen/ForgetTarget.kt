/*
 * Closed choice between a skill id and a technique id, allowing exhaustive when.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

sealed class ForgetTarget {
    data class Skill(val id: String) : ForgetTarget()
    data class Technique(val id: String) : ForgetTarget()
}
