/*
 * Four leaderboard tabs, each with a Chinese display label string.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

enum class RankingTab(val label: String) {
    TIANJIAO("天骄"),
    DOUFA("斗法"),
    YAOWANG("妖王"),
    ZONGMEN("宗门"),
}
