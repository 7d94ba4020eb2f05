/*
 * Supplies fixed text for building NPCs: a surname list, three alignment-based description lists,
 * and greeting lines keyed by action. Given names, realm titles and dao names are not stored here;
 * each request is forwarded to NamePool.
 */
package com.bravalin.insaitjoyball.zhutian.engine.npc

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.preset.NamePool

/** NPC数据池 — 姓名、性格描述、行为对白（名字、道号、称号取自 NamePool） */
object NPCPool {

    /** 行为对白 */
    data class ActionDialog(val greetings: List<String>)

    val surnames = listOf("赵", "钱", "孙", "李", "周", "吴", "郑", "王", "冯", "陈",
        "褚", "卫", "蒋", "沈", "韩", "杨", "朱", "秦", "尤", "许",
        "何", "吕", "施", "张", "孔", "曹", "严", "华", "金", "魏", "陶", "姜")

    /**
     * These are getters, so each access reads NamePool.maleNames or NamePool.femaleNames at that
     * moment.
     */
    val maleGivenNames: List<String> get() = NamePool.maleNames
    val femaleGivenNames: List<String> get() = NamePool.femaleNames

    val righteousDescriptions = listOf(
        "心怀正道，扶危济困，素有侠名。",
        "为人刚正，嫉恶如仇，言出必行。",
        "温文尔雅，乐于指点后辈修行。",
    )
    val evilDescriptions = listOf(
        "行事狠辣，唯利是图，不可轻信。",
        "修炼魔功，喜怒无常，杀心甚重。",
        "笑里藏刀，惯于算计他人。",
    )
    val neutralDescriptions = listOf(
        "独来独往，不问正邪，只求大道。",
        "精于买卖，凡事讲究一个公道。",
        "性情淡泊，偶尔出手相助。",
    )

    /**
     * The keys are the action strings that getDialogForAction accepts; the visit entry has to
     * stay, because it is the fallback.
     */
    private val dialogs = mapOf(
        "visit" to ActionDialog(listOf("道友别来无恙？特来拜访。", "路过贵地，顺道一叙。")),
        "teach" to ActionDialog(listOf("贫道近日略有所得，可与道友分享。", "此中关窍，且听我细细道来。")),
        "trade" to ActionDialog(listOf("道友，我这里有些好东西，可要看看？", "以物易物，童叟无欺。")),
        "challenge" to ActionDialog(listOf("久闻道友大名，可敢与我切磋一番？", "手痒得紧，道友接我一招！")),
        "request_gift" to ActionDialog(listOf("道友可否赠我些灵物，日后必有回报。", "近日修行缺些资粮，还望道友相助。")),
    )

    fun getRealmTitle(realm: RealmType): String = NamePool.randomTitleByRealm(realm)

    fun randomDaoHao(): String = NamePool.randomDaoHao()

    /**
     * An unknown action such as "duel" returns the two visit greetings; getValue would throw only
     * if the visit key were missing from the map.
     */
    fun getDialogForAction(action: String): ActionDialog = dialogs[action] ?: dialogs.getValue("visit")
}
