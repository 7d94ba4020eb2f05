package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType

/**
 * 效果处理器接口
 *
 * 按效果类型分类处理
 */
interface IEffectHandler {
    /**
     * 此Handler支持的效果类型
     */
    fun supportedTypes(): List<EffectType>

    /**
     * 处理效果
     * @param context 效果上下文
     * @return 效果结果
     */
    fun handle(context: EffectContext): EffectResult
}
