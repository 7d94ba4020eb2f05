/*
 * Names effect keys as constants, each holding a lowercase snake_case string that matches the
 * String key type of Formation's effects map.
 */
package com.bravalin.insaitjoyball.zhutian.engine.formation

/**
 * Lookups need key rather than name, because name is the uppercase constant identifier.
 */
enum class FormationEffectKey(val key: String) {
    ATTACK_BONUS("attack_bonus"),
    DEFENSE_BONUS("defense_bonus"),
    SPEED_BONUS("speed_bonus"),
    CULTIVATION_BONUS("cultivation_bonus"),
    ENEMY_STUN_CHANCE("enemy_stun_chance"),
    IMMUNE_CONTROL("immune_control"),
    HP_REGEN("hp_regen"),
    DEMON_DAMAGE("demon_damage"),
    ALL_STAT_BONUS("all_stat_bonus"),
    CRIT_GUARANTEED("crit_guaranteed"),
    ARTIFACT_RESONANCE_BONUS("artifact_resonance_bonus"),
    EMBEDDED_BONUS("embedded_bonus")
}
