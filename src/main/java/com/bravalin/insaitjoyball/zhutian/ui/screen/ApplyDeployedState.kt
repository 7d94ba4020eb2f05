/*
 * Deploying a beast first clears the flag on the first other deployed beast found, then stores the
 * new flag via updateExtendedData and posts a status message; setting a beast to rest only updates
 * its own flag.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 处理单只灵兽的出战/休息状态变更（互斥规则） */
internal fun SpiritBeastViewModel.applyDeployedState(deployed: Boolean, beastId: String) {
    if (deployed) {
        // A null map ends the call with no change and no message.
        val current = extendedDataMap.value ?: return
        val deployedCount = current.values.count { it.isDeployed }
        if (deployedCount >= 1) {
            val currentDeployedId = current.entries.firstOrNull { it.value.isDeployed }?.key
            if (currentDeployedId != null && currentDeployedId != beastId) {
                val oldData = current[currentDeployedId] ?: return
                updateExtendedData(currentDeployedId, oldData.copy(isDeployed = false))
            }
        }
    }
    val newData = getExtendedData(beastId).copy(isDeployed = deployed)
    updateExtendedData(beastId, newData)
    message.value = if (deployed) "灵兽已设为出战状态" else "灵兽已设为休息状态"
}
