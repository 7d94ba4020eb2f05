/*
 * Renders the gongfa comprehension screen. It observes the view model's LiveData as Compose state,
 * covering books, selection, spirit stones, insight, technique count, flags, result and message,
 * and sends every user action back to the view model. State loads once on entry. The player then
 * picks books through a dialog, types an insight direction and starts comprehension, and the
 * result card lets them learn or discard the outcome. Messages clear themselves after a delay, and
 * the busy, full and daily-done flags gate the comprehend button.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.EnlightenmentGongfaViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.GongfaComprehensionResult
import kotlinx.coroutines.delay

@Composable
fun EnlightenmentGongfaScreen(
    navController: NavController,
    model: EnlightenmentGongfaViewModel = viewModel()
) {
    // Each observeAsState supplies a fallback for the time before the LiveData has a value, so the
    // screen shows zeros and empty lists until loadState fills them. Result and message have no
    // fallback and start as null.
    val books by model.availableBooks.observeAsState(emptyList())
    val selected by model.selectedBooks.observeAsState(emptyList())
    val busy by model.isComprehending.observeAsState(false)
    val result by model.comprehensionResult.observeAsState()
    val msg by model.message.observeAsState()
    val spirit by model.spiritStones.observeAsState(0L)
    val insight by model.comprehensionInsight.observeAsState(0)
    val count by model.techniqueCount.observeAsState(0)
    val full by model.isFull.observeAsState(false)
    val done by model.hasComprehendedToday.observeAsState(false)
    // The text field keeps its own copy of the insight text, and every edit is also pushed into
    // model.insight. The two stay equal only while all changes go through this field or the reset
    // button.
    var insightInput by remember { mutableStateOf("") }
    var picking by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) { model.loadState() }
    // message 2.5 秒后自动消失
    LaunchedEffect(msg) {
        if (msg != null) {
            delay(2500)
            model.clearMessage()
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = { GongfaTopBarTitle() }, navigationIcon = { EnlightenmentBackButton(navController) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = InkColors.ink)) }
    ) { paddingValues ->
        Column(Modifier.fillMaxSize().background(InkColors.paper).padding(paddingValues).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("灵石：$spirit", style = InkTypography.bodyMedium, color = InkColors.gold)
                Text("感悟：$insight", style = InkTypography.bodyMedium, color = InkColors.azure)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The 3 is only displayed text. Fullness comes from isFull, not from comparing
                // count with 3.
                Text("功法：$count/3", style = InkTypography.bodySmall, color = InkColors.inkLight)
                if (full) InkBadge("已满", Quality.HEAVEN)
            }

            if (full) {
                InkCard { FullNoticeCard() }
            }

            InkCard { ComprehensionPanel(model) }

            InkButton("选择功法典籍", onClick = { picking = true }, variant = InkButtonVariant.SECONDARY)

            if (selected.isNotEmpty()) {
                InkCard { SelectedBooksCard(selected, model) }
            }

            InkInput(
                value = insightInput,
                onValueChange = { insightInput = it; model.insight.value = it },
                label = "感悟注入（描述参悟方向）"
            )

            msg?.let { m -> InkCard { EnlightenmentMessageText(m) } }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                InkButton("重置", onClick = { model.reset(); insightInput = "" }, variant = InkButtonVariant.GHOST, modifier = Modifier.weight(1f))
                // The label checks busy first, then done, then falls back to the default, so with
                // busy and done both true it shows "参悟中..". The button is also disabled when full
                // even though its label does not change then; the full notice above explains that
                // case.
                InkButton(
                    if (busy) "参悟中.." else if (done) "今日已参悟" else "参悟功法",
                    onClick = { model.comprehend() },
                    variant = InkButtonVariant.PRIMARY,
                    enabled = !busy && !full && !done,
                    modifier = Modifier.weight(2f)
                )
            }

            // When result turns null, the exit animation still composes the card for a moment, so
            // ComprehensionResultCard has to accept a null result.
            AnimatedVisibility(visible = result != null, enter = fadeIn()) {
                ComprehensionResultCard(result, model)
            }
        }
    }

    // The dialog exists only while picking is true, and both dismissing it and choosing a book set
    // picking back to false.
    if (picking) {
        GongfaBookSelectorDialog(books = books, onSelect = { model.selectBook(it) }, onDismiss = { picking = false })
    }
}

/** 功法典籍选择对话框 */
@Composable
private fun GongfaBookSelectorDialog(books: List<Item>, onSelect: (Item) -> Unit, onDismiss: () -> Unit) {
    InkDialog(title = "选择功法典籍", onDismiss = onDismiss) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.verticalScroll(rememberScrollState())) {
            if (books.isEmpty()) { Text("暂无可用典籍", style = InkTypography.bodyMedium, color = InkColors.inkLight) }
            // Choosing a book calls onSelect and then onDismiss, so the dialog closes after a
            // single pick. Selecting several books takes several openings.
            for (b in books) { InkCard(onClick = { onSelect(b); onDismiss() }) { BookCardContent(b) } }
        }
    }
}

@Composable
private fun GongfaTopBarTitle() {
    Text("功法参悟", color = InkColors.paper, style = InkTypography.titleLarge)
}

/** 已满提示 */
@Composable
private fun FullNoticeCard() {
    Text("功法已满，需遗忘后方可继续参悟", color = InkColors.cinnabar, style = InkTypography.bodyMedium)
}

/** 参悟消耗：随所选典籍数增加 */
@Composable
private fun ComprehensionPanel(model: EnlightenmentGongfaViewModel) {
    // Observed so the cost follows the selection.
    model.selectedBooks.observeAsState()
    // The view model works out both costs on each recomposition; the costs are not observed values
    // themselves. Per the text, each selected book adds one share of cost.
    Text("参悟消耗：${model.estimateCost()}灵石 + ${model.estimateInsightCost()}感悟（每本典籍计一份）", color = InkColors.ink, style = InkTypography.bodyMedium)
}

/** 已选典籍，点击移除 */
@Composable
private fun SelectedBooksCard(books: List<Item>, model: EnlightenmentGongfaViewModel) {
    Text("已选典籍（${books.size}）", color = InkColors.ink, style = InkTypography.labelLarge)
    // Each button removes exactly that book through the view model. The list drawn here is the
    // selection observed by the parent screen.
    books.forEach { book -> InkButton("${book.name} ✕", onClick = { model.removeBook(book) }, variant = InkButtonVariant.GHOST, compact = true) }
}

/** 参悟结果：收入背包或放弃 */
@Composable
private fun ComprehensionResultCard(result: GongfaComprehensionResult?, model: EnlightenmentGongfaViewModel) {
    // This early return keeps the card empty during the fade-out after result has already gone
    // null.
    if (result == null) return
    InkCard {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(result.gongfaName, color = InkColors.ink, style = InkTypography.titleMedium)
            InkBadge(result.grade.label, result.quality)
        }
        Text("需${result.requiredRealm}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        Text(result.description, color = InkColors.inkLight, style = InkTypography.bodyMedium)
        if (result.effectSummary.isNotEmpty()) Text(result.effectSummary, color = InkColors.inkLight, style = InkTypography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons only call the view model. The card stays on screen until the view
            // model's result becomes null.
            InkButton("收入背包", onClick = { model.learnGongfa() }, modifier = Modifier.weight(1f))
            InkButton("放弃", onClick = { model.discardResult() }, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
        }
    }
}
