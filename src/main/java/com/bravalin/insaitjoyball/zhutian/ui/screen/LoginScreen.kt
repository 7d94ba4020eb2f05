/*
 * Renders a login and registration form whose field values, loading flag, login flag and status
 * message all live in AuthViewModel LiveData, which this screen observes as Compose state. Text
 * edits write straight back into that LiveData, and the submit button calls register() or login()
 * depending on a local mode flag. Three effects react to the observed state. A startup effect
 * checks login status and then fades in the title and the card, a login-flag effect navigates to
 * "splash", and a message effect turns each new non-blank message into a typed toast. A private
 * composable paints a fixed field of faint gold dots behind everything.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.AuthViewModel
import kotlin.random.Random

/**
 * Shows the form for either mode. The only local UI state is the mode flag, the toast state and
 * the two fade animations; everything else comes from the view model, which defaults to the
 * instance that viewModel() returns for the current ViewModelStoreOwner.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    viewModel: AuthViewModel = viewModel()
) {
    // Each observeAsState supplies its default (false or an empty string) until the LiveData holds
    // a value, so the first frame shows empty fields and an enabled button.
    val isLoggedIn by viewModel.isLoggedIn.observeAsState(false)
    val username by viewModel.username.observeAsState("")
    val password by viewModel.password.observeAsState("")
    val confirmPassword by viewModel.confirmPassword.observeAsState("")
    val message by viewModel.message.observeAsState("")
    val isLoading by viewModel.isLoading.observeAsState(false)

    // Held with remember rather than rememberSaveable, so the mode falls back to login whenever
    // this composable enters composition again, for example after a configuration change.
    var isRegisterMode by remember { mutableStateOf(false) }
    val toastState = remember { InkToastState() }
    // This scope is cancelled when LoginScreen leaves composition, and it is the scope handed to
    // the toast below.
    val coroutineScope = rememberCoroutineScope()

    // Both fades start fully transparent. Their current values are read in the alpha modifiers
    // further down, so each animation frame recomposes those elements.
    val titleAlpha = remember { Animatable(0f) }
    val cardAlpha = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        // Runs once per entry into composition, before either fade starts. If it leads to
        // isLoggedIn becoming true, the effect keyed on isLoggedIn below performs the navigation.
        viewModel.checkLoginStatus()
        // animateTo suspends until it finishes, so the steps run in sequence: the title reaches
        // full opacity at about 800 ms, then the card fades in over another 600 ms and finishes
        // near 1400 ms.
        titleAlpha.animateTo(1f, animationSpec = tween(800))
        cardAlpha.animateTo(1f, animationSpec = tween(600))
    }

    // Keyed on the flag, so it reruns only when isLoggedIn changes. The initial run with false
    // does nothing.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) {
            navController.navigate("splash") {
                // The inclusive pop removes the "login" destination itself from the back stack, so
                // pressing back on the next screen does not return here.
                popUpTo("login") { inclusive = true }
            }
        }
    }

    // Keyed on the text, so posting the identical message twice in a row does not restart the
    // effect and shows no second toast. A blank message shows nothing.
    LaunchedEffect(message) {
        if (message.isNotBlank()) {
            // The checks run in order, so a message containing both "成功" and "失败" is classed as
            // SUCCESS. Any non-blank text that matches neither word becomes WARNING.
            val type = when {
                message.contains("成功") -> InkToastType.SUCCESS
                message.contains("错误") || message.contains("失败") -> InkToastType.ERROR
                else -> InkToastType.WARNING
            }
            // Hands over the screen-level scope instead of this effect's own scope, which is
            // cancelled as soon as message changes again.
            toastState.show(message, type, coroutineScope)
        }
    }

    // 整体背景：宣纸渐变
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        InkColors.inkFaint,
                        InkColors.inkLight.copy(alpha = 0.3f),
                        InkColors.ink.copy(alpha = 0.5f)
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // 装饰：金色粒子背景
        InkSplashBackground()

        // 主内容区域
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Scrolls vertically and pads for the soft keyboard, so the lower fields and the
            // button stay reachable on short screens while the keyboard is open.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ── 标题 ──
                Text(
                    text = "诸天万界",
                    style = InkTypography.titleLarge.copy(
                        brush = Brush.linearGradient(
                            colors = listOf(InkColors.gold, InkColors.cinnabarLight)
                        ),
                        fontSize = 40.sp
                    ),
                    modifier = Modifier.alpha(titleAlpha.value)
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "踏入修仙之路",
                    style = InkTypography.bodyLarge.copy(
                        color = InkColors.cinnabarLight
                    ),
                    modifier = Modifier.alpha(titleAlpha.value)
                )

                Spacer(Modifier.height(32.dp))

                // ── 表单卡片 ──
                InkCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(cardAlpha.value)
                ) {
                    // 标签切换：登录账号 / 开辟灵脉
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // “登录账号”标签
                        val loginLabel = buildAnnotatedString {
                            // Both tab labels take their colour and weight from isRegisterMode, so
                            // exactly one of them appears selected (cinnabar and bold) at any
                            // time.
                            withStyle(
                                style = SpanStyle(
                                    color = if (!isRegisterMode) InkColors.cinnabar else InkColors.inkFaint,
                                    fontWeight = if (!isRegisterMode) FontWeight.Bold else FontWeight.Normal
                                )
                            ) {
                                append("登录账号")
                            }
                        }
                        // Tapping a tab only flips the mode flag. The typed username, password and
                        // confirm values stay in the view model when the user switches tabs.
                        Text(
                            text = loginLabel,
                            style = InkTypography.titleSmall,
                            modifier = Modifier
                                .clickable { isRegisterMode = false }
                                .padding(horizontal = 24.dp, vertical = 8.dp)
                        )
                        Spacer(Modifier.width(32.dp))
                        val registerLabel = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = if (isRegisterMode) InkColors.cinnabar else InkColors.inkFaint,
                                    fontWeight = if (isRegisterMode) FontWeight.Bold else FontWeight.Normal
                                )
                            ) {
                                append("开辟灵脉")
                            }
                        }
                        Text(
                            text = registerLabel,
                            style = InkTypography.titleSmall,
                            modifier = Modifier
                                .clickable { isRegisterMode = true }
                                .padding(horizontal = 24.dp, vertical = 8.dp)
                        )
                    }

                    Spacer(Modifier.height(8.dp))
                    InkDivider()
                    Spacer(Modifier.height(12.dp))

                    // 用户名
                    OutlinedTextField(
                        value = username,
                        onValueChange = { viewModel.username.value = it },
                        label = { Text("道号（用户名）") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(4.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = InkColors.ink,
                            unfocusedTextColor = InkColors.ink,
                            focusedContainerColor = InkColors.paper,
                            unfocusedContainerColor = InkColors.paper,
                            cursorColor = InkColors.cinnabar,
                            focusedBorderColor = InkColors.ink,
                            unfocusedBorderColor = InkColors.inkFaint,
                            focusedLabelColor = InkColors.ink,
                            unfocusedLabelColor = InkColors.inkFaint
                        )
                    )

                    Spacer(Modifier.height(12.dp))

                    // 密码
                    OutlinedTextField(
                        value = password,
                        onValueChange = { viewModel.password.value = it },
                        label = { Text("心法口诀（密码）") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(4.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = InkColors.ink,
                            unfocusedTextColor = InkColors.ink,
                            focusedContainerColor = InkColors.paper,
                            unfocusedContainerColor = InkColors.paper,
                            cursorColor = InkColors.cinnabar,
                            focusedBorderColor = InkColors.ink,
                            unfocusedBorderColor = InkColors.inkFaint,
                            focusedLabelColor = InkColors.ink,
                            unfocusedLabelColor = InkColors.inkFaint
                        )
                    )

                    // 注册模式：确认密码
                    if (isRegisterMode) {
                        Spacer(Modifier.height(12.dp))
                        // Shown only in register mode. Its value stays in the view model after
                        // switching back to login, because nothing here clears it.
                        OutlinedTextField(
                            value = confirmPassword,
                            onValueChange = { viewModel.confirmPassword.value = it },
                            label = { Text("确认口诀（重复密码）") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            shape = RoundedCornerShape(4.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = InkColors.ink,
                                unfocusedTextColor = InkColors.ink,
                                focusedContainerColor = InkColors.paper,
                                unfocusedContainerColor = InkColors.paper,
                                cursorColor = InkColors.cinnabar,
                                focusedBorderColor = InkColors.ink,
                                unfocusedBorderColor = InkColors.inkFaint,
                                focusedLabelColor = InkColors.ink,
                                unfocusedLabelColor = InkColors.inkFaint
                            )
                        )
                    }

                    // Below, both the button label and its action follow isRegisterMode. The
                    // button is disabled while isLoading is true, so a second tap cannot start
                    // another request until the view model clears the flag.
                    Spacer(Modifier.height(20.dp))

                    // 提交按钮
                    InkButton(
                        text = if (isRegisterMode) "踏入仙途" else "进入道门",
                        onClick = {
                            if (isRegisterMode) viewModel.register() else viewModel.login()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        variant = InkButtonVariant.PRIMARY,
                        enabled = !isLoading
                    )

                    // The status line appears only while isLoading is true, and its wording
                    // follows the current mode. Switching tabs during a request changes the text
                    // but not the call already running.
                    if (isLoading) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = if (isRegisterMode) "正在开辟灵脉.." else "正在验证身份...",
                            style = InkTypography.bodySmall,
                            color = InkColors.inkLight
                        )
                    }
                }
            }
        }

        // Toast 宿主
        InkToastHost(state = toastState)
    }
}

// ── 水墨背景粒子 ──
@Composable
private fun InkSplashBackground() {
    // Twenty dots are generated once and remembered, so recompositions redraw them in the same
    // places. A new random set is made only when this composable enters composition again.
    val particles = remember {
        List(20) {
            // x and y are fractions from 0 to 1 of the canvas, the radius ranges from 2 to 8 and
            // alpha from 0.05 to 0.2, which keeps the dots small and faint.
            InkParticle(
                x = Random.nextFloat(),
                y = Random.nextFloat(),
                size = 2f + Random.nextFloat() * 6f,
                alpha = 0.05f + Random.nextFloat() * 0.15f,
                speed = 0.0005f + Random.nextFloat() * 0.001f
            )
        }
    }
    // The fractions are scaled by the current canvas size, so a dot at x 0.5 on a canvas 1080
    // pixels wide is drawn at 540. The radius is in pixels, not dp, so the dots look smaller on
    // denser screens.
    Canvas(modifier = Modifier.fillMaxSize()) {
        // copy replaces the gold colour's own alpha with each particle's stored alpha, so every
        // dot keeps its own faintness.
        particles.forEach { p ->
            drawCircle(
                color = InkColors.gold.copy(alpha = p.alpha),
                radius = p.size,
                center = Offset(p.x * size.width, p.y * size.height)
            )
        }
    }
}
