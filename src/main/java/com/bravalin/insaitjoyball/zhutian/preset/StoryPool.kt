/*
 * StoryPool is a read-only, in-memory catalog of narrative content, queried by chapter number,
 * realm, NPC name, trigger and scene id. Chapters are built from the RealmType entries with empty
 * text and no key scenes, and every other collection except the single exploration scene is empty,
 * so lookups return empty strings, empty lists or null. Scene-id searches go through chapter key
 * scenes before side stories. getSceneConsequences then turns a chosen choice's consequenceId into
 * a parameter map, looking first in the scene's own consequences and then in effects.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.random.Random

// This file holds the StoryPool object: its story collections, the lookups
// that find chapters, side stories, NPC dialogue, triggered scenes and scene consequences,
// and the data types those lookups return.
object StoryPool {

    // ═══ 故事数据集合 ═══

    val explorationScenes: List<StoryScene> = listOf(
        StoryScene("你在山野间游历，四下灵气缓缓流转。", listOf(StoryChoice("继续前行", "低")))
    )
    /**
     * Chapter lookups use the first entry with a given number; getKeyScenes falls back to
     * explorationScenes when no chapter has the realm. One chapter per realm, numbered 1.. by
     * realm order.
     */
    val chapters: List<ChapterStory> = RealmType.entries.map {
        // The chapter number is the realm's order plus one, so a realm with order 2 becomes
        // chapter 3. Since every realm gets an entry, getKeyScenes always finds a chapter and
        // returns its empty list rather than explorationScenes.
        ChapterStory(it.order + 1, it.label, it, "", "", emptyList())
    }
    /**
     * With these lists empty, getSideStories returns an empty list, getNPCDialogue returns "", and
     * getTriggeredScene and getSceneConsequences return null.
     */
    val sideStories: List<SideStory> = emptyList()
    val npcs: List<StoryNPC> = emptyList()
    val triggers: List<StoryTrigger> = emptyList()
    val effects: List<StoryEffect> = emptyList()
    val endings: List<Ending> = emptyList()

    // ═══ 数据类 ═══

    data class ChapterStory(
        val chapter: Int,
        val title: String,
        val realm: RealmType,
        val intro: String,
        val outro: String,
        val keyScenes: List<StoryScene>
    )

    /**
     * getSideStories compares realms by order with both bounds inclusive; a null realmMax means no
     * upper limit. For example, realmMin of order 1 and a realm of order 5 passes.
     */
    data class SideStory(
        val id: String,
        val title: String,
        val description: String,
        val relatedSystem: String,
        val realmMin: RealmType,
        val realmMax: RealmType? = null,
        val scenes: List<StoryScene>
    )

    data class Ending(
        val type: EndingType,
        val title: String,
        val description: String,
        val condition: String
    )

    enum class EndingType(val label: String) {
        ASCENSION("飞升结局"), TRANSCENDENCE("超脱结局"), REBIRTH("轮回结局")
    }

    /**
     * The id is what triggers and getSceneConsequences match on. Each value in consequences is
     * keyed by a choice's consequenceId and is read back as Map<String, Any>.
     */
    data class StoryScene(
        val description: String,
        val choices: List<StoryChoice>,
        val chapter: Int? = null,
        val realmMin: RealmType? = null,
        val id: String = "",
        val npcName: String? = null,
        val triggerCondition: String? = null,
        val consequences: Map<String, Any>? = null,
        val isBranchPoint: Boolean = false
    )

    /**
     * getSceneConsequences matches an effect when its params hold a String under "id", then
     * returns the whole params map.
     */
    data class StoryEffect(
        val type: EffectType,
        val params: Map<String, Any>
    )

    enum class TriggerType(val label: String) {
        REALM_BREAKTHROUGH("境界突破"),
        QUEST_COMPLETE("任务完成"),
        BATTLE_WIN("战斗胜利"),
        ITEM_OBTAIN("获得物品")
    }

    enum class EffectType(val label: String) {
        ATTRIBUTE_BUFF("属性增益"),
        UNLOCK_SYSTEM("解锁系统"),
        GRANT_ITEM("获得物品"),
        TRIGGER_BATTLE("触发战斗"),
        REVEAL_LORE("揭示秘辛")
    }

    /**
     * A choice's position in its scene's choices list is the choiceIndex passed to
     * getSceneConsequences; a null consequenceId yields no consequence.
     */
    data class StoryChoice(
        val text: String,
        val riskLevel: String,
        val reward: String = "",
        val consequenceId: String? = null,
        val requiresItem: String? = null,
        val requiresRealm: RealmType? = null
    )

    /**
     * The dialogue keys are chapter numbers, as read by getNPCDialogue.
     */
    data class StoryNPC(
        val name: String,
        val title: String,
        val dialogue: Map<Int, String>
    )

    /**
     * Both triggerType and condition must match exactly, and targetSceneId is compared against
     * StoryScene.id.
     */
    data class StoryTrigger(
        val triggerType: TriggerType,
        val condition: String,
        val targetSceneId: String,
    )

    // ═══ 查询方法 ═══

    /** 获取章节故事 */
    fun getChapterStory(chapter: Int): ChapterStory? = chapters.find { it.chapter == chapter }

    /** 获取章节开篇叙事 */
    fun getChapterIntro(chapter: Int): String = chapters.find { it.chapter == chapter }?.intro ?: ""

    /** 获取章节结尾叙事 */
    fun getChapterOutro(chapter: Int): String = chapters.find { it.chapter == chapter }?.outro ?: ""

    /** 获取境界关键剧情 */
    fun getKeyScenes(realm: RealmType): List<StoryScene> =
        chapters.find { it.realm == realm }?.keyScenes ?: explorationScenes

    /** 随机获取一个探索剧情 */
    fun randomExplorationScene(): StoryScene =
        explorationScenes[Random.nextInt(explorationScenes.size)]

    /** 获取支线故事（按境界范围过滤） */
    fun getSideStories(realm: RealmType): List<SideStory> =
        sideStories.filter { sideStory ->
            realm.order >= sideStory.realmMin.order &&
                (sideStory.realmMax == null || realm.order <= sideStory.realmMax.order)
        }

    /** 根据 NPC 名和章节获取对应对话 */
    fun getNPCDialogue(npcName: String, chapter: Int): String =
        npcs.find { it.name == npcName }?.dialogue?.get(chapter) ?: ""

    /** 根据触发类型和条件查找并返回关联的 StoryScene */
    fun getTriggeredScene(triggerType: TriggerType, condition: String): StoryScene? {
        // The first trigger matching both keys wins; with no match, no scene is searched.
        val trigger = triggers.find {
            it.triggerType == triggerType && it.condition == condition
        } ?: return null

        val sceneId = trigger.targetSceneId

        // 从主线章节关键剧情中查找
        for (ch in chapters) {
            // Chapters are searched before side stories, and the first hit returns, so an id
            // present in both resolves to the chapter scene.
            val scene = ch.keyScenes.find { it.id == sceneId }
            if (scene != null) return scene
        }

        // 从支线故事中查找
        for (ss in sideStories) {
            val scene = ss.scenes.find { it.id == sceneId }
            if (scene != null) return scene
        }

        // A matched trigger whose target id exists nowhere still yields null.
        return null
    }

    /** 获取场景后果 */
    fun getSceneConsequences(sceneId: String, choiceIndex: Int): Map<String, Any>? {
        // 从主线章节查找（遍历全部章节，后出现的匹配覆盖先前的）
        var scene: StoryScene? = null
        // Unlike getTriggeredScene, this search keeps the last matching chapter scene, not the
        // first.
        for (ch in chapters) {
            val found = ch.keyScenes.find { it.id == sceneId }
            if (found != null) { scene = found }
        }

        // 从支线故事查找
        if (scene == null) {
            // Side stories are consulted only when no chapter has the id, and again the last match
            // is kept.
            for (ss in sideStories) {
                val found = ss.scenes.find { it.id == sceneId }
                if (found != null) { scene = found }
            }
        }

        if (scene == null) return null

        // 从 StoryChoice.consequenceId 查找对应后果
        val choice = scene.choices.getOrNull(choiceIndex) ?: return null
        // An out-of-range choiceIndex, whether negative or at least the number of choices, or a
        // choice without a consequenceId, yields null.
        val consequenceId = choice.consequenceId ?: return null

        // 优先从场景内嵌的 consequences 查找
        scene.consequences?.get(consequenceId)
            ?.let { consequence -> return consequence as Map<String, Any> }

        // 从 effects 列表按参数中的 id 匹配
        val effect = effects.find { (it.params["id"] as? String) == consequenceId }
        // For example, consequenceId "x" with effect params {"id": "x", "hp": 5} returns that map,
        // including its "id" entry.
        if (effect != null) return effect.params

        return null
    }

}
