/*
 * Sends each published event to the handlers registered for its exact runtime class, then to the
 * handlers registered for GameEvent itself. Handlers run synchronously in subscription order. A
 * handler registered on an intermediate parent class receives nothing.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import kotlin.reflect.KClass

/**
 * 事件总线
 *
 * 支持发布-订阅模式的事件系统
 */
class EventBus {

    /**
     * This is public because the inline reified subscribe and unsubscribe read it from callers'
     * code.
     */
    val subscribers = mutableMapOf<KClass<out GameEvent>, MutableList<(GameEvent) -> kotlin.Unit>>()

    /**
     * 订阅指定类型的事件
     */
    inline fun <reified T : GameEvent> subscribe(noinline handler: (T) -> kotlin.Unit) {
        val kClass = T::class
        // 包装器与原处理器判等，以便按原处理器取消订阅
        val wrappedHandler = object : (GameEvent) -> kotlin.Unit {
            override fun invoke(event: GameEvent): kotlin.Unit = handler(event as T)
            override fun equals(other: Any?): Boolean = other === this || other == handler
            override fun hashCode(): Int = handler.hashCode()
        }

        subscribers.getOrPut(kClass) { mutableListOf() }.add(wrappedHandler)
    }

    /**
     * 取消订阅
     */
    inline fun <reified T : GameEvent> unsubscribe(noinline handler: (T) -> kotlin.Unit) {
        val kClass = T::class
        // The wrapper's equals matches the original handler, so this removes every wrapper of it,
        // including duplicates from repeated subscriptions.
        subscribers[kClass]?.removeAll { it == handler }
    }

    /**
     * 发布事件
     */
    fun publish(event: GameEvent) {
        val kClass = event::class
        subscribers[kClass]?.forEach { handler ->
            handler(event)
        }

        // 同时发送到通用监听器
        subscribers[GameEvent::class]?.forEach { handler ->
            handler(event)
        }
    }

    /**
     * 清除所有订阅者
     */
    fun clear() {
        subscribers.clear()
    }
}
