/*
 * Builds a local, offline chat feed for the world chat screen from three sources, exposed as
 * LiveData: game events stored for today, the player's saved notes, and a fixed list of rumor
 * messages. On creation it reads both stored sets from SharedPreferences, adds five seed rumors
 * and sorts the result. After that, refreshLocalRumors prepends rumors picked by realm distance
 * and caps the list. postLocalNote and recordGameEvent each put a new entry at the head of the
 * feed and add its encoded string to the matching preference set, so the init parser can read it
 * again later.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class WorldChatViewModel(application: Application) : AndroidViewModel(application) {

    val messages = MutableLiveData<List<ChatMessage>>(emptyList())
    val inputText = MutableLiveData<String>("")
    /**
     * One-shot status text for the UI; postLocalNote sets it and clearMessage resets it to null.
     */
    val message = MutableLiveData<String?>(null)
    val isLoading = MutableLiveData<Boolean>(false)

    /**
     * Device-locale hours and minutes; every message time is this text, so times carry no date.
     */
    private val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val prefs = application.getSharedPreferences("world_chat", Context.MODE_PRIVATE)
    private val eventPool = listOf(
        LocalRumor("山海司", RealmType.YUAN_YING, "东岭灵雾翻涌，今日秘境的灵草刷新更多。", "山海司"),
        LocalRumor("妖王斥候", RealmType.ZHU_JI, "万劫妖王现身荒原，先磨刀再出门。", "妖王"),
        LocalRumor("坊市商报", RealmType.JIN_DAN, "坊市丹药涨价，灵石先留给突破材料更划算。", "坊市"),
        LocalRumor("听雨楼", RealmType.YUAN_YING, "有人在旧战场拾到残缺功法，适合低境界慢慢参悟。", "山海司"),
        LocalRumor("宗门传讯", RealmType.JIN_DAN, "宗门演武场开放，今日练功灵压稳定。", "宗门"),
        LocalRumor("玄衣商客", RealmType.ZHU_JI, "炼器炉火偏旺，先做低阶法器垫手感。", "坊市"),
        LocalRumor("枯木真人", RealmType.HUA_SHEN, "寿元不足时不要贪战，先破境，再争一时胜负。", "宗门"),
        LocalRumor("天机残卷", RealmType.HUA_SHEN, "本日宜蓄势，连续入道会提高离线收益上限。", "山海司"),
        LocalRumor("灵兽使者", RealmType.ZHU_JI, "野外灵兽出没频繁，前往「本地斗法」可捕捉灵兽助战。", "斗法"),
        LocalRumor("丹房掌柜", RealmType.LIAN_QI, "回春丹、续脉丹等疗伤丹药已在坊市上架，受伤后及时服用。", "坊市"),
        LocalRumor("阵法师", RealmType.JIN_DAN, "阵法之道在于积累，多收集阵法经验可提升阵法等级。", "宗门"),
        LocalRumor("天命司", RealmType.ZHU_JI, "命格影响修炼天赋，可通过「天命抽签」或「逆天改命」调整命格。", "山海司"),
        LocalRumor("器灵殿", RealmType.JIN_DAN, "感应器灵可获得战斗助力，亲密度达到80且等级足够可觉醒。", "山海司"),
        LocalRumor("洞府管事", RealmType.LIAN_QI, "洞府建筑可产出灵石和材料，注意五行相生布局提升风水加成。", "山海司")
    )

    /**
     * setValue is called directly here and in every method below, so these paths expect to run on
     * the main thread.
     */
    init {
        // Stored as "timestamp:sender:content"
        val todayEvents = prefs.getStringSet("game_events_${todayKey()}", emptySet())
            .orEmpty()
            .mapNotNull { raw ->
                val parts = raw.split(":", limit = 3)
                // The limit of 3 keeps colons inside the content: "123:A:b:c" gives ["123", "A",
                // "b:c"]. A sender containing a colon would instead split early, and part of it
                // would move into the content.
                if (parts.size < 3) {
                    null
                } else {
                    ChatMessage(
                        id = "event-${parts[0]}",
                        senderName = parts[1],
                        senderRealm = RealmType.LIAN_QI,
                        content = parts[2],
                        time = clock.format(Date(parts[0].toLongOrNull() ?: System.currentTimeMillis())),
                        type = "事件"
                    )
                }
            }
        // Stored as "timestamp:text"
        val localNotes = prefs.getStringSet("player_notes", emptySet())
            .orEmpty()
            .mapNotNull { raw ->
                val parts = raw.split(":", limit = 2)
                // Entries without any colon are dropped. A non-numeric timestamp falls back to the
                // current time, so that entry shows the time it was loaded.
                if (parts.size < 2) {
                    null
                } else {
                    ChatMessage(
                        id = "note-${parts[0]}",
                        senderName = "道心札记",
                        senderRealm = RealmType.LIAN_QI,
                        content = parts[1],
                        time = clock.format(Date(parts[0].toLongOrNull() ?: System.currentTimeMillis())),
                        type = "札记"
                    )
                }
            }
        // The sort compares "HH:mm" strings, which order correctly only within one day. Notes kept
        // from earlier days are placed by their clock time alone.
        messages.value = (todayEvents + localNotes + generateSeedMessages()).sortedByDescending { it.time }
    }

    /**
     * Locale.US keeps the key in ASCII digits, so the event key stays the same whatever the device
     * locale is.
     */
    private fun todayKey(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /**
     * sortedBy is stable, so rumors at the same realm distance keep their order in eventPool.
     * Times step by one second: now, now+1s … now+4s.
     */
    fun refreshLocalRumors(playerRealm: RealmType = RealmType.LIAN_QI) {
        isLoading.value = true
        val now = System.currentTimeMillis()
        // Rumors closest to the player's realm come first
        val fresh = eventPool
            .sortedBy { abs(it.realm.order - playerRealm.order) }
            .take(5)
            .mapIndexed { index, rumor ->
                ChatMessage(
                    id = "rumor-$now-$index",
                    senderName = rumor.sender,
                    senderRealm = rumor.realm,
                    content = rumor.content,
                    time = clock.format(Date(now + index * 1000L)),
                    type = rumor.type
                )
            }
        // New rumors go first and the list is trimmed to 80, so the oldest entries at the tail are
        // dropped.
        messages.value = (fresh + messages.value.orEmpty()).take(80)
        isLoading.value = false
    }

    fun loadMessages() {
        // Uses the default LIAN_QI realm, so the rumors are ordered by their distance from that
        // realm.
        refreshLocalRumors()
    }

    fun addQuickNote(text: String) {
        inputText.value = text
        postLocalNote()
    }

    fun postLocalNote() {
        val text = inputText.value.orEmpty().trim()
        // Blank input returns early, leaving inputText and the stored notes unchanged.
        if (text.isBlank()) return
        val now = System.currentTimeMillis()
        val message = ChatMessage(
            id = "note-$now",
            senderName = "道心札记",
            senderRealm = RealmType.LIAN_QI,
            content = text,
            time = clock.format(Date(now)),
            type = "札记"
        )
        messages.value = listOf(message) + messages.value.orEmpty()
        // The stored set is copied before it is changed, so the set returned by getStringSet is
        // never altered. Because it is a set, an identical "time:text" string is stored only once.
        val saved = prefs.getStringSet("player_notes", emptySet()).orEmpty().toMutableSet()
        saved.add("$now:$text")
        prefs.edit().putStringSet("player_notes", saved).apply()
        inputText.value = ""
        this.message.value = "已写入本地札记"
    }

    fun recordGameEvent(content: String, sender: String = "山海司") {
        val now = System.currentTimeMillis()
        // The key is computed on each call, so an event is filed under the date when it is
        // recorded. The init block only reads the current day's key.
        val events = prefs.getStringSet("game_events_${todayKey()}", emptySet()).orEmpty().toMutableSet()
        events.add("$now:$sender:$content")
        prefs.edit().putStringSet("game_events_${todayKey()}", events).apply()
        val message = ChatMessage(
            id = "event-$now",
            senderName = sender,
            senderRealm = RealmType.LIAN_QI,
            content = content,
            time = clock.format(Date(now)),
            type = "事件"
        )
        messages.value = listOf(message) + messages.value.orEmpty()
    }

    fun clearMessage() {
        message.value = null
    }

    private fun generateSeedMessages(): List<ChatMessage> {
        val now = System.currentTimeMillis()
        // These are the first five entries in the pool, dated 5 down to 1 minute before now: index
        // 0 is now-5min and index 4 is now-1min.
        return eventPool.take(5).mapIndexed { index, rumor ->
            ChatMessage(
                id = "seed-$index",
                senderName = rumor.sender,
                senderRealm = rumor.realm,
                content = rumor.content,
                time = clock.format(Date(now - (5 - index) * 60_000L)),
                type = rumor.type
            )
        }
    }

    /**
     * type becomes the ChatMessage type label; sender and realm are copied through unchanged.
     */
    private data class LocalRumor(
        val sender: String,
        val realm: RealmType,
        val content: String,
        val type: String
    )
}
