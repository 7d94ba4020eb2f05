package com.bravalin.insaitjoyball.zhutian.ui.component

/** 国风按钮变体 */
enum class InkButtonVariant {
    /** 朱砂填充 - 主 CTA */
    PRIMARY,
    /** 墨色填充 - 次级 CTA */
    SECONDARY,
    /** 暗红填充 - 危险操作 */
    DANGER,
    /** 描边 - 次要操作 */
    GHOST,
}
