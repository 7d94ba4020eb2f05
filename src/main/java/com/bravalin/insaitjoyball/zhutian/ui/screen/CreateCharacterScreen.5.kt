/*
 * Collects a name and a personality for a new character and hands them to the caller through
 * onCreate, while the caller owns navigation and the creation run through onBack, onQuickCreate
 * and isCreating. The name, the chosen PersonalityOption and the shake flag live in remembered
 * local state, so they reset if the screen leaves composition. isNameValid and isFormValid are
 * recomputed on every recomposition and gate the create button. While isCreating is true, all
 * three buttons are disabled and the create button shows a spinner.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 性格选项数据
 */
data class PersonalityOption(
    val id: String,
    val name: String,
    val description: String,
    val effectDescription: String
)

/**
 * 创建角色页面 - 修仙风格
 */
@Composable
fun CreateCharacterScreen(
    onBack: () -> Unit,
    onCreate: (String, String, Boolean) -> Unit,
    onQuickCreate: () -> Unit = {},
    debugMode: Boolean = false,
    isCreating: Boolean = false,
    modifier: Modifier = Modifier
) {
    // ========== 状态 ==========
    var characterName by remember { mutableStateOf("") }
    // Stays null until the user picks an option in PersonalitySelectionCard. Only its id is
    // forwarded to onCreate.
    var selectedPersonality by remember { mutableStateOf<PersonalityOption?>(null) }
    // While true, shakeOffset targets 10f through a repeatable spec of three 100 ms tweens in
    // Reverse mode, so it swings between 0 and 10. When false, it animates back toward 0.
    var isShakeAnimating by remember { mutableStateOf(false) }
    
    // 震动动画
    val shakeOffset by animateFloatAsState(
        targetValue = if (isShakeAnimating) 10f else 0f,
        animationSpec = repeatable(
            iterations = 3,
            animation = tween(100),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shake"
    )
    
    // 验证
    val isNameValid = characterName.isNotBlank() && characterName.length >= 2
    // The create button needs both a valid name and a chosen personality. For example, "ab" with
    // no personality is still invalid.
    val isFormValid = isNameValid && selectedPersonality != null
    
    // ========== UI ==========
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(InkColors.paper)
    ) {
        // verticalScroll comes before padding, so the 16/32 dp padding is inside the scrolling
        // content and scrolls with it instead of framing the viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 32.dp)
        ) {
            // 顶部标题
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Screen heading, centred by the enclosing column's CenterHorizontally alignment.
                Text(
                    text = "开辟仙途",
                    color = InkColors.cinnabar,
                    textAlign = TextAlign.Center,
                    style = InkTextStyles.headlineMedium
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                // Subtitle in the lighter ink colour, sitting 8 dp under the heading.
                Text(
                    text = "定乾坤，立道统",
                    color = InkColors.inkLight,
                    style = InkTextStyles.bodyMedium
                )
            }
            
            Spacer(modifier = Modifier.height(24.dp))
            
            // 创建表单
            InkCard(
                modifier = Modifier.graphicsLayer {
                    // 震动效果
                    if (isShakeAnimating) {
                        // translationX is only written while the flag is true. When the flag
                        // clears, the layer keeps its default 0 and the card snaps back at once,
                        // even while shakeOffset is still animating down.
                        translationX = shakeOffset
                    }
                }
            ) {
                    // spacedBy puts 16 dp between the title, the name block, the personality card
                    // and the button group, so no Spacers are needed between them.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            text = "创建角色",
                            color = InkColors.ink,
                            style = InkTextStyles.headlineSmall
                        )
                        
                        // 角色名称
                        Column {
                            // The asterisk marks the name as required. Without a valid name,
                            // isFormValid is false and the create button stays disabled.
                            Text(
                                text = "道号 *",
                                color = InkColors.ink,
                                style = InkTextStyles.bodyMedium,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.padding(bottom = 8.dp)
                            )
                            
                            // isError only fires once something is typed, so an empty field starts
                            // unflagged. For example, "a" flags (length 1), "ab" clears, and two
                            // spaces flag because isNotBlank fails.
                            OutlinedTextField(
                                value = characterName,
                                onValueChange = { characterName = it },
                                placeholder = { Text("请输入道号") },
                                isError = characterName.isNotEmpty() && !isNameValid,
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                            
                            // Uses the same condition as isError, so this hint and the red outline
                            // always appear and disappear together.
                            if (characterName.isNotEmpty() && !isNameValid) {
                                Text(
                                    text = "道号至少2个字符",
                                    color = InkColors.cinnabar,
                                    style = InkTextStyles.bodySmall,
                                    modifier = Modifier.padding(top = 4.dp)
                                )
                            }
                        }
                        
                        // 性格选择
                        PersonalitySelectionCard(
                            selectedPersonality = selectedPersonality,
                            onSelect = { selectedPersonality = it }
                        )
                        
                        // 按钮区域
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // 返回按钮
                            OutlinedButton(
                                onClick = onBack,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isCreating
                            ) {
                                // Back calls onBack directly and is disabled while isCreating is
                                // true.
                                Text(
                                    text = "返回",
                                    style = InkTextStyles.bodyLarge
                                )
                            }
                            
                            // 创建角色按钮
                            InkButton(
                                onClick = {
                                    // 确定使用的昵称和性格
                                    val nickname = characterName.ifBlank { "无名" }
                                    val personality = selectedPersonality?.id ?: "passionate"
                                    
                                    onCreate(
                                        nickname,
                                        personality,
                                        true
                                    )
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = isFormValid && !isCreating,
                                text = "请屈尊大驾",
                                icon = if (isCreating) {
                                    {
                                        // The spinner replaces the button icon only while
                                        // isCreating; otherwise icon is null. The click handler
                                        // sends characterName as typed, without trimming, so " ab"
                                        // reaches onCreate with its leading space. It also sends
                                        // the selected id, and the third argument is always true
                                        // from this screen.
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(20.dp),
                                            strokeWidth = 2.dp,
                                            color = InkColors.paper
                                        )
                                    }
                                } else null
                            )
                            
                            // 快速创建按钮
                            OutlinedButton(
                                onClick = onQuickCreate,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isCreating
                            ) {
                                // Quick create calls onQuickCreate directly, ignoring any typed
                                // name or chosen personality. Its default is an empty lambda, and
                                // it is disabled while creating.
                                Text(
                                    text = "秒速通过",
                                    color = InkColors.cinnabar,
                                    style = InkTextStyles.bodyLarge
                                )
                            }
                        }
                    }
                }
        }
    }
}
