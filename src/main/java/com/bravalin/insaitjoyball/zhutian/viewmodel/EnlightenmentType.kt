/*
 * Chooses between the two enlightenment kinds; SKILL is EnlightenmentState's default.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

enum class EnlightenmentType {
    SKILL,
    GONGFA
}
