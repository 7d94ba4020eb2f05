/*
 * Lists every spirit beast species with a display label, and each label equals the name given to
 * that species' template in SpiritBeastPool.
 */
package com.bravalin.insaitjoyball.zhutian.engine.beast

/**
 * Declaration order here differs from the pool's order, and lookups follow the pool list, not this
 * order.
 */
enum class SpiritBeastSpecies(val label: String) {
    FOX("灵狐"),
    TURTLE("玄龟"),
    CROW("火鸦"),
    PHOENIX("冰凰"),
    ROC("雷鹏"),
    WHALE("虚空鲸"),
    DRAGON("幼龙"),
    TIGER("白虎"),
    SNAKE("青蛇"),
    DEER("仙鹿"),
    CRANE("仙鹤"),
    CARP("锦鲤"),
    BUTTERFLY("灵蝶"),
    RABBIT("玉兔"),
    OWL("夜枭"),
    LION("小狮"),
    PEACOCK("孔雀"),
    WOLF("银狼"),
    QILIN("玉麒麟"),
    SWAN("天鹅"),
    GRIFFIN("金翅大鹏"),
    SERPENT("蛟龙"),
    CHEETAH("玄豹"),
    UNICORN("独角兽"),
    BASILISK("九头蛇"),
    ANCIENT_DRAGON("古龙"),
    THUNDER_BEAST("雷兽"),
    CELESTIAL("天马"),
    DIVINE_BEAST("神兽·白泽"),
    PRIMORDIAL_DRAGON("原始祖龙"),
}
