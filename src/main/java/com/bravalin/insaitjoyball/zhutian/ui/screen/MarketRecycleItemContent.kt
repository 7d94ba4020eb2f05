/*
 * Renders one entry of a recycle list inside a lazy list. invoke looks up the entry by index and
 * remembers its select, cancel and appraise callbacks per entry. It then passes the entry and
 * those callbacks to RecycleItemCard. The appraise callback writes into the appraiseTarget and
 * showAppraiseConfirm states supplied by the caller.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravalin.insaitjoyball.zhutian.viewmodel.RecycleItem

/**
 * 回收列表条目：为每个条目记住各个回调，并渲染条目卡片
 */
internal class MarketRecycleItemContent(
        private val items: List<RecycleItem>,
        private val viewModel: com.bravalin.insaitjoyball.zhutian.viewmodel.MarketRecycleViewModel,
        private val appraiseTarget: androidx.compose.runtime.MutableState<RecycleItem?>,
        private val showAppraiseConfirm: androidx.compose.runtime.MutableIntState
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // An index outside items throws; the scope argument is not used here.
        val ri = items[index]
        // 回调按 viewModel 与条目记忆，条目变化时重新创建
        val onSelect = remember(viewModel, ri) { selectItemAction(viewModel, ri) }
        val onCancel = remember(viewModel, ri) { cancelItemAction(viewModel, ri) }
        val onAppraise = remember(ri) { appraiseItemAction(ri, appraiseTarget, showAppraiseConfirm) }

        RecycleItemCard(
                ri,
                onSelect,
                onCancel,
                onAppraise
        )
    }
}
