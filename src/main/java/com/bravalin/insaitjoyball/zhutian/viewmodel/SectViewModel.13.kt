package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class SectViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Application context outlives any Activity, so keeping it here cannot leak a screen
     * across configuration changes.
     */
    private val context = application

    // ==================== 数据类 ====================

    data class SectInfo(
        val id: String, val name: String, val level: Int,
        val memberCount: Int, val maxMembers: Int,
        val contribution: Long, val description: String, val masterName: String
    )

    data class SectBuilding(
        val id: String, val name: String, val description: String,
        val level: Int, val maxLevel: Int, val upgradeCost: Int,
        val effect: String, val canUpgrade: Boolean
    )

    data class SectMember(
        val id: String, val name: String, val realm: String,
        val role: String, val contribution: Long
    )

    /**
     * opponentSect may be null, so callers must handle a war with no named opponent.
     */
    data class SectWarInfo(
        val isActive: Boolean, val opponentSect: String?,
        val ourScore: Int, val opponentScore: Int, val timeRemaining: String
    )

    data class ShopItem(
        val id: String, val name: String, val description: String,
        val price: Int, val quality: String, val stock: Int
    )

}
