package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// TalentRollCard lays out the spiritual root list, the pre-heaven fate list,
// the ad boost notice and the refresh buttons inside an ink card.
// Helpers used here and declared elsewhere in this file:
//   private fun describeFateEffect(effect: EffectConfig): String
//   private fun SpiritualRootGrade.toQuality(): Quality

@Composable
private fun TalentRollCard(
    roots: List<SpiritualRoot>,
    fates: List<PreHeavenFate>,
    normalRollsLeft: Int,
    adBoostRemaining: Int,
    adFreeUnlocked: Boolean,
    charAdCount: Int,
    onAdRefresh: () -> Unit,
    onFreeBoost: () -> Unit,
    onNormalRefresh: () -> Unit,
    adState: com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState,
    toastState: com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState,
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
) {
    InkCard {
        Text("天赋凝形", color = InkColors.gold, style = InkTextStyles.titleSmall)
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))

        // 灵根
        Text("灵根", color = InkColors.azure, style = InkTextStyles.labelMedium)
        Spacer(Modifier.height(4.dp))
        // An empty roots list leaves the heading with nothing under it; no placeholder row is
        // drawn.
        roots.forEach { root ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A null grade falls back to Quality.COMMON for both the badge label and its
                // color, so a root without a grade still renders a badge.
                InkBadge((root.grade?.toQuality() ?: Quality.COMMON).label, root.grade?.toQuality() ?: Quality.COMMON)
                // The grade name shows "未知" when grade is null, while the badge beside it still
                // reads as COMMON.
                Text("${root.grade?.label ?: "未知"}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Text("·", color = InkColors.inkLight)
                Text(root.element.label, color = InkColors.cinnabar, style = InkTextStyles.bodyMedium)
                Text("·", color = InkColors.inkLight)
                Text("强度${root.strength}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }

        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))

        // 先天命格
        Text("先天命格", color = InkColors.cinnabar, style = InkTextStyles.labelMedium)
        Spacer(Modifier.height(4.dp))
        fates.forEach { fate ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A fate with no quality is badged as COMMON, the same fallback the root rows use.
                InkBadge((fate.quality ?: Quality.COMMON).label, fate.quality ?: Quality.COMMON)
                Text(fate.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
            }
            // A null description becomes an empty Text, so every fate keeps the same row
            // structure.
            Text(
                fate.description ?: "",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall,
            )
            // The two leading spaces indent each effect line under its fate; one line is drawn per
            // effect, none when effects is empty.
            fate.effects.forEach { effect ->
                Text(
                    "  ${describeFateEffect(effect)}",
                    color = InkColors.jade,
                    style = InkTextStyles.bodySmall,
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // 仙缘加持剩余提示
        if (adBoostRemaining > 0) {
            // The boost notice appears only while adBoostRemaining is above zero, and the spacer
            // after it sits inside the same branch so no extra gap is left when it is hidden.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(InkColors.gold.copy(alpha = 0.12f))
                    .border(1.dp, InkColors.gold.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("✨", style = InkTextStyles.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the text column the width left after the icon and spacer,
                    // so long lines wrap there instead of pushing the row wider.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "仙缘加持中",
                            color = InkColors.gold,
                            style = InkTextStyles.labelMedium,
                        )
                        // The +20% here is literal text and is not read from any value, so it must
                        // be edited by hand if the boost rate changes.
                        Text(
                            "剩余 $adBoostRemaining 次刷新享受高品质+20%加成",
                            color = InkColors.gold.copy(alpha = 0.7f),
                            style = InkTextStyles.bodySmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // 按钮行：重新凝气(普通) + 仙缘加持(免广告/广告)
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // 普通刷新
            InkButton(
                "重新凝气($normalRollsLeft)${if (adBoostRemaining > 0) "·仙缘" else ""}",
                onNormalRefresh,
                modifier = Modifier.weight(1f),
                variant = if (adBoostRemaining > 0) com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.PRIMARY else com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.SECONDARY,
                enabled = normalRollsLeft > 0,
            )
            // 仙缘加持（免广告解锁后直接可用 / 前8次广告）
            InkButton(
                if (adFreeUnlocked) "仙缘加持(免广告)"
                else if (adBoostRemaining > 0) "续仙缘" else "仙缘加持",
                {
                    // When adFreeUnlocked is true, no ad is shown: the boost is applied at once
                    // and the success toast follows right away.
                    if (adFreeUnlocked) {
                        // 已免广告：直接加成，不弹广告
                        onFreeBoost()
                        toastState.show("仙缘降临！免广告直接激活", com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType.SUCCESS, scope)
                    } else {
                        // Otherwise onAdRefresh is handed to showAdWithUi instead of being called
                        // here.
                        showAdWithUi(context, toastState, scope, "仙缘加持", onAdRefresh, adState)
                    }
                },
                modifier = Modifier.weight(1f),
                variant = if (adFreeUnlocked) com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.SECONDARY
                          else if (adBoostRemaining > 0) com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.GHOST
                          else com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant.PRIMARY,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The 10 refreshes, +20% and 8 ads in this hint are fixed text, not derived from the
        // parameters; only charAdCount is filled in.
        Text(
            if (adFreeUnlocked) "已观看${charAdCount}次广告，仙缘加持永久免广告！"
            else "观看广告激活仙缘：接下来10次普通刷新高品质概率+20%（${charAdCount}/8次后免广告）",
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall,
        )
    }
}
