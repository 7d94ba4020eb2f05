/*
 * Shows a scrolling feed of chat messages from WorldChatViewModel, with a header count, a
 * short-lived status line and buttons that reload the feed or add a note. The screen observes two
 * LiveData values from the view model, messages and message, and every change to them reaches the
 * UI through recomposition. Loading runs once when the screen opens and again whenever the refresh
 * button is pressed. When the message count changes, the list scrolls to its newest entry. A
 * non-null status string is cleared through the view model after 2500 ms, and ChatMessageCard
 * colours each entry's type tag by its label.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.ChatMessage
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldChatViewModel

import kotlinx.coroutines.delay

@Composable
fun WorldChatScreen(
    navController: NavController,
    viewModel: WorldChatViewModel = viewModel(),
) {
    // The emptyList() starting value keeps messages non-null, so size and lastIndex can be read
    // before the LiveData first emits.
    val messages by viewModel.messages.observeAsState(emptyList())
    // With no starting value this stays null until the view model emits, and null means no status
    // card is drawn.
    val message by viewModel.message.observeAsState()

    val listState = rememberLazyListState()

    // Keyed on Unit, so the load runs once when the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadMessages() }

    // Keyed on the count rather than the list, so a new list of the same length does not scroll;
    // going from 5 to 6 messages scrolls to index 5.
    LaunchedEffect(messages.size) {
        // The guard is needed because lastIndex of an empty list is -1, which is not a valid
        // scroll target.
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }

    // Hide the status message after a short delay
    LaunchedEffect(message) {
        // A new message cancels the running delay and restarts it, so each text gets the full 2500
        // ms; once clearMessage sets null, the relaunched effect does nothing.
        if (message != null) {
            delay(2500)
            viewModel.clearMessage()
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            InkButton("返回", onClick = { navController.popBackStack() }, variant = InkButtonVariant.GHOST)
            // Two equal-weight spacers keep the title centred between the back button and the
            // count.
            Spacer(Modifier.weight(1f))
            Text("天机传闻", color = InkColors.ink, style = InkTypography.titleLarge)
            Spacer(Modifier.weight(1f))
            Text("${messages.size} 条", color = InkColors.inkFaint, style = InkTypography.bodySmall)
        }

        InkCard(Modifier.padding(horizontal = 16.dp)) {
        }

        message?.let {
            InkCard(Modifier.padding(horizontal = 16.dp)) {
                Text(it, color = InkColors.jade, style = InkTypography.bodyMedium)
            }
        }

        // The weight(1f) makes the list take the remaining height, which keeps the button row at
        // the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The placeholder appears only for an empty list, and items then adds nothing, so the
            // two never show together.
            if (messages.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                        Text("…… 天机传闻暂时无声", color = InkColors.inkFaint, style = InkTypography.bodyMedium)
                    }
                }
            }
            // No key is given, so rows are identified by their position in the list.
            items(messages) { msg ->
                ChatMessageCard(msg)
            }
        }

        Spacer(Modifier.height(8.dp))
        InkDivider()

        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            InkButton("刷新传闻", onClick = { viewModel.loadMessages() }, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
            InkButton("记录札记", onClick = { viewModel.addQuickNote("今日修行札记") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY)
        }
    }
}

@Composable
private fun ChatMessageCard(msg: ChatMessage) {
    // Any type label other than the four listed falls back to the plain ink colour.
    val typeColor = when (msg.type) {
        "坊市" -> InkColors.gold
        "妖王" -> InkColors.cinnabar
        "宗门" -> InkColors.azure
        "山海司" -> InkColors.purple
        else -> InkColors.ink
    }
    InkCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("[${msg.type}]", color = typeColor, style = InkTypography.labelSmall)
            Spacer(Modifier.width(6.dp))
            Text(msg.senderName, color = InkColors.ink, style = InkTypography.bodyMedium)
            Spacer(Modifier.width(6.dp))
            // The stage argument is fixed at EARLY for every message.
            RealmBadge(msg.senderRealm, RealmStage.EARLY)
            Spacer(Modifier.width(8.dp))
            Text(msg.time, color = InkColors.inkFaint, style = InkTypography.bodySmall)
        }
        Spacer(Modifier.height(4.dp))
        Text(msg.content, color = InkColors.ink, style = InkTypography.bodyMedium)
    }
}
