/*
 * Picks a random enemy template for a cultivation realm and turns a template into an EnemyUnit
 * whose stats are scaled to a target realm. generate filters the fixed template list by baseRealm.
 * If nothing matches, it widens the search to neighbouring realms and then to the whole list, and
 * draws one entry with the injected rng through pick. scaleToRealm works on its own: it derives
 * base stats from the template's own realm order, multiplies them by 1.5 to the power of the realm
 * gap, and gives bosses double maximum HP and MP. The template list is built once per instance and
 * never changed, so these methods share no mutable state and can be called in any order.
 */
package com.bravalin.insaitjoyball.zhutian.engine.enemy

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.math.pow

/**
 * 敌人生成器：从模板库中按境界随机选取敌人模板，并按目标境界缩放为敌人单位。
 *
 * 支持：
 * - 按境界筛选模板（无匹配时退到相邻境界，再退到全部模板）
 * - 越级缩放：目标境界高于模板境界时属性按倍率提升
 * - Boss 模板
 */
class EnemyGenerator {

    // ===== 内部模板定义 =====

    private val templates = listOf(

        // ═══════════ 练气境 ═══════════
        EnemyTemplate("enemy_lq_spirit_wolf", "灵狼", RealmType.LIAN_QI, ElementType.WIND,
            "山林间出没的低阶妖兽，速度很快。",
            listOf("利爪", "风行")),
        EnemyTemplate("enemy_lq_venom_snake", "毒蛇妖", RealmType.LIAN_QI, ElementType.WOOD,
            "侵蚀灵力的毒蛇，常出没于潮湿之地。",
            listOf("毒牙", "瘴气")),
        EnemyTemplate("enemy_lq_fire_salamander", "火蜥妖", RealmType.LIAN_QI, ElementType.FIRE,
            "栖息于火山口附近的蜥蜴，周身灼热。",
            listOf("灼尾", "火焰吐息")),
        EnemyTemplate("enemy_lq_ice_toad", "冰蟾", RealmType.LIAN_QI, ElementType.ICE,
            "寒潭深处的蟾蜍，吐息凝霜。",
            listOf("寒冰吐息", "冰甲")),
        EnemyTemplate("enemy_lq_boss_crimson_python", "赤炎蟒", RealmType.LIAN_QI, ElementType.FIRE,
            "盘踞山腹的巨蟒，新晋修士的噩梦。",
            listOf("炎蟒缠绕", "烈焰吐息", "蟒威"), isBoss = true),

        // ═══════════ 筑基境 ═══════════
        EnemyTemplate("enemy_zj_iron_tiger", "铁甲虎", RealmType.ZHU_JI, ElementType.METAL,
            "利爪如铁的凶猛妖兽，攻防兼备。",
            listOf("裂爪", "虎啸")),
        EnemyTemplate("enemy_zj_stone_turtle", "石龟", RealmType.ZHU_JI, ElementType.EARTH,
            "石壳护体的防御型妖兽。",
            listOf("龟甲护体", "地裂")),
        EnemyTemplate("enemy_zj_shadow_bat", "幽冥蝠", RealmType.ZHU_JI, ElementType.WIND,
            "来去无声的夜行妖兽。",
            listOf("影袭", "吸血")),
        EnemyTemplate("enemy_zj_boss_black_bear", "黑山熊王", RealmType.ZHU_JI, ElementType.EARTH,
            "黑山深处的熊王，力大无穷。",
            listOf("震地", "熊王怒吼", "厚土护体"), isBoss = true),

        // ═══════════ 金丹境 ═══════════
        EnemyTemplate("enemy_jd_water_dragon", "水蛟", RealmType.JIN_DAN, ElementType.WATER,
            "兴风作浪的蛟龙，掌控水之力。",
            listOf("水息", "洪流")),
        EnemyTemplate("enemy_jd_thunder_beast", "雷兽", RealmType.JIN_DAN, ElementType.THUNDER,
            "浑身缠绕雷电的异兽，攻击凌厉。",
            listOf("雷扑", "雷爆")),
        EnemyTemplate("enemy_jd_flame_lion", "烈焰狮", RealmType.JIN_DAN, ElementType.FIRE,
            "鬃毛燃烧烈焰的雄狮。",
            listOf("烈焰爪", "狮王吼")),
        EnemyTemplate("enemy_jd_boss_frost_wyrm", "玄冰蛟", RealmType.JIN_DAN, ElementType.ICE,
            "冰封千年的上古蛟龙。",
            listOf("冰封万里", "寒渊吐息", "玄冰领域"), isBoss = true),

        // ═══════════ 元婴境 ═══════════
        EnemyTemplate("enemy_yy_demon_cultivator", "魔修", RealmType.YUAN_YING, ElementType.FIRE,
            "堕入魔道的修士，以魔功伤人。",
            listOf("魔焰", "噬魂")),
        EnemyTemplate("enemy_yy_golden_roc", "金翅大鹏", RealmType.YUAN_YING, ElementType.METAL,
            "展翅遮天的巨鹏。",
            listOf("金翅裂空", "鹏击九天")),
        EnemyTemplate("enemy_yy_boss_nether_lord", "九幽魔尊", RealmType.YUAN_YING, ElementType.WOOD,
            "来自九幽之地的魔道至尊。",
            listOf("九幽毒雾", "万蛊噬心", "魔尊降临"), isBoss = true),

        // ═══════════ 化神境 ═══════════
        EnemyTemplate("enemy_hs_void_walker", "虚空行者", RealmType.HUA_SHEN, ElementType.WIND,
            "穿梭虚空的神秘存在。",
            listOf("虚空步", "相位斩")),
        EnemyTemplate("enemy_hs_celestial_flame", "天火灵", RealmType.HUA_SHEN, ElementType.FIRE,
            "由天火孕育的灵体。",
            listOf("天火焚身", "灵火护体")),
        EnemyTemplate("enemy_hs_boss_void_devourer", "虚空吞噬者", RealmType.HUA_SHEN, ElementType.WIND,
            "吞噬光明与生机的虚空异兽。",
            listOf("虚空吞噬", "次元裂隙", "终焉之息"), isBoss = true),

        // ═══════════ 炼虚境 ═══════════
        EnemyTemplate("enemy_lx_star_guardian", "星辰守卫", RealmType.LIAN_XU, ElementType.EARTH,
            "守护星辰古阵的远古傀儡。",
            listOf("星辰打击", "古阵守护")),
        EnemyTemplate("enemy_lx_void_ghost", "虚空游魂", RealmType.LIAN_XU, ElementType.YIN,
            "游荡于虚空之中的阴灵，以幽魂之力侵蚀生者。",
            listOf("幽魂侵蚀", "虚空撕裂", "阴灵附体")),
        EnemyTemplate("enemy_lx_chaos_beast", "混沌兽", RealmType.LIAN_XU, ElementType.DEMON,
            "混沌之气孕育的凶兽，以魔气吞噬一切。",
            listOf("混沌吞噬", "魔气侵蚀", "虚空裂隙")),
        EnemyTemplate("enemy_lx_boss_void_lord", "虚空之主", RealmType.LIAN_XU, ElementType.WIND,
            "虚空之力的主宰，掌控时空之力。",
            listOf("虚空吞噬", "维度撕裂", "时空崩塌", "虚空领域"), isBoss = true),

        // ═══════════ 合体境 ═══════════
        EnemyTemplate("enemy_ht_heaven_guard", "天道守卫", RealmType.HE_TI, ElementType.METAL,
            "守护天道法则的金甲神将，执行天罚。",
            listOf("天道制裁", "金光破灭", "天罚")),
        EnemyTemplate("enemy_ht_destroyer_dragon", "灭世魔龙", RealmType.HE_TI, ElementType.DEMON,
            "以毁灭为生的远古魔龙，吐息可焚尽一界。",
            listOf("灭世吐息", "魔龙之怒", "毁灭之翼")),
        EnemyTemplate("enemy_ht_dragon_emperor", "龙帝", RealmType.HE_TI, ElementType.WATER,
            "上古龙族血脉的王者。",
            listOf("龙威", "四海怒涛", "龙帝天临"), isBoss = true),

        // ═══════════ 大乘境 ═══════════
        EnemyTemplate("enemy_dc_celestial_envoy", "仙界使者", RealmType.DA_CHENG, ElementType.THUNDER,
            "仙界派遣的雷霆使者，代天行罚。",
            listOf("天雷降世", "仙界审判", "雷霆万钧")),
        EnemyTemplate("enemy_dc_chaos_demon_lord", "混元魔尊", RealmType.DA_CHENG, ElementType.DEMON,
            "混元之境的魔道至尊，统御万魔。",
            listOf("混元一击", "魔界降临", "万魔朝宗")),
        EnemyTemplate("enemy_dc_heaven_guard", "天卫", RealmType.DA_CHENG, ElementType.THUNDER,
            "受天罚之力加持的守护者。",
            listOf("天罚", "审判领域", "天卫降世"), isBoss = true),
        EnemyTemplate("enemy_dc_boss_heaven_avatar", "天道化身", RealmType.DA_CHENG, ElementType.THUNDER,
            "天道法则的化身，代天执掌轮回。",
            listOf("天道轮回", "万法归一", "天罚降世", "天道领域"), isBoss = true),

        // ═══════════ 渡劫境 ═══════════
        EnemyTemplate("enemy_dj_tribulation_thunder", "劫雷化身", RealmType.DU_JIE, ElementType.THUNDER,
            "天劫雷力凝聚的化身，降下雷罚。",
            listOf("九天雷劫", "天劫降临", "雷罚灭世")),
        EnemyTemplate("enemy_dj_rebel_cultivator", "逆天修士", RealmType.DU_JIE, ElementType.FIRE,
            "逆天而行的修士，以焚天之力对抗天道。",
            listOf("逆天一击", "焚天煮海", "天道逆转")),
        EnemyTemplate("enemy_dj_tribulation_avatar", "劫灵化身", RealmType.DU_JIE, ElementType.THUNDER,
            "由天劫雷力凝聚成的最终试炼。",
            listOf("天劫雷罚", "道判", "万劫归一"), isBoss = true),
    )

    // ===== 公共 API =====

    /**
     * 按境界随机生成敌人。
     * @param realm 期望的敌人境界
     * @param rng 外部随机源
     * @return 生成的敌人模板
     */
    fun generate(realm: RealmType, rng: () -> Double = { Math.random() }): EnemyTemplate {
        // Boss templates are not filtered out here, so generate can return a boss as readily as an
        // ordinary enemy of the same realm.
        val candidates = templates.filter { it.baseRealm == realm }
        // 如果当前境界没有模板，降级到相邻境界
        val pool = candidates.ifEmpty {
            // This is only reached when the exact realm has no templates. It accepts any template
            // whose realm order differs by at most one, so a realm of order 5 would draw from
            // orders 4 and 6 together.
            val lower = templates.filter { Math.abs(it.baseRealm.order - realm.order) <= 1 }
            // The last fallback is the whole list, so the pool is empty only if templates itself
            // is empty.
            lower.ifEmpty { templates }
        }
        // rng is expected to return values in [0, 1). pick clamps the index, so a value of 1.0 or
        // a negative value still selects the last or first entry instead of throwing.
        return pool.pick(rng)
    }

    /**
     * 从模板构建指定境界的实际敌人单位。
     * @param template 敌人模板
     * @param targetRealm 期望出现的境界（可与模板原生境界不同）
     * @return 缩放后的敌人单位
     */
    fun scaleToRealm(template: EnemyTemplate, targetRealm: RealmType): EnemyUnit {
        // delta is negative when the target realm is below the template's realm. The stats then
        // shrink; for example, delta -1 gives a multiplier of about 0.667.
        val delta = targetRealm.order - template.baseRealm.order
        // Worked example: a template two realms below the target has delta 2 and a multiplier of
        // 2.25.
        val multiplier = 1.5.pow(delta)   // 每越级 50% 属性提升

        // The five base stats grow linearly with the template's own realm order, not the target's.
        // For order 2 they come to HP 54, attack 45, defense 36, spirit 41 and speed 34.
        val baseHp = 30 + template.baseRealm.order * 12
        val baseAtk = 25 + template.baseRealm.order * 10
        val baseDef = 20 + template.baseRealm.order * 8
        val baseSpi = 25 + template.baseRealm.order * 8
        val baseSpd = 20 + template.baseRealm.order * 7

        // The boss factor is applied only to the final maxHp and maxMp further down, never to the
        // five attribute values.
        val bossBonus = if (template.isBoss) 2.0 else 1.0

        // toInt truncates toward zero, so 54 × 2.25 = 121.5 becomes 121.
        val maxHp = (baseHp * multiplier).toInt()
        val attack = (baseAtk * multiplier).toInt()
        val defense = (baseDef * multiplier).toInt()
        val spirit = (baseSpi * multiplier).toInt()
        val speed = (baseSpd * multiplier).toInt()

        // The realm label is prefixed to the name only when scaling up. Down-scaled or same-realm
        // units keep the plain name. Vitality, wisdom and willpower take the scaled HP, attack and
        // defense values. Continuing the delta-2 example: maxHp is 121 × 10 = 1210, or 2420 for a
        // boss. maxMp comes from attack 45 × 2.25 → 101, giving 808, or 1616 for a boss.
        return EnemyUnit(
            templateId = template.id,
            name = if (delta > 0) "${targetRealm.label}${template.name}" else template.name,
            realm = targetRealm,
            element = template.element,
            description = template.description,
            skillNames = template.skillNames,
            isBoss = template.isBoss,
            vitality = maxHp,
            wisdom = attack,
            willpower = defense,
            spirit = spirit,
            speed = speed,
            maxHp = (maxHp * 10 * bossBonus).toInt(),
            maxMp = (attack * 8 * bossBonus).toInt()
        )
    }

    /**
     * This uses the same exact-realm filter as generate but without any fallback, so it can return
     * an empty list.
     */
    fun getTemplatesByRealm(realm: RealmType): List<EnemyTemplate> =
        templates.filter { it.baseRealm == realm }

    /**
     * Returns the bosses of every realm, in declaration order.
     */
    fun getBossTemplates(): List<EnemyTemplate> =
        templates.filter { it.isBoss }

    /**
     * toList returns a new list, so callers cannot affect the generator's template list through
     * the result.
     */
    fun getAllTemplates(): List<EnemyTemplate> = templates.toList()

    // 按随机数在 [0, 1) 上的比例取下标，并限制在列表范围内
    private fun <T> List<T>.pick(rng: () -> Double): T =
        this[(rng() * size).toInt().coerceIn(0, size - 1)]
}
