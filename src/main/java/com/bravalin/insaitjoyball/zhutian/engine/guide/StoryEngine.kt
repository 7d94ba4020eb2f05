/*
 * Tracks a player's place in a branching story as a StoryProgress value. Each method here returns
 * a new copy (or the same value) instead of changing one in place, so callers must keep the
 * returned value and save it with saveProgress. Game events (realm breakthroughs, battle
 * victories, items, quests) and advanceStory move currentChapter forward, and
 * unlockSideStoriesForChapter adds entries from a fixed side story pool. checkTrigger reads those
 * same fields back. Main scenes are named "ch<chapter>_scene<index>" against StoryPool chapters
 * and side scenes "<sideId>_scene<index>"; lookup, completion and progress checks all rely on that
 * pattern. Item, quest and event markers share the triggeredEffects set and are told apart by
 * string prefixes.
 */
package com.bravalin.insaitjoyball.zhutian.engine.guide

import android.content.SharedPreferences
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.preset.StoryPool

// ══════════════════════════════════════════
// StoryEngine — 分支叙事引擎
// ══════════════════════════════════════════

object StoryEngine {

    // ── SharedPreferences 键 ─────────────────

    private const val PREFS_PREFIX = "story_engine_"
    /**
     * Every key carries the same prefix and is listed by name in resetProgress, so a reset removes
     * only these nine entries and leaves other data in the same preferences file alone.
     * loadProgress treats the presence of this key as the sign that a save exists.
     */
    private const val KEY_CURRENT_CHAPTER = PREFS_PREFIX + "current_chapter"
    private const val KEY_COMPLETED_SCENES = PREFS_PREFIX + "completed_scenes"
    private const val KEY_ACTIVE_SCENE = PREFS_PREFIX + "active_scene"
    /**
     * Branch choices and NPC encounters are maps, which SharedPreferences cannot hold directly, so
     * they are stored as one string built by serializeMap and read back with deserializeMap.
     */
    private const val KEY_BRANCH_CHOICES = PREFS_PREFIX + "branch_choices"
    private const val KEY_UNLOCKED_SIDE = PREFS_PREFIX + "unlocked_side"
    private const val KEY_COMPLETED_SIDE = PREFS_PREFIX + "completed_side"
    private const val KEY_NPC_ENCOUNTERS = PREFS_PREFIX + "npc_encounters"
    /**
     * This one set holds several kinds of markers, told apart by prefix: "item_", "quest_",
     * "realm_breakthrough_", "battle_victory_" and "dao_fragment_".
     */
    private const val KEY_TRIGGERED_EFFECTS = PREFS_PREFIX + "triggered_effects"
    /**
     * Stored as the enum constant's name and parsed back with valueOf on load.
     */
    private const val KEY_PHASE = PREFS_PREFIX + "phase"

    // ── 支线剧情池 ───────────────────────────

    private val sideStoryPool: List<SideStory> = listOf(
        SideStory(
            "side_spring",
            "灵泉探秘",
            "传闻深山中有上古灵泉，泉底藏有太虚真人遗留的功法残页。",
            RealmType.LIAN_QI,
            1,
            listOf(
                StoryPool.StoryScene(
                    "你循着灵气波动来到一处幽深灵泉，泉水碧绿如翡翠，泉底隐约可见一枚古朴玉简。水下有灵兽气息游动。",
                    listOf(
                        StoryPool.StoryChoice("在泉边浅处汲取灵气，稳妥恢复状态", "低", "灵气恢复+30%"),
                        StoryPool.StoryChoice("潜入灵泉取玉简，小心避开灵兽", "中", "可能获得功法残页"),
                        StoryPool.StoryChoice("强行破开水压直取泉底宝物", "高", "可能获得稀有法宝")
                    ),
                    1,
                    RealmType.LIAN_QI
                )
            )
        ),
        SideStory(
            "side_palace",
            "太虚古殿",
            "荒野中矗立着一座太虚古殿，殿门半掩，深处传来若有若无的诵经声。",
            RealmType.ZHU_JI,
            2,
            listOf(
                StoryPool.StoryScene(
                    "前方出现一座太虚古殿，殿门半掩，深处传来若有若无的诵经声。檀香与腐朽气息混在一起。",
                    listOf(
                        StoryPool.StoryChoice("以神识探查殿内情况", "低", "获得情报"),
                        StoryPool.StoryChoice("推门进入，沿脚印寻找线索", "中", "发现前人遗物"),
                        StoryPool.StoryChoice("直闯大殿深处追查诵经声源头", "高", "直面殿中神秘存在")
                    ),
                    2,
                    RealmType.ZHU_JI
                )
            )
        ),
        SideStory(
            "side_forest",
            "密林寻宝",
            "密林深处古木参天，远处一道灵光闪烁，暗处却有妖兽低吼。",
            RealmType.JIN_DAN,
            3,
            listOf(
                StoryPool.StoryScene(
                    "密林深处古木参天，藤蔓遮天蔽日。远处一道灵光闪烁，暗处却有妖兽低吼，似乎也盯上了那件宝物。",
                    listOf(
                        StoryPool.StoryChoice("就地打坐，先辨明周围灵气流向", "低", "悟性微增"),
                        StoryPool.StoryChoice("循灵光方向谨慎前行", "中", "获得灵草"),
                        StoryPool.StoryChoice("施展身法抢在妖兽前取宝", "高", "获得高品质法器")
                    ),
                    3,
                    RealmType.JIN_DAN
                )
            )
        ),
        SideStory(
            "side_crack",
            "地裂火渊",
            "大地裂开一道灼热缝隙，岩壁上生长着火属性灵草，裂缝深处有更强灵力波动。",
            RealmType.YUAN_YING,
            4,
            listOf(
                StoryPool.StoryScene(
                    "大地裂开一道灼热缝隙，岩壁上生长着火属性灵草。裂缝深处有更强灵力波动，但热浪会持续消耗气血。",
                    listOf(
                        StoryPool.StoryChoice("采集外层灵草后离开", "低", "获得火属性灵草×3"),
                        StoryPool.StoryChoice("沿岩壁攀下，探查深处灵力", "中", "发现火属性矿石"),
                        StoryPool.StoryChoice("纵身跃入裂缝核心追寻重宝", "高", "获得稀有火系法宝")
                    ),
                    4,
                    RealmType.YUAN_YING
                )
            )
        ),
        SideStory(
            "side_cave",
            "隐士洞府",
            "山壁上有一处隐蔽洞府，洞壁镶嵌灵石，深处阵法仍未完全失效。",
            RealmType.HUA_SHEN,
            5,
            listOf(
                StoryPool.StoryScene(
                    "山壁上有一处隐蔽洞府，洞壁镶嵌灵石，深处阵法仍未完全失效。地面留有前人闭关痕迹。",
                    listOf(
                        StoryPool.StoryChoice("采集洞口灵石，不触碰阵法", "低", "灵石+500"),
                        StoryPool.StoryChoice("研究阵法禁制，寻找破绽", "中", "获得阵法心得"),
                        StoryPool.StoryChoice("以蛮力破阵，直取洞府核心", "高", "获得洞府传承")
                    ),
                    5,
                    RealmType.HUA_SHEN
                )
            )
        ),
        SideStory(
            "side_ruins",
            "上古禁地",
            "残破石柱围成上古禁地，中央玉盒被重重符文封印，符文威压不断增强。",
            RealmType.LIAN_XU,
            6,
            listOf(
                StoryPool.StoryScene(
                    "残破石柱围成上古禁地，中央玉盒被重重符文封印。符文威压不断增强，停留越久风险越高。",
                    listOf(
                        StoryPool.StoryChoice("拓印外围符文后撤离", "低", "获得符文知识"),
                        StoryPool.StoryChoice("以灵力试探封印强弱", "中", "获得封印线索"),
                        StoryPool.StoryChoice("直接破解玉盒封印", "高", "获得上古遗宝")
                    ),
                    6,
                    RealmType.LIAN_XU
                )
            )
        ),
        SideStory(
            "side_jianchi",
            "剑痴往事",
            "剑痴向你坦白了自己的身世，她其实是剑道之灵化形，是前世太虚真人以生命铸就的最后一件法器。",
            RealmType.HE_TI,
            7,
            listOf(
                StoryPool.StoryScene(
                    "剑痴在月下独坐，手中长剑泛着幽光。她缓缓开口：“有些事，我一直没有告诉你……”",
                    listOf(
                        StoryPool.StoryChoice("静静倾听剑痴的故事", "低", "羁绊加深"),
                        StoryPool.StoryChoice("握住剑痴的手，表示理解", "低", "获得剑道传承"),
                        StoryPool.StoryChoice("追问剑痴与太虚真人的关系", "中", "揭示前世秘密")
                    ),
                    7,
                    RealmType.HE_TI
                )
            )
        ),
        SideStory(
            "side_tiandao",
            "天道试炼",
            "天道化为人形出现在你面前，给予你最后的考验。",
            RealmType.DA_CHENG,
            8,
            listOf(
                StoryPool.StoryScene(
                    "天道化为人形，周身金光万丈：“你已走到此界的极致。但你还需通过我的试炼，方能证明自己的道。”",
                    listOf(
                        StoryPool.StoryChoice("以道心应答天道的质问", "低", "道心稳固"),
                        StoryPool.StoryChoice("以力量击碎天道的幻象", "中", "战力提升"),
                        StoryPool.StoryChoice("与天道论道，寻求共识", "高", "获得天道认可")
                    ),
                    8,
                    RealmType.DA_CHENG
                )
            )
        )
    )

    // ── NPC 对话池：NPC 名 → 章节 → 按遭遇次数排列的台词 ──

    private val npcDialoguePool: Map<String, Map<Int, List<String>>> = mapOf(
        "白衣老者" to mapOf(
            1 to listOf(
                "修仙无涯，只争朝夕。来，试着运转灵气，开始你的第一次修炼吧。",
                "你的灵根已经觉醒，但灵根只是根基，修为还需日积月累。",
                "不要被外物迷了眼。修仙之道，内外兼修方为正道。"
            ),
            2 to listOf(
                "你已初窥门径，但外面的世界比山中凶险百倍。",
                "记住，修仙者并非孤独前行。灵兽、法器，都是你的助力。",
                "去吧。你的路才刚刚开始。"
            ),
            3 to listOf(
                "宗门是你的根基，要珍惜这段缘分。",
                "为宗门贡献力量，宗门也会庇护你。这是双向的契约。",
                "我该走了。记住，修仙之道，心念之间。保重。"
            )
        ),
        "剑痴" to mapOf(
            3 to listOf(
                "你不必谢我，我欠你前世一个人情。",
                "找到道果碎片，它们散落在各界，是你前世留下的唯一克制魔尊的手段。",
                "你前世的记忆正在苏醒，不要抗拒它。"
            ),
            4 to listOf(
                "坚持下去。这是你前世的使命，也是今生的宿命。",
                "玄天道人已经被魔尊残魂侵蚀，不要犹豫。",
                "每一块道果碎片都承载着你前世的力量。"
            ),
            5 to listOf(
                "集齐碎片并不意味着结束，而是新的开始。",
                "天道畏惧任何可能打破平衡的力量。包括魔尊，也包括你。",
                "封印魔尊需要付出生命的代价——就像前世一样。"
            ),
            7 to listOf(
                "无论你选什么，我都会陪你到最后。",
                "有些事，我一直没有告诉你……我其实是剑道之灵化形。",
                "太虚真人以生命铸就了我，让我守护你。这是我的使命，也是我的选择。"
            ),
            8 to listOf(
                "你已经走到了这一步，不要回头。",
                "封印阵已经准备好了，天道不会轻易放过你。",
                "我准备好了。"
            ),
            9 to listOf(
                "这是最后的战斗了。",
                "无论结局如何，我都不后悔与你同行。",
                "去吧，完成你的道。"
            )
        ),
        "商贩" to mapOf(
            2 to listOf(
                "这是影煞令。拿着它，或许能保你一命。但记住——不要相信任何人。",
                "九幽殿的人已经知道你是谁了。他们很快会找到你。",
                "我能告诉你的只有这些了。好自为之。"
            )
        ),
        "玄天道人" to mapOf(
            4 to listOf(
                "太虚，好久不见。",
                "你以为你能改变什么？天道早已注定了一切。",
                "杀了我……不要让魔尊……得到我的道果……"
            )
        ),
        "天道" to mapOf(
            8 to listOf(
                "孩子，你确定要这么做吗？从此万劫不复，永无飞升之日。",
                "你每收集一块碎片，魔尊的力量就恢复一分。你，就是他的钥匙。",
                "放弃封印魔尊，飞升仙界，成为天道的一部分。这是更好的选择。"
            ),
            9 to listOf(
                "你选择了对抗天道。从此万劫不复。",
                "封印魔尊，等于封印天道的一半。你明白这意味着什么吗？",
                "既然你心意已决，那就来吧。"
            )
        )
    )

    /**
     * Chapter 0 with phase LOCKED and nothing recorded. loadProgress returns this when no save
     * exists, including right after resetProgress.
     */
    val defaultProgress = StoryProgress(
        currentChapter = 0,
        completedScenes = emptySet(),
        activeSceneId = null,
        branchChoices = emptyMap(),
        unlockedSideStories = emptySet(),
        completedSideStories = emptySet(),
        npcEncounters = emptyMap(),
        triggeredEffects = emptySet(),
        phase = StoryPhase.LOCKED
    )

    // ── SharedPreferences 持久化 ─────────────

    fun loadProgress(prefs: SharedPreferences): StoryProgress {
        // saveProgress always writes the chapter key and resetProgress removes it, so its absence
        // means no save or a reset save; the other keys are not read in that case.
        if (!prefs.contains(KEY_CURRENT_CHAPTER)) return defaultProgress

        val chapter = prefs.getInt(KEY_CURRENT_CHAPTER, 0)
        val scenes = prefs.getStringSet(KEY_COMPLETED_SCENES, emptySet()) ?: emptySet()
        // saveProgress writes "" for a null active scene, so an empty string is turned back into
        // null here.
        val activeScene = prefs.getString(KEY_ACTIVE_SCENE, null)?.takeIf { it.isNotEmpty() }
        val choicesStr = prefs.getString(KEY_BRANCH_CHOICES, "") ?: ""
        // A blank or missing string gives an empty map; see deserializeMap for how malformed
        // entries are handled.
        val choices = deserializeMap(choicesStr)
        val unlocked = prefs.getStringSet(KEY_UNLOCKED_SIDE, emptySet()) ?: emptySet()
        val completed = prefs.getStringSet(KEY_COMPLETED_SIDE, emptySet()) ?: emptySet()
        val npcStr = prefs.getString(KEY_NPC_ENCOUNTERS, "") ?: ""
        val npcEnc = deserializeMap(npcStr)
        val effects = prefs.getStringSet(KEY_TRIGGERED_EFFECTS, emptySet()) ?: emptySet()
        // A missing phase defaults to "LOCKED". A stored name that matches no StoryPhase constant
        // also falls back to LOCKED instead of throwing.
        val phaseStr = prefs.getString(KEY_PHASE, "LOCKED") ?: "LOCKED"
        val phase = try { StoryPhase.valueOf(phaseStr) } catch (_: IllegalArgumentException) { StoryPhase.LOCKED }

        return StoryProgress(
            currentChapter = chapter,
            completedScenes = scenes,
            activeSceneId = activeScene,
            branchChoices = choices,
            unlockedSideStories = unlocked,
            completedSideStories = completed,
            npcEncounters = npcEnc,
            triggeredEffects = effects,
            phase = phase
        )
    }

    /**
     * All nine values go into one editor, so they are applied as a single batch.
     */
    fun saveProgress(prefs: SharedPreferences, progress: StoryProgress) {
        // The first apply is Kotlin's scope function, used only to call the put methods on the
        // editor. The trailing apply() is SharedPreferences.Editor.apply, which updates memory at
        // once and writes to disk in the background. Without the trailing call nothing would be
        // saved.
        prefs.edit().apply {
            putInt(KEY_CURRENT_CHAPTER, progress.currentChapter)
            putStringSet(KEY_COMPLETED_SCENES, progress.completedScenes)
            // A null scene is stored as "" because loadProgress maps "" back to null.
            putString(KEY_ACTIVE_SCENE, progress.activeSceneId ?: "")
            putString(KEY_BRANCH_CHOICES, serializeMap(progress.branchChoices))
            putStringSet(KEY_UNLOCKED_SIDE, progress.unlockedSideStories)
            putStringSet(KEY_COMPLETED_SIDE, progress.completedSideStories)
            putString(KEY_NPC_ENCOUNTERS, serializeMap(progress.npcEncounters))
            putStringSet(KEY_TRIGGERED_EFFECTS, progress.triggeredEffects)
            putString(KEY_PHASE, progress.phase.name)
        }.apply()
    }

    /**
     * Removes the same nine keys that saveProgress writes, so the next loadProgress returns
     * defaultProgress.
     */
    fun resetProgress(prefs: SharedPreferences) {
        prefs.edit().apply {
            remove(KEY_CURRENT_CHAPTER)
            remove(KEY_COMPLETED_SCENES)
            remove(KEY_ACTIVE_SCENE)
            remove(KEY_BRANCH_CHOICES)
            remove(KEY_UNLOCKED_SIDE)
            remove(KEY_COMPLETED_SIDE)
            remove(KEY_NPC_ENCOUNTERS)
            remove(KEY_TRIGGERED_EFFECTS)
            remove(KEY_PHASE)
        }.apply()
    }

    // ── 触发系统 ─────────────────────────────

    /**
     * 检查触发条件是否满足。
     * triggerType: "scene", "realm", "item", "quest", "phase", "side_story", "chapter"
     * condition 格式因类型而异，例如:
     *   - "scene": sceneId 字符串，或 "all_ch<章节>"
     *   - "realm": "gte:LIAN_QI" 或 "eq:ZHU_JI"
     *   - "item": itemId
     *   - "quest": questId
     *   - "phase": StoryPhase.name
     *   - "side_story": "completed:xxx" 或 "unlocked:xxx"
     *   - "chapter": "gte:3" 或 "eq:5"
     */
    fun checkTrigger(triggerType: String, condition: String, progress: StoryProgress): Boolean {
        // An unknown trigger type, or a condition prefix that a branch does not recognise, yields
        // false rather than an error.
        return when (triggerType) {
            "scene" -> {
                if (condition.startsWith("all_ch")) {
                    // "all_ch3" gives ch = 3 and asks whether every key scene of chapter 3 is
                    // complete. A non-numeric suffix such as "all_chX" makes the whole check
                    // false.
                    val ch = condition.removePrefix("all_ch").toIntOrNull() ?: return false
                    isChapterComplete(progress, ch)
                } else {
                    // A plain id must match a stored entry exactly, for example "ch1_scene0" or
                    // "guide_complete".
                    progress.completedScenes.contains(condition)
                }
            }

            "phase" -> progress.phase.name == condition

            "item" -> {
                // item 触发条件存储在 triggeredEffects 中
                progress.triggeredEffects.contains("item_$condition")
            }

            "quest" -> {
                // Matches the "quest_" markers that advanceStory and onQuestCompleted both add.
                progress.triggeredEffects.contains("quest_$condition")
            }

            "realm" -> {
                // The realm compared here comes from the story of the current chapter, not from
                // the player. When that chapter has no story, for example chapter 0, LIAN_QI is
                // used. So "gte:LIAN_QI" at chapter 0 compares LIAN_QI with itself and holds.
                when {
                    condition.startsWith("gte:") -> {
                        // substring(4) strips "gte:". A realm name that is not a RealmType
                        // constant makes the check false.
                        val targetRealm = parseRealm(condition.substring(4)) ?: return false
                        val currentChapterStory = StoryPool.getChapterStory(progress.currentChapter)
                        val currentRealm = currentChapterStory?.realm ?: RealmType.LIAN_QI
                        currentRealm.order >= targetRealm.order
                    }
                    condition.startsWith("eq:") -> {
                        // substring(3) strips "eq:". This branch needs an exact realm match rather
                        // than comparing order.
                        val targetRealm = parseRealm(condition.substring(3)) ?: return false
                        val currentChapterStory = StoryPool.getChapterStory(progress.currentChapter)
                        val currentRealm = currentChapterStory?.realm ?: RealmType.LIAN_QI
                        currentRealm == targetRealm
                    }
                    else -> false
                }
            }

            "chapter" -> {
                when {
                    // "gte:3" holds at chapter 3 or higher. A non-numeric number returns false
                    // from checkTrigger as a whole, through the return inside the elvis.
                    condition.startsWith("gte:") ->
                        progress.currentChapter >= (condition.substring(4).toIntOrNull() ?: return false)
                    condition.startsWith("eq:") ->
                        progress.currentChapter == (condition.substring(3).toIntOrNull() ?: return false)
                    else -> false
                }
            }

            "side_story" -> {
                when {
                    condition.startsWith("completed:") -> {
                        // 10 is the length of "completed:", so "completed:side_spring" yields
                        // "side_spring".
                        val storyId = condition.substring(10)
                        progress.completedSideStories.contains(storyId)
                    }
                    condition.startsWith("unlocked:") -> {
                        // 9 is the length of "unlocked:".
                        val storyId = condition.substring(9)
                        progress.unlockedSideStories.contains(storyId)
                    }
                    else -> false
                }
            }

            else -> false
        }
    }

    /**
     * 推进剧情：根据触发类型和条件，更新进度。
     */
    fun advanceStory(progress: StoryProgress, triggerType: String, condition: String): StoryProgress {
        // A realm trigger only advances when it already holds on the given progress. Scene, item,
        // quest and side story triggers are recorded by advanceStory itself.
        if (triggerType == "realm" && !checkTrigger(triggerType, condition, progress)) return progress

        // Unknown trigger types return the input unchanged. Each branch adds to progress and none
        // removes a scene, choice or marker; the only removal is the side story completion branch,
        // which takes the id out of the unlocked set.
        return when (triggerType) {
            "realm" -> {
                // 境界达标自动推进章节
                val targetChapter = findChapterByRealmCondition(condition) ?: return progress
                // The chapter only moves forward. The target is the first StoryPool chapter whose
                // realm matches the condition. Jumping there sets phase ACTIVE and unlocks every
                // side story up to that chapter.
                if (targetChapter > progress.currentChapter) {
                    unlockSideStoriesForChapter(
                        progress.copy(
                            currentChapter = targetChapter,
                            phase = StoryPhase.ACTIVE
                        ),
                        targetChapter
                    )
                } else progress
            }

            "item" -> {
                // Adding to a Set ignores duplicates, so repeated calls with the same item leave
                // one "item_" marker. checkTrigger's "item" branch looks for this marker.
                progress.copy(triggeredEffects = progress.triggeredEffects + "item_$condition")
            }

            "quest" -> {
                progress.copy(triggeredEffects = progress.triggeredEffects + "quest_$condition")
            }

            "side_story" -> {
                // Only "completed:" conditions change progress; "unlocked:" is accepted by
                // checkTrigger but ignored here. Completing moves the id from the unlocked set
                // into the completed set, so getAvailableSideStories stops listing it.
                if (condition.startsWith("completed:")) {
                    val storyId = condition.substring(10)
                    progress.copy(
                        completedSideStories = progress.completedSideStories + storyId,
                        unlockedSideStories = progress.unlockedSideStories - storyId
                    )
                } else progress
            }

            "scene" -> {
                // Declared var because a completed chapter may advance it again below.
                var newProgress = if (condition.startsWith("all_ch")) {
                    val ch = condition.removePrefix("all_ch").toIntOrNull() ?: return progress
                    val chapterStory = StoryPool.getChapterStory(ch) ?: return progress
                    // Builds every key scene id of chapter ch, for example "ch2_scene0" to
                    // "ch2_scene2" when chapter 2 has three key scenes, and marks them all
                    // complete. A chapter number with no story leaves progress unchanged.
                    val sceneIds = chapterStory.keyScenes.indices.map { "ch${ch}_scene$it" }.toSet()
                    progress.copy(
                        completedScenes = progress.completedScenes + sceneIds,
                        activeSceneId = null
                    )
                } else {
                    // Either branch clears activeSceneId, which ends the scene pinned by
                    // makeChoice so that getCurrentScene moves on to the next unfinished scene.
                    val newCompleted = progress.completedScenes + condition
                    progress.copy(
                        completedScenes = newCompleted,
                        activeSceneId = null
                    )
                }

                // 当前章节关键场景全部完成 → 进入下一章，所有章节完成则进入分支选择阶段
                if (isChapterComplete(newProgress, newProgress.currentChapter)) {
                    // Completion is tested on the current chapter even when an "all_ch" condition
                    // named another one.
                    val nextChapter = newProgress.currentChapter + 1
                    // If StoryPool.chapters has 9 entries, finishing chapter 8 moves to 9 and
                    // unlocks side stories. Finishing chapter 9 gives 10, which is over the size,
                    // so the chapter stays at 9 and the phase becomes BRANCHED.
                    newProgress = if (nextChapter <= StoryPool.chapters.size) {
                        unlockSideStoriesForChapter(
                            newProgress.copy(
                                currentChapter = nextChapter,
                                phase = StoryPhase.ACTIVE
                            ),
                            nextChapter
                        )
                    } else {
                        newProgress.copy(phase = StoryPhase.BRANCHED)
                    }
                }
                // Returns the progress with the scene recorded, plus any chapter or phase change
                // made above.
                newProgress
            }

            else -> progress
        }
    }

    /** 将境界条件映射到章节编号 */
    private fun findChapterByRealmCondition(condition: String): Int? {
        // Only "gte:" maps to a chapter. An "eq:" condition yields null, and advanceStory then
        // returns the progress unchanged even though checkTrigger accepted it.
        if (!condition.startsWith("gte:")) return null
        val realm = parseRealm(condition.substring(4)) ?: return null
        // The first chapter in StoryPool order whose realm equals the parsed one, or null when
        // none does.
        return StoryPool.chapters.firstOrNull { it.realm == realm }?.chapter
    }

    /** 解锁所需章节不超过 chapter 且尚未完成的支线 */
    private fun unlockSideStoriesForChapter(progress: StoryProgress, chapter: Int): StoryProgress {
        // Unlocks every pool entry whose requiredChapter is at or below chapter and that is not
        // yet completed. For chapter 3 that is side_spring, side_palace and side_forest (required
        // chapters 1, 2 and 3). The result is merged into the existing set, so earlier unlocks are
        // never dropped.
        val unlockedSides = sideStoryPool
            .filter { it.requiredChapter <= chapter && it.id !in progress.completedSideStories }
            .map { it.id }
            .toSet()
        return progress.copy(unlockedSideStories = progress.unlockedSideStories + unlockedSides)
    }

    // ── 分支引擎 ─────────────────────────────

    /**
     * 玩家选择，返回更新后的进度。
     */
    fun makeChoice(progress: StoryProgress, sceneId: String, choiceIndex: Int): StoryProgress {
        // Map plus replaces any earlier choice for the same scene, so only the latest index per
        // scene is kept. Setting activeSceneId makes getCurrentScene return this scene until a
        // "scene" advance clears it.
        val newBranches = progress.branchChoices + (sceneId to choiceIndex)
        return progress.copy(
            branchChoices = newBranches,
            activeSceneId = sceneId
        )
    }

    /**
     * 应用选择后果，返回可能的 StoryEffect（用于实际游戏效果应用）。
     * 具体效果由调用方根据 choice.reward 解析并应用。
     */
    fun applyConsequence(progress: StoryProgress, sceneId: String, choiceIndex: Int): StoryEffect? {
        // 在主线和支线中查找场景
        val scene = findSceneById(progress, sceneId) ?: return null
        // A negative or too large index gives null instead of an IndexOutOfBoundsException.
        if (choiceIndex < 0 || choiceIndex >= scene.choices.size) return null

        val choice = scene.choices[choiceIndex]
        // Keywords are tested in this order and the first hit wins. "获得稀有法宝" gives GRANT_ITEM,
        // "获得阵法心得" gives FORMATION_BOOST, "获得剑道传承" gives BEAST_BOND and "揭示前世秘密" gives
        // REVEAL_LORE. A reward matching nothing, such as "灵石+500", falls through to
        // ATTRIBUTE_BUFF. A reward containing both "功法" and "法宝" would be ATTRIBUTE_BUFF, because
        // the first test matches first.
        val effectType = when {
            choice.reward.contains("功法") || choice.reward.contains("领悟") ->
                StoryEffectType.ATTRIBUTE_BUFF
            choice.reward.contains("法器") || choice.reward.contains("法宝") ||
            choice.reward.contains("遗宝") -> StoryEffectType.GRANT_ITEM
            choice.reward.contains("阵法") -> StoryEffectType.FORMATION_BOOST
            choice.reward.contains("战斗") || choice.reward.contains("挑战") ->
                StoryEffectType.TRIGGER_BATTLE
            choice.reward.contains("线索") || choice.reward.contains("秘密") ||
            choice.reward.contains("设定") -> StoryEffectType.REVEAL_LORE
            choice.reward.contains("羁绊") || choice.reward.contains("传承") ->
                StoryEffectType.BEAST_BOND
            choice.reward.contains("结局") -> StoryEffectType.ENDING_BRANCH
            choice.reward.contains("解锁") -> StoryEffectType.QUEST_UNLOCK
            choice.reward.contains("系统") -> StoryEffectType.UNLOCK_SYSTEM
            choice.reward.contains("器灵") -> StoryEffectType.ARTIFACT_AWAKEN
            else -> StoryEffectType.ATTRIBUTE_BUFF
        }

        // For example, scene "side_spring_scene0" with choice 2 gives the id
        // "side_spring_scene0_choice2".
        return StoryEffect(
            id = "${sceneId}_choice$choiceIndex",
            type = effectType,
            params = mapOf(
                "sceneId" to sceneId,
                "choiceIndex" to choiceIndex,
                "riskLevel" to choice.riskLevel,
                "reward" to choice.reward,
                "choiceText" to choice.text
            )
        )
    }

    /** 在主线和支线中根据 sceneId 查找场景，找不到时返回第一个探索场景 */
    private fun findSceneById(progress: StoryProgress, sceneId: String): StoryPool.StoryScene? {
        // 先在当前章节主线中找
        val chapterStory = StoryPool.getChapterStory(progress.currentChapter)
        // Only the current chapter is searched for main scenes, so a main scene id from another
        // chapter does not match here.
        if (chapterStory != null) {
            // removePrefix returns the string unchanged when the prefix is absent. A side id such
            // as "side_spring_scene0" therefore fails toIntOrNull and falls through to the side
            // story search.
            val idx = sceneId.removePrefix("ch${progress.currentChapter}_scene").toIntOrNull()
            if (idx != null && idx < chapterStory.keyScenes.size) {
                return chapterStory.keyScenes[idx]
            }
        }
        // 在所有支线中找
        for (sideStory in sideStoryPool) {
            // The first pool entry whose id starts the scene id is used, in pool order.
            if (sceneId.startsWith(sideStory.id)) {
                val idx = sceneId.removePrefix("${sideStory.id}_scene").toIntOrNull()
                if (idx != null && idx < sideStory.scenes.size) {
                    return sideStory.scenes[idx]
                }
                // Once a side story matches, a missing or out-of-range index still returns that
                // story's first scene rather than searching further.
                return sideStory.scenes.firstOrNull()
            }
        }
        return StoryPool.explorationScenes.firstOrNull()
    }

    // ── 查询 ─────────────────────────────────

    /** 获取当前应展示的场景 */
    fun getCurrentScene(progress: StoryProgress): StoryPool.StoryScene? {
        // 如果有活跃场景（玩家正在选择分支），返回它
        progress.activeSceneId?.let { return findSceneById(progress, it) }

        // 否则返回当前章节的下一个未完成场景
        val chapterStory = StoryPool.getChapterStory(progress.currentChapter) ?: return null
        // Key scenes are checked in order, and the first id not in completedScenes is returned.
        // With only "ch2_scene0" done, chapter 2 returns keyScenes[1].
        for (i in chapterStory.keyScenes.indices) {
            val sceneId = "ch${progress.currentChapter}_scene$i"
            if (sceneId !in progress.completedScenes) {
                return chapterStory.keyScenes[i]
            }
        }
        // 当前章节所有场景完成，返回一个随机探索场景
        return StoryPool.randomExplorationScene()
    }

    /** 获取当前可进行的支线列表 */
    fun getAvailableSideStories(progress: StoryProgress, playerRealm: RealmType): List<SideStory> {
        // All four tests must hold, so an unlocked story stays hidden until the player's realm
        // reaches realmMin and the chapter reaches requiredChapter. For example, side_palace needs
        // ZHU_JI or higher and chapter 2.
        return sideStoryPool.filter { sideStory ->
            sideStory.id in progress.unlockedSideStories &&
            sideStory.id !in progress.completedSideStories &&
            playerRealm.order >= sideStory.realmMin.order &&
            progress.currentChapter >= sideStory.requiredChapter
        }
    }

    /** 获取NPC动态对话 */
    fun getNPCDialogue(npcName: String, chapter: Int, encounterCount: Int): String {
        // An NPC not in the pool gets an empty string.
        val npcPool = npcDialoguePool[npcName] ?: return ""
        // When the NPC has no lines for this chapter, the lines of its lowest listed chapter are
        // used. For example, "剑痴" at chapter 6 falls back to chapter 3.
        val dialogues = npcPool[chapter] ?: npcPool.keys.minOrNull()?.let { npcPool[it] } ?: return ""
        if (dialogues.isEmpty()) return ""
        // The count is capped at the last line, so a fifth encounter with three lines returns
        // index 2, and the NPC keeps repeating its final line. Only the upper bound is capped.
        return dialogues[encounterCount.coerceAtMost(dialogues.size - 1)]
    }

    /** 判断章节是否完成 */
    fun isChapterComplete(progress: StoryProgress, chapter: Int): Boolean {
        // An unknown chapter counts as not complete. A chapter with no key scenes counts as
        // complete, because all on an empty range is true.
        val chapterStory = StoryPool.getChapterStory(chapter) ?: return false
        return chapterStory.keyScenes.indices.all { idx ->
            "ch${chapter}_scene$idx" in progress.completedScenes
        }
    }

    /** 获取章节进度百分比 (0.0~1.0) */
    fun getChapterProgress(progress: StoryProgress, chapter: Int): Float {
        val chapterStory = StoryPool.getChapterStory(chapter) ?: return 0f
        val total = chapterStory.keyScenes.size
        // Guards the division below against a chapter with no key scenes.
        if (total == 0) return 0f
        val completed = chapterStory.keyScenes.indices.count { idx ->
            "ch${chapter}_scene$idx" in progress.completedScenes
        }
        // Two of three key scenes done gives 2 / 3, about 0.667.
        return completed.toFloat() / total
    }

    // ── 游戏事件集成 ─────────────────────────

    /** 境界突破时调用 */
    fun onRealmBreakthrough(newRealm: RealmType, progress: StoryProgress): StoryProgress {
        // Uses the first chapter tied to the new realm, and only when it lies ahead of the current
        // one. Breaking through into a realm of an earlier or the same chapter changes nothing
        // except the marker below.
        val chapterForRealm = StoryPool.chapters.firstOrNull { it.realm == newRealm }?.chapter
        var updated = progress
        if (chapterForRealm != null && chapterForRealm > progress.currentChapter) {
            updated = unlockSideStoriesForChapter(
                updated.copy(
                    currentChapter = chapterForRealm,
                    phase = StoryPhase.ACTIVE
                ),
                chapterForRealm
            )
        }
        // 记录境界突破事件
        val eventKey = "realm_breakthrough_${newRealm.name}"
        // The marker is added once per realm name, so later code can test whether a given
        // breakthrough ever happened.
        if (eventKey !in updated.triggeredEffects) {
            updated = updated.copy(triggeredEffects = updated.triggeredEffects + eventKey)
        }
        return updated
    }

    /** 战斗胜利时调用 */
    fun onBattleVictory(enemyType: String, progress: StoryProgress): StoryProgress {
        var updated = progress
        // 记录战斗事件
        val battleKey = "battle_victory_$enemyType"
        // One marker per enemy type, however many times that enemy is beaten.
        if (battleKey !in updated.triggeredEffects) {
            updated = updated.copy(triggeredEffects = updated.triggeredEffects + battleKey)
        }

        // 根据敌人类型触发剧情
        when (enemyType) {
            "九幽殿主" -> {
                // 击败殿主 → 解锁第5章
                if (updated.currentChapter < 5) {
                    // Beating "九幽殿主" moves an earlier chapter forward to 5, unlocking side stories
                    // up to 5. Enemy types not named in this when only get the marker above.
                    updated = unlockSideStoriesForChapter(
                        updated.copy(
                            currentChapter = 5,
                            phase = StoryPhase.ACTIVE
                        ),
                        5
                    )
                }
            }
            "妖兽", "火鸦" -> {
                // 记录与该类敌人的遭遇次数
                val encounters = updated.npcEncounters.toMutableMap()
                // These counts share npcEncounters with NPC names, keyed by the enemy type string.
                // The first victory stores 1, the next 2.
                val count = (encounters[enemyType] ?: 0) + 1
                encounters[enemyType] = count
                updated = updated.copy(npcEncounters = encounters)
            }
            "魔尊残魂" -> {
                // 击败魔尊残魂 → 最终章
                if (updated.currentChapter < 9) {
                    // Jumps straight to chapter 9 with phase BRANCHED. Unlike the other jumps, it
                    // does not unlock side stories.
                    updated = updated.copy(
                        currentChapter = 9,
                        phase = StoryPhase.BRANCHED
                    )
                }
            }
        }
        return updated
    }

    /** 获得物品时调用 */
    fun onItemObtained(itemId: String, progress: StoryProgress): StoryProgress {
        // The "item_" marker is the same form advanceStory adds, so checkTrigger("item", itemId,
        // …) holds after either call.
        var updated = progress
        val itemKey = "item_$itemId"
        if (itemKey !in updated.triggeredEffects) {
            updated = updated.copy(triggeredEffects = updated.triggeredEffects + itemKey)
        }

        // Only the two item ids below move the story; any other item only records its marker.
        when (itemId) {
            "影煞令" -> {
                // 获得影煞令 → 引导进入第2章
                if (updated.currentChapter < 2) {
                    // "影煞令" lifts chapter 0 or 1 to chapter 2 and unlocks side stories up to it.
                    updated = unlockSideStoriesForChapter(
                        updated.copy(
                            currentChapter = 2,
                            phase = StoryPhase.ACTIVE
                        ),
                        2
                    )
                }
            }
            "道果碎片" -> {
                // 道果碎片计数
                val fragmentCount = updated.triggeredEffects.count { it.startsWith("dao_fragment_") }
                // Each call adds a new numbered marker, counting those already present. With no
                // fragments held, the first call adds "dao_fragment_0" and the second
                // "dao_fragment_1". The "item_" marker above is added only once, so this count is
                // what tracks repeats.
                updated = updated.copy(
                    triggeredEffects = updated.triggeredEffects + "dao_fragment_${fragmentCount}"
                )
                // 集齐一定数量道果碎片 → 解锁第5章
                if (fragmentCount + 1 >= 7 && updated.currentChapter < 5) {
                    // The seventh fragment (six markers before the call, so fragmentCount + 1 = 7)
                    // moves any earlier chapter to 5.
                    updated = unlockSideStoriesForChapter(
                        updated.copy(
                            currentChapter = 5,
                            phase = StoryPhase.ACTIVE
                        ),
                        5
                    )
                }
            }
        }
        return updated
    }

    /** 任务完成时调用 */
    fun onQuestCompleted(questId: String, progress: StoryProgress): StoryProgress {
        var updated = progress
        // Same "quest_" marker form as advanceStory's quest branch.
        val questKey = "quest_$questId"
        if (questKey !in updated.triggeredEffects) {
            updated = updated.copy(triggeredEffects = updated.triggeredEffects + questKey)
        }

        // 宗门任务完成推进到第3章
        if (questId.startsWith("sect_") && updated.currentChapter < 3) {
            // Any quest id beginning with "sect_" lifts chapter 0, 1 or 2 to chapter 3; other
            // quests only record the marker.
            updated = unlockSideStoriesForChapter(
                updated.copy(
                    currentChapter = 3,
                    phase = StoryPhase.ACTIVE
                ),
                3
            )
        }
        return updated
    }

    // ── 新手引导桥接 ─────────────────────────

    /**
     * 从新手引导进度桥接到主线剧情引擎。
     */
    fun bridgeFromGuide(guideProgress: Int): StoryProgress {
        // 引导进度 → 主线章节映射
        val guideSteps = StoryGuideEngine.getTotalStepCount()
        // A finished guide starts the main story at chapter 1, ACTIVE. "guide_complete" goes into
        // both the scene and the effect sets, and "白衣老者" starts with 3 encounters.
        return if (guideProgress >= guideSteps) {
            // 引导已完成 → 直接进入主线
            StoryProgress(
                currentChapter = 1,
                completedScenes = setOf("guide_complete"),
                activeSceneId = null,
                branchChoices = emptyMap(),
                unlockedSideStories = emptySet(),
                completedSideStories = emptySet(),
                npcEncounters = mapOf("白衣老者" to 3),
                triggeredEffects = setOf("guide_complete"),
                phase = StoryPhase.ACTIVE
            )
        } else {
            // 引导进行中 → 主线保持锁定，同步NPC互动次数
            val guideChapter = StoryGuideEngine.getCurrentChapter(
                createDummyPrefs(guideProgress)
            )
            // The guide chapter is read by passing StoryGuideEngine preferences built from the
            // step number alone by createDummyPrefs. A null chapter counts as 0.
            val currentGuideChapter = guideChapter?.id ?: 0
            // The story stays LOCKED at chapter 0. The "白衣老者" encounter count follows the guide
            // chapter id, capped at 3, which is the number of lines in each of that NPC's chapter
            // lists.
            StoryProgress(
                currentChapter = 0,
                completedScenes = emptySet(),
                activeSceneId = null,
                branchChoices = emptyMap(),
                unlockedSideStories = emptySet(),
                completedSideStories = emptySet(),
                npcEncounters = mapOf("白衣老者" to minOf(currentGuideChapter, 3)),
                triggeredEffects = emptySet(),
                phase = StoryPhase.LOCKED
            )
        }
    }

    // ── 私有工具函数 ─────────────────────────

    private fun serializeMap(map: Map<String, Int>): String {
        // {"a"=1, "b"=2} becomes "a=1,b=2". An empty map becomes "", which deserializeMap reads
        // back as an empty map. Round-tripping needs keys with no comma or equals sign.
        return map.entries.joinToString(",") { "${it.key}=${it.value}" }
    }

    private fun deserializeMap(str: String): Map<String, Int> {
        // Blank input, including the "" written for an empty map, gives an empty map.
        if (str.isBlank()) return emptyMap()
        return str.split(",")
            .filter { it.contains("=") }
            .associate {
                // limit = 2 splits at the first equals sign only. "a=x" gives a to 0, pieces
                // without "=" are dropped, and a repeated key keeps its last value.
                val parts = it.split("=", limit = 2)
                parts[0] to (parts.getOrNull(1)?.toIntOrNull() ?: 0)
            }
    }

    private fun parseRealm(name: String): RealmType? {
        // Turns an unknown name into null instead of letting valueOf throw, so callers can use the
        // elvis return.
        return try { RealmType.valueOf(name) } catch (_: IllegalArgumentException) { null }
    }

    /** 临时 SharedPreferences 包装，只反映给定的引导步数，仅用于 bridgeFromGuide 内部 */
    private fun createDummyPrefs(step: Int): SharedPreferences = object : SharedPreferences {
        // Reports only two entries, both built from the given step, regardless of what the real
        // guide saved.
        override fun getAll(): MutableMap<String, *> = mutableMapOf(
            "guide_total_step_count" to step,
            "guide_current_step_$step" to StoryGuideStep.STEP_COMPLETE
        )
        override fun getString(key: String?, defValue: String?): String? {
            // Only "guide_current_step" is answered, as "step_<step>"; every other string read
            // gets its default.
            return if (key == "guide_current_step") "step_$step" else defValue
        }
        // String sets, longs and floats always come back as the caller's default.
        override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = defValues
        override fun getInt(key: String?, defValue: Int): Int {
            // The guide's own progress key reports the given step; every "guide_step_" key reports
            // STEP_COMPLETE, whatever step it names.
            if (key == "story_guide_progress") return step
            return if (key?.startsWith("guide_step_") == true) StoryGuideStep.STEP_COMPLETE else defValue
        }
        override fun getLong(key: String?, defValue: Long): Long = defValue
        override fun getFloat(key: String?, defValue: Float): Float = defValue
        // "guide_completed" is true once step reaches the guide's total step count; other boolean
        // keys get their default.
        override fun getBoolean(key: String?, defValue: Boolean): Boolean {
            return if (key == "guide_completed") {
                step >= StoryGuideEngine.getTotalStepCount()
            } else defValue
        }
        // Reports every key as absent, so code that checks contains before reading takes its
        // no-data path.
        override fun contains(key: String?): Boolean = false
        // Writes go into a private map that nothing reads. commit() reports success and apply()
        // does nothing, so changes made through this editor are not kept.
        override fun edit(): SharedPreferences.Editor = object : SharedPreferences.Editor {
            private val map = mutableMapOf<String, Any?>()
            override fun putString(key: String?, value: String?): SharedPreferences.Editor { map[key ?: ""] = value; return this }
            override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor { map[key ?: ""] = values; return this }
            override fun putInt(key: String?, value: Int): SharedPreferences.Editor { map[key ?: ""] = value; return this }
            override fun putLong(key: String?, value: Long): SharedPreferences.Editor { map[key ?: ""] = value; return this }
            override fun putFloat(key: String?, value: Float): SharedPreferences.Editor { map[key ?: ""] = value; return this }
            override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor { map[key ?: ""] = value; return this }
            override fun remove(key: String?): SharedPreferences.Editor { map.remove(key ?: ""); return this }
            override fun clear(): SharedPreferences.Editor { map.clear(); return this }
            override fun commit(): Boolean = true
            override fun apply() {}
        }
        // Listener registration is ignored, since these values never change.
        override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
        override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
    }
}
