/*
 * Asks onSetDeployed to flip this beast's deployment, using the flag captured at construction
 * rather than a fresh read.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

/**
 * 部署切換
 */
internal class DeployToggleAction(
    private val onSetDeployed: (String, Boolean) -> Unit,
    private val beast: SpiritBeast,
    private val isDeployed: Boolean
) : () -> Unit {
    override fun invoke() = onSetDeployed(beast.id, !isDeployed)
}
