/*
 * Draws a zoomable, pannable world map from the fixed node list and lets the player select a node,
 * travel there and trigger an encounter through MapViewModel. One scale state and two offset
 * states are shared between the gesture handler, the Canvas and every overlay label, so all layers
 * move together. The player's realm is read once from the database, and nodes above it show as
 * locked. View-model messages go one of two ways: any text containing "次数已用完" is moved into a
 * dialog with an ad refill button, and every other message is shown as a top toast.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.MapViewModel
import kotlin.math.roundToInt
import kotlin.random.Random

// --- 地图数据 ---

private val mapNodes = listOf(
    MapNodeData("luanxing_sea_1", "星陨岛", "乱星海", RealmType.LIAN_QI, "乱星海外围孤岛，散修聚集之地。", true, 0.12f, 0.18f, listOf("luanxing_sea_2")),
    MapNodeData("luanxing_sea_2", "天星城", "乱星海", RealmType.ZHU_JI, "乱星海最大城池，商贾云集。", true, 0.22f, 0.28f, listOf("luanxing_sea_1", "luanxing_sea_3")),
    MapNodeData("luanxing_sea_3", "玄骨洞府", "乱星海", RealmType.JIN_DAN, "上古修士遗留洞府，暗藏机缘。", false, 0.08f, 0.38f, listOf("luanxing_sea_2", "wubian_sea_1")),
    MapNodeData("wubian_sea_1", "蓬莱仙岛", "无边海", RealmType.ZHU_JI, "海中仙岛，灵气充沛，盛产灵药。", true, 0.35f, 0.15f, listOf("luanxing_sea_2", "wubian_sea_2")),
    MapNodeData("wubian_sea_2", "龙宫遗址", "无边海", RealmType.YUAN_YING, "远古龙族遗迹，深海秘境。", false, 0.45f, 0.30f, listOf("wubian_sea_1", "wubian_sea_3")),
    MapNodeData("wubian_sea_3", "海市蜃楼", "无边海", RealmType.JIN_DAN, "海上幻境，时隐时现的神秘坊市。", true, 0.50f, 0.12f, listOf("wubian_sea_1", "wubian_sea_2")),
    MapNodeData("tiannan_1", "落云宗", "天南", RealmType.LIAN_QI, "天南修仙大派，弟子众多。", true, 0.62f, 0.55f, listOf("wubian_sea_2", "tiannan_2")),
    MapNodeData("tiannan_2", "雾海沼泽", "天南", RealmType.ZHU_JI, "瘴气弥漫的沼泽，毒虫遍地。", false, 0.72f, 0.65f, listOf("tiannan_1", "tiannan_3")),
    MapNodeData("tiannan_3", "天南坊市", "天南", RealmType.JIN_DAN, "天南最大的交易场所，珍品云集。", true, 0.68f, 0.45f, listOf("tiannan_1", "dajin_1")),
    MapNodeData("tiannan_4", "九国盟", "天南", RealmType.YUAN_YING, "天南九国修士联盟总部。", true, 0.78f, 0.52f, listOf("tiannan_2", "tiannan_3")),
    MapNodeData("dajin_1", "大晋皇城", "大晋", RealmType.YUAN_YING, "大晋修仙界中心，皇族修士坐镇。", true, 0.85f, 0.35f, listOf("tiannan_3", "dajin_2")),
    MapNodeData("dajin_2", "万宝楼", "大晋", RealmType.HUA_SHEN, "天下第一拍卖行，奇珍异宝无数。", true, 0.90f, 0.50f, listOf("dajin_1", "dajin_3")),
    MapNodeData("dajin_3", "天渊城", "大晋", RealmType.LIAN_XU, "大晋边境要塞，抵御魔族入侵。", false, 0.92f, 0.68f, listOf("dajin_2", "dajin_4")),
    MapNodeData("dajin_4", "化神台", "大晋", RealmType.HE_TI, "上古化神期大能留下的传承之地。", false, 0.82f, 0.78f, listOf("dajin_3")),
    MapNodeData("dajin_5", "渡劫圣地", "大晋", RealmType.DA_CHENG, "修士渡天劫的终极之地，雷云常年不散。", false, 0.95f, 0.85f, listOf("dajin_4")),
)

/**
 * Each entry is a region name plus x and y as fractions of the map's width and height. The names
 * must match the node regions and the regionColors keys, because the same list drives both the
 * Canvas tint circles and the text labels.
 */
private val regionLabels = listOf(
    Triple("乱星海", 0.15f, 0.08f),
    Triple("无边海", 0.42f, 0.05f),
    Triple("天南", 0.70f, 0.38f),
    Triple("大晋", 0.88f, 0.22f),
)

/**
 * Colours are looked up by region name. Any region missing here falls back to InkColors.inkFaint
 * at each lookup below.
 */
private val regionColors = mapOf(
    "乱星海" to InkColors.azure,
    "无边海" to InkColors.water,
    "天南" to InkColors.jade,
    "大晋" to InkColors.gold,
)

// --- MapScreen ---

@Composable
fun MapScreen(
    navController: NavController,
    viewModel: MapViewModel = viewModel(),
) {
    val nodes by viewModel.nodes.observeAsState(emptyList())
    val selectedNode by viewModel.selectedNode.observeAsState()
    val message by viewModel.message.observeAsState()
    // Holds the text of the single dialog, and null means no dialog. Both the exhausted-count
    // message and the realm-lock message use it, and the dialog tells them apart only by whether
    // the text contains "次数已用完".
    var showMapCountExceeded by remember { mutableStateOf<String?>(null) }
    val adHelper = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // 一次性读当前境界（不订阅）
    var playerRealm by remember { mutableStateOf(RealmType.LIAN_QI) }
    // Runs once when the screen enters composition. If there is no active cultivator, playerRealm
    // keeps its LIAN_QI default.
    LaunchedEffect(Unit) {
        val db = AppDatabase.getInstance(context)
        val repo = CultivatorRepository(db.cultivatorDao())
        repo.getActiveCultivator()?.let { playerRealm = it.realm }
    }

    // Keyed on the message, so it reruns each time the message changes. Clearing the message after
    // copying it into the dialog sets the key back to null, which lets an identical later message
    // change the key and open the dialog again.
    LaunchedEffect(message) {
        if (message?.contains("次数已用完") == true) {
            showMapCountExceeded = message
            viewModel.clearMessage()
        }
    }

    // Asks the view model to load the active map once, on first composition.
    LaunchedEffect(Unit) { viewModel.loadActiveMap() }

    // These are kept as MutableState objects rather than delegated vars so the same instances can
    // be handed to detectMapGestures. The by-delegates below only read them for drawing.
    val scaleState = remember { mutableStateOf(1f) }
    val offsetXState = remember { mutableStateOf(0f) }
    val offsetYState = remember { mutableStateOf(0f) }
    val scale by scaleState
    val offsetX by offsetXState
    val offsetY by offsetYState
    // The selection is local to this screen and is separate from viewModel.selectedNode. It holds
    // an id from mapNodes, so an id that isn't found resolves to null and no card is shown.
    var selectedNodeId by remember { mutableStateOf<String?>(null) }
    val selectedMapNode = selectedNodeId?.let { id -> mapNodes.find { it.id == id } }
    // Copies the realm into a plain val that the node loop and the info card read.
    val playerRealmVal = playerRealm

    // The outer Box stacks the back bar (zIndex 2, so it stays above the map) over the map, and
    // also hosts the dialog and the toast host.
    Box(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier
            .align(Alignment.TopStart)
            .padding(16.dp)
            .zIndex(2f)) {
            // Pops this screen off the navigation back stack.
            BackBar(title = "地图探索", onBack = { navController.popBackStack() })
        }

        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // w and h are the full map size in dp. Every fractional node and label coordinate is
        // multiplied by these, converted to pixels, to find its place.
        val w = maxWidth
        val h = maxHeight

        Box(modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // The key is Unit, so this gesture coroutine is not restarted when the map moves;
                // it reads and writes the current scale and offsets through their states.
                detectMapGestures(w, h, scaleState, offsetXState, offsetYState)
            }
        ) {
            // Canvas draws background, stars, region zones, and dashed connections
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offsetX, translationY = offsetY)
            ) {
                // The Canvas fills the same box, so cw and ch equal w and h in pixels and the
                // drawn lines meet the composable markers. For example, node x 0.12 on a 1000 px
                // width is drawn at 120 px.
                val cw = size.width
                val ch = size.height

                // Background gradient
                drawRect(brush = Brush.verticalGradient(listOf(Color(0xFF0A0A1A), Color(0xFF1A1A2E), Color(0xFF16213E), Color(0xFF0F3460))))

                // Stars
                val rng = Random(42)
                // The generator is seeded with a fixed value, so every redraw places the same 120
                // stars and they don't jump when the map recomposes. Radii fall between 0.5 and
                // 2.0 px and alphas between 0.2 and 0.8.
                repeat(120) {
                    val x = rng.nextFloat() * cw
                    val y = rng.nextFloat() * ch
                    val r = 0.5f + rng.nextFloat() * 1.5f
                    val a = 0.2f + rng.nextFloat() * 0.6f
                    drawCircle(Color.White.copy(alpha = a), r, Offset(x, y))
                }

                // Region colored zones
                regionLabels.forEach { (name, rx, ry) ->
                    val cx = rx * cw; val cy = ry * ch
                    val color = regionColors[name] ?: InkColors.inkFaint
                    // The radius is a fixed 120 px and is not scaled with the screen size. The
                    // very low alpha keeps the zone a faint tint behind the lines.
                    drawCircle(color.copy(alpha = 0.06f), radius = 120f, center = Offset(cx, cy))
                }

                // Dashed connections
                mapNodes.forEach { node ->
                    val sx = node.x * cw; val sy = node.y * ch
                    // Connection ids that match no node are skipped. A pair listed from both ends,
                    // such as luanxing_sea_1 and luanxing_sea_2, is drawn twice on the same path.
                    node.connections.forEach { cid ->
                        mapNodes.find { it.id == cid }?.let { conn ->
                            drawLine(
                                color = Color.White.copy(alpha = 0.2f),
                                start = Offset(sx, sy),
                                end = Offset(conn.x * cw, conn.y * ch),
                                strokeWidth = 1.5f,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f),
                            )
                        }
                    }
                }
            }

            // Region label texts
            regionLabels.forEach { (name, rx, ry) ->
                val color = regionColors[name] ?: InkColors.inkFaint
                // The transform origin is the map centre expressed as a fraction of this small
                // box's size. This puts the pivot at the same point as the Canvas's default centre
                // pivot. For example, with w at 400 px and a box 80 px wide, 200/80 = 2.5 puts the
                // pivot 200 px from the layer's left edge. Without it, labels would zoom around
                // their own centres and drift off their zones.
                Box(modifier = Modifier
                    .graphicsLayer { scaleX = scale; scaleY = scale; translationX = offsetX; translationY = offsetY; transformOrigin = TransformOrigin(w.toPx() / 2f / size.width, h.toPx() / 2f / size.height) }
                    .offset { IntOffset((rx * w.toPx() - 40.dp.toPx()).roundToInt(), (ry * h.toPx() - 12.dp.toPx()).roundToInt()) }
                ) {
                    Text(name, style = InkTextStyles.titleMedium.copy(
                        color = color.copy(alpha = 0.5f), fontSize = 18.sp, fontWeight = FontWeight.Bold))
                }
            }

            // Node markers
            mapNodes.forEach { node ->
                val nc = regionColors[node.region] ?: InkColors.inkFaint
                val sel = selectedNodeId == node.id
                // A node is locked when its required realm's order is higher than the player's.
                // For example, dajin_5 needs DA_CHENG, so it stays locked for a LIAN_QI player.
                val locked = (node.realmRequirement.order > playerRealmVal.order)

                // Circle marker
                Box(modifier = Modifier
                    .graphicsLayer { scaleX = scale; scaleY = scale; translationX = offsetX; translationY = offsetY; transformOrigin = TransformOrigin(w.toPx() / 2f / size.width, h.toPx() / 2f / size.height) }
                    .offset { IntOffset((node.x * w.toPx() - 16.dp.toPx()).roundToInt(), (node.y * h.toPx() - 16.dp.toPx()).roundToInt()) }
                    .size(32.dp)
                    .clip(CircleShape)
                    .border(
                        width = (if (sel) 2.5f else 1.5f).dp,
                        color = if (sel) InkColors.cinnabar else nc,
                        shape = CircleShape,
                    )
                    .clickable {
                        // A locked tap opens the dialog with a message that lacks "次数已用完", so the
                        // dialog shows the realm title and no ad button.
                        if (locked) {
                            showMapCountExceeded = "此地图需要${node.realmRequirement.label}境界才能进入"
                        } else {
                            // Tapping the node that is already selected clears the selection,
                            // which hides the info card.
                            selectedNodeId = if (selectedNodeId == node.id) null else node.id
                        }
                    }
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // A locked node shows a block glyph instead of the first character of its
                        // name.
                        Text(
                            text = if (locked) "■" else node.name.take(1),
                            style = InkTextStyles.labelSmall.copy(
                                color = if (locked) InkColors.inkFaint.copy(alpha = 0.4f)
                                       else if (sel) InkColors.cinnabar else nc,
                                fontSize = 13.sp, fontWeight = if (locked) FontWeight.Normal else FontWeight.Bold,
                            ),
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                // Name label below
                Box(modifier = Modifier
                    .graphicsLayer { scaleX = scale; scaleY = scale; translationX = offsetX; translationY = offsetY; transformOrigin = TransformOrigin(w.toPx() / 2f / size.width, h.toPx() / 2f / size.height) }
                    .offset { IntOffset((node.x * w.toPx() - 20.dp.toPx()).roundToInt(), (node.y * h.toPx() + 18.dp.toPx()).roundToInt()) }
                ) {
                    // The name is placed 18 dp below the node point, just past the marker's 16 dp
                    // radius.
                    Text(node.name, style = InkTextStyles.bodySmall.copy(
                        color = if (sel) InkColors.cinnabar else Color.White.copy(alpha = 0.7f), fontSize = 12.sp), textAlign = TextAlign.Center)
                }
            }
        }

        // Selected node info card
        if (selectedMapNode != null) {
            // The card is not inside the transformed layers, so it stays pinned to the bottom
            // centre whatever the zoom or pan.
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)) {
                InkCard {
                    SelectedNodeCardContent(
                        node = selectedMapNode,
                        playerRealm = playerRealmVal,
                        mapVm = viewModel,
                        nav = navController,
                        onCountExceeded = { msg -> showMapCountExceeded = msg },
                    )
                }
            }
        }

        // Toast (次数用完错误由弹窗承载，其它提示才走顶部 Toast)
        message?.let { msg ->
            if (!msg.contains("次数已用完")) {
                // This toast stays on screen for as long as the view model's message is non-null
                // and doesn't contain "次数已用完".
                Box(modifier = Modifier.align(Alignment.TopCenter).padding(top = 16.dp)) {
                    Surface(shape = RoundedCornerShape(4.dp), color = InkColors.cinnabar.copy(alpha = 0.9f)) {
                        ToastMessageContent(msg)
                    }
                }
            }
        }
    }

    // The title depends on the same substring test used for routing: "次数已用完" gives the count
    // title, and any other text is treated as a realm shortfall.
    if (showMapCountExceeded != null) {
        InkDialog(
            title = if (showMapCountExceeded!!.contains("次数已用完")) "次数已用完" else "境界不足",
            onDismiss = { showMapCountExceeded = null },
        ) {
            Column {
                Text(
                    showMapCountExceeded!!,
                    color = InkColors.cinnabar,
                    style = InkTextStyles.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Dismissing only resets the local dialog state. It does not touch the view
                    // model.
                    InkButton("知道了", { showMapCountExceeded = null }, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
                    // The ad button appears only for the exhausted-count message. It passes
                    // viewModel.refillMapEventsByAd as the callback to showAdWithUi, and the
                    // dialog stays open until it is dismissed.
                    if (showMapCountExceeded!!.contains("次数已用完")) InkButton("观仙缘·补回奇遇次数", {
                        showAdWithUi(context, toastState, scope, "奇遇补回", {
                            viewModel.refillMapEventsByAd()
                        }, adHelper)
                    }, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
                }
            }
        }
    }


    // Composed last inside the outer Box, so its toasts draw above the map and the info card.
    InkToastHost(state = toastState)
    }
}

/** 选中节点信息卡：前往并触发奇遇，有坊市的节点可进入坊市。 */
@Composable
internal fun SelectedNodeCardContent(
    node: MapNodeData,
    playerRealm: RealmType,
    mapVm: MapViewModel,
    nav: NavController,
    onCountExceeded: (String) -> Unit,
) {
    // Shows the node's name and region, its realm requirement beside the player's current realm,
    // its description and today's remaining encounters.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text("${node.name} · ${node.region}", style = InkTextStyles.titleMedium)
        Text("境界要求：${node.realmRequirement.label}（当前：${playerRealm.label}）", style = InkTextStyles.bodySmall)
        Spacer(Modifier.height(6.dp))
        Text(node.description, style = InkTextStyles.bodyMedium)
        // Observes the live count and starts from remainingEvents, so the first frame already
        // shows a number. The limit of 15 is written directly into the text.
        val eventsLeft by mapVm.eventsLeft.observeAsState(mapVm.remainingEvents)
        Text("今日奇遇剩余：$eventsLeft/15", style = InkTextStyles.bodySmall)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkButton("前往探索", {
                // Checks the view model's remainingEvents property at click time, not the observed
                // value. The message includes "次数已用完", so the screen shows it in the dialog with
                // the refill button.
                if (mapVm.remainingEvents <= 0) {
                    onCountExceeded("今日奇遇次数已用完（15次/日），明日再来。")
                } else {
                    // MapViewModel knows the nodes by MapData's ids, node_1, node_2, … in this list's order
                    val dataNodeId = "node_${mapNodes.indexOf(node) + 1}"
                    // Travel is requested before the encounter for the same translated id. For
                    // example, tiannan_1 is at index 6 in mapNodes, so it becomes node_7.
                    mapVm.travelToNode(dataNodeId)
                    mapVm.triggerLocalEvent(dataNodeId)
                }
            }, modifier = Modifier.weight(1f))
            // Only nodes marked hasMarket get the button, which navigates to the "market" route.
            if (node.hasMarket) {
                InkButton("进入坊市", { nav.navigate("market") }, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
            }
        }
    }
}

/**
 * Draws the toast text in the paper colour, padded 12 dp horizontally and 8 dp vertically inside
 * the cinnabar surface.
 */
@Composable
internal fun ToastMessageContent(msg: String) {
    Text(msg, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = InkColors.paper, style = InkTextStyles.bodyMedium)
}
