package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// ========================================
// 技能学习弹窗
// ========================================

@Composable
private fun SkillLearnDialog(
    beast: SpiritBeast,
    extData: BeastExtendedData,
    skillBooks: List<SkillBook>,
    onLearn: (String) -> Unit,
    onForget: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Learning cost grows with the beast's realm
    val skillCost = when (beast.realm) {
        // The when has no else branch, so a new RealmType will not compile until it gets a cost
        // here. One cost covers every book for this beast; a JIN_DAN beast is shown 1500 on each
        // row.
        RealmType.LIAN_QI -> 200L
        RealmType.ZHU_JI -> 500L
        RealmType.JIN_DAN -> 1500L
        RealmType.YUAN_YING -> 4000L
        RealmType.HUA_SHEN -> 10000L
        RealmType.LIAN_XU -> 25000L
        RealmType.HE_TI -> 60000L
        RealmType.DA_CHENG -> 150000L
        RealmType.DU_JIE -> 400000L
    }

    InkDialog("技能学习", onDismiss) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 技能栏显示
            Text("技能槽：${extData.learnedSkills.size}/4",
                color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Spacer(Modifier.height(4.dp))

            // 已有技能列表
            val allSkills = (beast.skills + extData.learnedSkills).distinct()
            // allSkills keeps beast.skills first, then learned skills, with duplicates dropped in
            // first-seen order. A name in both lists shows once.
            Text("已有技能：", color = InkColors.inkLight, style = InkTextStyles.labelMedium)
            if (allSkills.isEmpty()) {
                Text("暂无技能", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
            } else {
                allSkills.forEach { skillName ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The name takes the leftover width so the 60dp button stays at the right
                        // edge of the row.
                        Text("• $skillName", color = InkColors.ink,
                            style = InkTextStyles.bodySmall, modifier = Modifier.weight(1f))
                        // Only entries from learnedSkills get a forget button, so skills that
                        // exist only in beast.skills cannot be removed here.
                        if (extData.learnedSkills.contains(skillName)) {
                            InkButton(
                                "遗忘",
                                { onForget(skillName) },
                                Modifier.width(60.dp),
                                InkButtonVariant.DANGER
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            InkDivider()
            Spacer(Modifier.height(8.dp))

            // 可学习技能书
            Text("可学技能书：", color = InkColors.earth, style = InkTextStyles.labelMedium)
            Spacer(Modifier.height(4.dp))
            // The fixed 200dp height keeps a long book list scrolling inside this box instead of
            // stretching the dialog.
            LazyColumn(
                modifier = Modifier.height(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                items(skillBooks) { book ->
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("${book.skillName}（$skillCost）", color = InkColors.ink,
                            style = InkTextStyles.bodySmall, modifier = Modifier.weight(1f))
                        // The check is against learnedSkills only, so a book matching a
                        // beast.skills entry still offers learning.
                        if (!extData.learnedSkills.contains(book.skillName)) {
                            InkButton(
                                "学习",
                                { onLearn(book.skillName) },
                                Modifier.width(60.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
