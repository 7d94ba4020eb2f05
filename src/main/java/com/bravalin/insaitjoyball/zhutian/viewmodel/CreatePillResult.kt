/*
 * Crafts a pill by passing the converted cultivator data, the material inputs and the insight text
 * to the view model's creation engine.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationResult
import com.bravalin.insaitjoyball.zhutian.engine.creation.MaterialInput

/**
 * 使用当前修士数据、所选材料和悟性文本炼制丹药
 *
 * @param active 当前修士
 * @param materialInputs 投入的材料列表
 * @return 炼制结果
 */
fun CraftAlchemyViewModel.createPillResult(
    active: Cultivator,
    materialInputs: List<MaterialInput>
): CreationResult {
    // A null insight value is sent to the engine as an empty string.
    return creationEngine.createPill(
        toCultivatorData(active),
        materialInputs,
        insight.value ?: ""
    )
}
