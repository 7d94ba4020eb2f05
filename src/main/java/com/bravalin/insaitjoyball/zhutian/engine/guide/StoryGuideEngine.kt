/*
 * Holds a three-chapter story guide (twelve steps: five, four and three) as data and tracks the
 * player's place in it as one flat step index in SharedPreferences. The UI reports actions through
 * reportAction, which advances the index only when the action matches the current step's
 * targetAction or that step is automatic. advanceStep moves the index forward and, once it reaches
 * the total, also sets the completed flag. The chapter list is rebuilt on every call, and its
 * chapter-then-step order is what gives each index its meaning.
 */
package com.bravalin.insaitjoyball.zhutian.engine.guide

import android.content.SharedPreferences

/**
 * 新手剧情引导引擎 — 单例。每个 Step 包含完整的剧情旁白文字。
 */
object StoryGuideEngine {
    /**
     * Key for the flat step index, counted across all chapters, so index 5 is the first step of
     * chapter 2.
     */
    private const val PREFS_KEY       = "story_guide_progress"
    /**
     * Key for the completion flag; only markCompleted writes it, and nothing here clears it.
     */
    private const val COMPLETED_KEY   = "story_guide_completed"

    // ================================================================
    //  完整引导数据（第 1~3 章）— 每步自带旁白文字
    // ================================================================

    fun getAllChapters(): List<StoryGuideChapter> = listOf(

        // ── 第 1 章：觉醒 ──────────────────────────────────────
        StoryGuideChapter(1, "觉醒", listOf(
            StoryGuideStep(
                id = "ch1_01",
                chapter = 1,
                narrative = """“……啊，你醒了？”一个温柔的声音在你耳边响起。你睡眼惺忪地睁开眼睛，却发现自己身处一片雾气缥缈的山谷之中。四周古木参天，灵气如绿色星光在空气中浮动。一位白衣老者正微笑着看着你，他的眼神中似乎有无尽的深渊。

“你已沉睡三千年。”老者缓缓说道，“这片大地早已物是人非，修仙者之间的争斗从未停歇。而你……”他顿了顿，“你身上的灵根尚未觉醒，我们先来看看你的资质吧。”""",
                actionHint = "查看你的角色信息",
                targetScreen = "home",
                targetAction = "view_character",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch1_02",
                chapter = 1,
                narrative = """白衣老者微微点头：“不错，你的灵根已经开始感知天地灵气。灵根是修仙的根基，决定了你将来能走多远。”

他伸出枯瘦的手指，在你眉心轻轻一点——一股温暖的力量涌入你的体内，你感到经脉中的灵气在轻轻流动。

“这是我传你的第一道灵气。从今天起，你就是一名炼气期的修士了。”老者说道，“修仙无応，只争朝夕。来，试着运转灵气，开始你的第一次修炼吧。”""",
                actionHint = "点击今日推进开始修炼",
                targetScreen = "home",
                targetAction = "start_cultivation",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch1_03",
                chapter = 1,
                narrative = """灵气在体内缓缓流转，你感到一股从未有过的温暖从丹田升起。白衣老者满意地点头：

“很好，你的天资远超我的预期。不过仅有修为还不够，你还需要知道这个世界的规则。”

他指向远处山峰上的一座玉石碑：“那里记录着上古修士的智慧与遗训。你的道路，就从完成这些任务开始。”""",
                actionHint = "查看主线任务",
                targetScreen = "home",
                targetAction = "view_quests",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch1_04",
                chapter = 1,
                narrative = """你读完玉碑上的文字，对这个世界有了初步的了解。修仙界分为九大境界——炼气、筑基、金丹、元婴、化神、炼虚、合体、大乘、渡劫。每一步都是生死的考验。

白衣老者拉起你的手：“在你足够强大之前，我建议你先去坊市看看。那里有修士们需要的各种物资。当然，也有不少黑心商人……”""",
                actionHint = "去坊市看看",
                targetScreen = "home",
                targetAction = "visit_market",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch1_05",
                chapter = 1,
                narrative = """坊市里人声鼎沸，各种奇珍异宝摆在柜台上。一位小丙跑过来对你说：“道友，你看起来是新来的吧？我师父说，初入修仙界最重要的就是把自己武装起来。”

白衣老者在身后提醒：“不要被外物迷了眼。修仙之道，内外兼修方为正道。不过……”他微微一笑，“一件合适的法器确实能让你的路走得更顺畅。”""",
                actionHint = "在坊市浏览或购买一件物品",
                targetScreen = "market",
                targetAction = "shop_browse",
                isAuto = false
            ),
        )),

        // ── 第 2 章：初试身手 ────────────────────────────────────
        StoryGuideChapter(2, "初试身手", listOf(
            StoryGuideStep(
                id = "ch2_01",
                chapter = 2,
                narrative = """离开坊市后，白衣老者带你来到一片幽暗的森林边缘。远处传来低沉的咆哮声，树木在无风的夜晚轻轻摇晃。

“每个修士都必须学会战斗。”老者的语气变得严肃，“这个世界不是和平的乐土。妖兽、魔修、争卷……当你弱小的时候，谁都想欺负你。”

一只发着红光的火鸦从树梢飞起，盯上了你。老者后退一步：“来吧，让我看看你学到了什么。”""",
                actionHint = "进入地图探索，尝试一场战斗",
                targetScreen = "map",
                targetAction = "first_combat",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch2_02",
                chapter = 2,
                narrative = """战斗的余温还在，你喘着粗气看向白衣老者。他微微点头：“不错。你的灵气运用还很粗糙，但胆识可以。”

他蹲下身，在地上用手指画出几个符文：“这些是基础技能的符文。每个修士都该掌握至少一套攻击技能和一套辅助技能。技能的选择决定了你的战斗风格——是以力破万法，还是以巧制胜。”""",
                actionHint = "查看并装备你的技能",
                targetScreen = "home",
                targetAction = "view_skills",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch2_03",
                chapter = 2,
                narrative = """夜幕降临，火堆旁，白衣老者讲述着这片大地的秘辛。

“修仙者并非孤独前行。”老者望向远山的方向，“你听——”

夜风中传来一声声嘉鸣和龙吟。你驾轻即翔，却看不到任何生物。老者轻声说：“灵兽。它们是天地灵气的化身，与修士结缘后可以并肩作战。若你能得到一只灵兽的认同，你的实力将远超同龄修士。”""",
                actionHint = "前往七陵尝试捕获一只灵兽",
                targetScreen = "beast",
                targetAction = "capture_beast",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch2_04",
                chapter = 2,
                narrative = """灵兽在你身边踮躇不安，似乎对这个世界充满好奇。白衣老者看了一眼你的灵兽，微微荣光：

“好样的灵兽。记住，灵兽不仅能在战斗中协助你，它们的被动加成也能让你在修炼、采集等方面事半功倍。当然，你要好好对待它。”

他抬头望向星空：“其实除了灵兽，还有一种特殊的存在——器灵。它们寄居在古宝之中，可以赋予法器特殊的力量。不过那是后话了。”""",
                actionHint = "查看灵兽的属性和技能",
                targetScreen = "beast",
                targetAction = "view_beast_detail",
                isAuto = false
            ),
        )),

        // ── 第 3 章：宗门试炼 ───────────────────────────────────
        StoryGuideChapter(3, "宗门试炼", listOf(
            StoryGuideStep(
                id = "ch3_01",
                chapter = 3,
                narrative = """数日后，你的修为稳步提升。白衣老者将你带到一座山门前——上书“云隐宗”三个大字。山门前弟子穿梭往来，每个人都身着统一的道袍。

“修仙世界，宗门是你的根基。”老者说道，“宗门会保护你在弱小时不受侵扰，教你功法、给你资源。而你也要为宗门贡献力量——这是双向的契约。”

一位内门弟子走过来：“师叔，这位就是您说的新弟子吗？”""",
                actionHint = "加入或创建一个宗门",
                targetScreen = "sect",
                targetAction = "join_sect",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch3_02",
                chapter = 3,
                narrative = """进入宗门后，你被带到弟子堂。堂内已有数十名弟子在修炼。一位年长的弟子向你介绍：

“宗门的日常包括完成宗门任务、培养弟子、参与宗门演武。如果你表现足够出色，还可以参与宗门讨伐，攻打敌对宗门。”

他低声补充道：“讨伐的战利品可以在宗门商店兑换稀有物资。这也是获取突破丹的主要途径之一。”""",
                actionHint = "完成一个宗门任务",
                targetScreen = "sect",
                targetAction = "complete_sect_mission",
                isAuto = false
            ),
            StoryGuideStep(
                id = "ch3_03",
                chapter = 3,
                narrative = """夜深了，白衣老者独自坐在山崖边。你走过去，他没有回头，只是说：

“我该走了。”

你急忙问：“您要去哪里？”

老者缓缓起身，风吹动了他的白发：“我的路已经走完了。而你的路……”他回头看了你一眼，那眼神中有期许、有担忧，也有一丝不舍，“你的路才刚刚开始。记住，修仙之道，心念之间。保重。”

话音未落，白衣老者的身影已化作一缕光尘，散入夜色之中。""",
                actionHint = "继续你的修仙之路",
                targetScreen = "home",
                targetAction = "guide_complete",
                isAuto = true
            ),
        ))
    )

    // ================================================================
    //  状态管理
    // ================================================================

    fun getCurrentStep(prefs: SharedPreferences): Int = prefs.getInt(PREFS_KEY, 0)
    /**
     * Writes through apply(), so the new index is visible to later reads from the same
     * SharedPreferences object right away, while the disk write happens in the background.
     */
    fun setCurrentStep(prefs: SharedPreferences, step: Int) { prefs.edit().putInt(PREFS_KEY, step).apply() }
    /**
     * Sets the index to the total as well, which is one past the last step, so getCurrentStepData
     * and getCurrentChapter both return null afterwards.
     */
    fun markCompleted(prefs: SharedPreferences) { prefs.edit().putBoolean(COMPLETED_KEY, true).putInt(PREFS_KEY, getTotalStepCount()).apply() }
    /**
     * Reads only the flag and not the index, so a state where the index is set by hand to the end
     * still reports false until markCompleted runs.
     */
    fun isCompleted(prefs: SharedPreferences): Boolean = prefs.getBoolean(COMPLETED_KEY, false)

    /**
     * Returns null when the stored index is outside the flattened step list, which includes the
     * finished state where index equals total.
     */
    fun getCurrentStepData(prefs: SharedPreferences): StoryGuideStep? {
        val step = getCurrentStep(prefs)
        // Flattening keeps chapter order and then step order, so the stored integer maps straight
        // to a position in this list.
        val allSteps = getAllChapters().flatMap { it.steps }
        return allSteps.getOrNull(step)
    }

    /**
     * Example: at index 11 with a total of 12, the index becomes 12 and 12 >= 12 triggers
     * markCompleted. If it is called again at 12, no increment happens, but markCompleted runs
     * once more with the same values.
     */
    fun advanceStep(prefs: SharedPreferences) {
        val current = getCurrentStep(prefs)
        val total = getTotalStepCount()
        // The guard keeps the index from going past the total.
        if (current < total) setCurrentStep(prefs, current + 1)
        // Checks current + 1 rather than the new stored value, so completion is marked on the same
        // call that leaves the last step.
        if (current + 1 >= total) markCompleted(prefs)
    }

    /**
     * Returns true only when the step advanced. An action for a later step, such as "view_quests"
     * while at index 1 (which waits for "start_cultivation"), returns false and changes nothing,
     * so steps cannot be skipped.
     */
    fun reportAction(prefs: SharedPreferences, actionId: String): Boolean {
        // After completion, or with an index out of range, there is no step data, so every report
        // is ignored.
        val stepData = getCurrentStepData(prefs) ?: return false
        // An automatic step, here only the final "ch3_03" step, accepts any action ID.
        if (stepData.isAuto || stepData.targetAction == actionId) {
            advanceStep(prefs)
            return true
        }
        return false
    }

    /**
     * Sums step counts over a freshly built chapter list; with the current data the total is 12.
     */
    fun getTotalStepCount(): Int = getAllChapters().sumOf { it.steps.size }

    /**
     * Finds the chapter through cumulative step counts. Example: for index 6, chapter 1 covers 0
     * to 4 (6 < 5 fails, count becomes 5), then chapter 2 covers 5 to 8 (6 < 9), so chapter 2 is
     * returned.
     */
    fun getCurrentChapter(prefs: SharedPreferences): StoryGuideChapter? {
        val step = getCurrentStep(prefs)
        var count = 0
        for (ch in getAllChapters()) {
            if (step < count + ch.steps.size) return ch
            count += ch.steps.size
        }
        // Reached when the index is at or past the total, which is the case after markCompleted.
        return null
    }
}
