/*
 * Renders a game-master form for editing one character's attributes: every field reads its text
 * from the editor state and sends each change to the matching update method on the view model. The
 * form runs top to bottom: name, then realm and stage pickers, then paired inputs in three
 * divider-separated groups, and finally a save button. The class keeps no state of its own, so a
 * field only changes on screen when the editor state changes.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMEditorState
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

internal class GMScreenColumnContent(private val editor: GMEditorState, private val viewModel: GMViewModel) {
    @Composable
    fun ColumnScope.Content() = Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("角色属性", color = InkColors.ink, style = InkTypography.titleMedium)
        // 角色属性 form
        InkInput(value = editor.name, onValueChange = viewModel::updateName, label = "角色名")

        // 境界选择
        EnumSelector("境界", editor.realm, RealmType.entries, { it.label }, viewModel::updateRealm)
        EnumSelector("阶段", editor.stage, RealmStage.entries, { it.label }, viewModel::updateStage)

        // Each call puts two fields on one row, each given as a label, a current value and an
        // update callback.
        TwoInputs("年龄", editor.age, viewModel::updateAge, "寿元", editor.lifespan, viewModel::updateLifespan)
        TwoInputs("气血", editor.hp, viewModel::updateHp, "气血上限", editor.maxHp, viewModel::updateMaxHp)
        TwoInputs("法力", editor.mp, viewModel::updateMp, "法力上限", editor.maxMp, viewModel::updateMaxMp)
        TwoInputs("灵石", editor.spiritStones, viewModel::updateSpiritStones, "技能上限", editor.maxSkills, viewModel::updateMaxSkills)

        // Dividers only split the form into groups visually; they change no data.
        InkDivider()
        TwoInputs("修为", editor.cultivationExp, viewModel::updateCultivationExp, "修为上限", editor.expCap, viewModel::updateExpCap)
        TwoInputs("悟性", editor.comprehensionInsight, viewModel::updateComprehensionInsight, "突破失败", editor.breakthroughFailures, viewModel::updateBreakthroughFailures)
        // Fields with no partner get a full-width row of their own.
        InkInput(value = editor.deviationRisk, onValueChange = viewModel::updateDeviationRisk, label = "走火入魔风险")

        InkDivider()
        TwoInputs("体魄", editor.vitality, viewModel::updateVitality, "灵力", editor.spirit, viewModel::updateSpirit)
        TwoInputs("悟性属性", editor.wisdom, viewModel::updateWisdom, "速度", editor.speed, viewModel::updateSpeed)
        InkInput(value = editor.willpower, onValueChange = viewModel::updateWillpower, label = "神识")
        TwoInputs("暴击率", editor.critRate, viewModel::updateCritRate, "暴击伤害", editor.critDamage, viewModel::updateCritDamage)
        TwoInputs("减伤率", editor.damageReduction, viewModel::updateDamageReduction, "固定减伤", editor.flatDamageReduction, viewModel::updateFlatDamageReduction)
        TwoInputs("命中率", editor.hitRate, viewModel::updateHitRate, "闪避率", editor.dodgeRate, viewModel::updateDodgeRate)
        InkInput(value = editor.combatPower, onValueChange = viewModel::updateCombatPower, label = "战力")
        // The save callback takes no arguments, so what gets saved comes from the view model's own
        // state, built up by the update calls above.
        InkButton("保存角色属性", viewModel::saveCharacter, variant = InkButtonVariant.PRIMARY)
    }
}
