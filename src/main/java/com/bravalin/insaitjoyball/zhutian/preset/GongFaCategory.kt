/*
 * Lists six cultivation technique categories, each with a Chinese display label.
 */
package com.bravalin.insaitjoyball.zhutian.preset

/**
 * 功法类别
 */
enum class GongFaCategory(val label: String) {
    ELEMENT("五行"),
    SWORD("剑修"),
    BODY("体修"),
    ALCHEMY_ARTIFACT("丹器"),
    ESCAPE("遁法"),
    SECT("宗门"),
}
