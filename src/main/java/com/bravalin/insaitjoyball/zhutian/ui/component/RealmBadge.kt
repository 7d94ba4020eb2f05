/*
 * Draws a small rounded badge that joins a realm label and a stage label. The realm picks one
 * theme colour, which is used for the text, for the solid 1 dp border and, at 15% alpha, for the
 * fill.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun RealmBadge(
    realm: RealmType,
    stage: RealmStage,
    modifier: Modifier = Modifier
) {
    // The when has no else branch, so it must cover every RealmType value; adding a realm will not
    // compile until it gets a colour here.
    val realmColor = when (realm) {
        RealmType.LIAN_QI -> InkColors.realmLianQi
        RealmType.ZHU_JI -> InkColors.realmZhuJi
        RealmType.JIN_DAN -> InkColors.realmJinDan
        RealmType.YUAN_YING -> InkColors.realmYuanYing
        RealmType.HUA_SHEN -> InkColors.realmHuaShen
        RealmType.LIAN_XU -> InkColors.realmLianXu
        RealmType.HE_TI -> InkColors.realmHeTi
        RealmType.DA_CHENG -> InkColors.realmDaCheng
        RealmType.DU_JIE -> InkColors.realmDuJie
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        color = realmColor.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, realmColor)
    ) {
        // The two labels are joined by a middle dot, so labels A and B show as "A·B"; the padding
        // keeps the text off the border.
        Text(
            text = "${realm.label}\u00b7${stage.label}",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = InkTypography.labelSmall.copy(
                color = realmColor,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
