/*
 * Holds one sect disciple's mutable rank, stats and skills, and derives a power score and a realm
 * label from them.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes

data class SectDisciple(
    val id: String,
    val name: String,
    
    var type: DiscipleType = DiscipleType.OUTER,
    var realm: RealmType = RealmType.LIAN_QI,
    var realmStage: RealmStage = RealmStage.EARLY,
    var level: Int = 1,
    var exp: Int = 0,
    
    var attributes: Attributes = Attributes(),
    var maxHp: Int = 100,
    var maxMp: Int = 50,
    
    var skills: List<Skill> = emptyList(),
    var isAlive: Boolean = true,
    
    var portrait: String = "disciple_default"
) {
    /**
     * Sums the five attributes plus five per level; e.g. all attributes at 10 and level 3 gives 50
     * + 15 = 65.
     */
    val power: Int get() = attributes.vitality + attributes.spirit + attributes.wisdom + attributes.speed + attributes.willpower + level * 5
    /**
     * Joins the realm and stage labels with no separator.
     */
    val realmLabel: String get() = "${realm.label}${realmStage.label}"
}
