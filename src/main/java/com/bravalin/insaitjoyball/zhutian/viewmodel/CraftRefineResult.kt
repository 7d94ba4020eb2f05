package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationResult
import com.bravalin.insaitjoyball.zhutian.engine.creation.MaterialInput

// Refining always produces a weapon; the current insight text is passed on, empty when unset.
private fun CraftRefineViewModel.refineResult(
    active: Cultivator, materialInputs: List<MaterialInput>,
): CreationResult = creationEngine.createArtifact(
    active.toCultivatorData(),
    materialInputs,
    EquipmentSlot.WEAPON,
    insight.value ?: "",
)
