/*
 * Shows the five values of an Attributes object as one horizontal row inside an InkCard.
 * AttributeDisplay pairs each field with a fixed label and passes both to the private
 * AttributeItem, which stacks the label above the number. The caller's modifier goes only to the
 * card, while the inner row builds its own.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun AttributeDisplay(
    attributes: Attributes,
    modifier: Modifier = Modifier
) {
    InkCard(modifier = modifier) {
        // SpaceBetween spreads the five items across the full width, and with zero horizontal
        // padding the first and last items sit at the card's inner edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The order of these calls sets the left-to-right order, and each hardcoded label is
            // tied to exactly one field.
            AttributeItem(label = "体魄", value = attributes.vitality)
            AttributeItem(label = "灵力", value = attributes.spirit)
            AttributeItem(label = "悟性", value = attributes.wisdom)
            AttributeItem(label = "速度", value = attributes.speed)
            AttributeItem(label = "神识", value = attributes.willpower)
        }
    }
}

@Composable
private fun AttributeItem(
    label: String,
    value: Int
) {
    // With a bare Modifier, each column is as wide as its wider text, so item widths differ;
    // centering keeps the number under its label.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            color = InkColors.inkLight,
            style = InkTypography.labelSmall
        )
        // The Int is printed with toString and no formatting, so a negative value shows a minus
        // sign and a long number widens its column.
        Text(
            text = value.toString(),
            color = InkColors.ink,
            style = InkTypography.bodyMedium
        )
    }
}
