package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 聊天消息
 * @param id 消息ID
 * @param senderName 发送者名称
 * @param senderRealm 发送者境界
 * @param content 消息内容
 * @param time 发送时间
 * @param type 聊天类型
 */
data class ChatMessage(
    val id: String,
    val senderName: String,
    val senderRealm: RealmType,
    val content: String,
    val time: String,
    val type: String = "山海司"
)
