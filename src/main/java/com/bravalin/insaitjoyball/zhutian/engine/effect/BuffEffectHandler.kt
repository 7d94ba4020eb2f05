/*
 * Applies buff-related effect configs to the target unit's buff collection. For ADD_BUFF and
 * CONSUME_ADD_BUFF it reads a template id and its settings from the effect params, builds a
 * BuffInstance tagged from the config and adds it to the target. It then publishes a
 * BuffAppliedEvent when the context has an event bus. For REMOVE_BUFF it removes either buffs
 * found by tag, up to a count, or a single buff found by template id, with the tag taking
 * priority. The result value carries the stack count added or the number of buffs removed.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffAppliedEvent
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.GameplayTagContainer

/**
 * Buff / Debuff 效果 (Buff/Debuff Effects)
 * 处理 Buff 添加、移除、消耗 Buff
 */
class BuffEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.ADD_BUFF, EffectType.REMOVE_BUFF, EffectType.CONSUME_ADD_BUFF)

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        return when (context.effectConfig.type) {
            EffectType.ADD_BUFF, EffectType.CONSUME_ADD_BUFF -> {
                val buffId = params.getString("buffId")
                // An empty buffId means there is nothing to add, so the call returns an empty
                // result without creating a buff or publishing an event.
                if (buffId.isEmpty()) return EffectResult.empty(context.effectConfig.type)

                val buffName = params.getString("buffName", buffId)
                val duration = params.getInt("duration", 1)
                val stacks = params.getInt("stacks", 1)
                // maxStacks defaults to the starting stack count, so a config with only stacks = 3
                // yields a buff capped at 3.
                val maxStacks = params.getInt("maxStacks", stacks)

                // 从配置中获取 tags 和 effects 列表
                @Suppress("UNCHECKED_CAST")
                val tags = params?.get("tags") as? List<String> ?: emptyList()
                @Suppress("UNCHECKED_CAST")
                val effects = params?.get("effects") as? List<EffectConfig> ?: emptyList()

                val tagContainer = GameplayTagContainer().apply {
                    tags.forEach { addTag(it) }
                }

                // The instance id is the template id plus the current time in milliseconds, so it
                // differs from templateId, which is the field that removal by buffId searches on.
                val buff = BuffInstance(
                    id = "${buffId}_${System.currentTimeMillis()}",
                    templateId = buffId,
                    name = buffName,
                    stacks = stacks,
                    maxStacks = maxStacks,
                    remainingDuration = duration,
                    tags = tagContainer,
                    effects = effects,
                    sourceUnitId = context.caster.id,
                )
                context.target.buffs.addBuff(buff)

                // 发布 Buff 应用事件
                context.eventBus?.publish(BuffAppliedEvent(context.caster, context.target, buffId))

                // The reported value is the configured stacks, not a count read back from the
                // target's buffs.
                EffectResult.success(context.effectConfig.type, stacks, context.target)
            }
            EffectType.REMOVE_BUFF -> {
                val buffId = params.getString("buffId")
                val buffTag = params.getString("tag")
                val count = params.getInt("count", 1)

                // When both tag and buffId are set, the tag path runs and buffId is ignored.
                if (buffTag.isNotEmpty()) {
                    // 按 Tag 移除
                    val buffs = context.target.buffs.getBuffsByTag(buffTag).take(count)
                    // take(count) caps the removals: with count 1 and three matching buffs, only
                    // the first one returned by getBuffsByTag is removed, and removed ends at 1.
                    var removed = 0
                    buffs.forEach { buff ->
                        context.target.buffs.removeBuff(buff.id)
                        removed++
                    }
                    EffectResult.success(EffectType.REMOVE_BUFF, removed, context.target)
                } else if (buffId.isNotEmpty()) {
                    // 按 ID 移除
                    val buff = context.target.buffs.getAllBuffs().find { it.templateId == buffId }
                    // Only the first buff whose templateId matches is removed, whatever count
                    // says.
                    if (buff != null) {
                        context.target.buffs.removeBuff(buff.id)
                        EffectResult.success(EffectType.REMOVE_BUFF, 1, context.target)
                    } else {
                        EffectResult.empty(EffectType.REMOVE_BUFF)
                    }
                } else {
                    EffectResult.empty(EffectType.REMOVE_BUFF)
                }
            }
            else -> EffectResult.empty(context.effectConfig.type)
        }
    }
}
