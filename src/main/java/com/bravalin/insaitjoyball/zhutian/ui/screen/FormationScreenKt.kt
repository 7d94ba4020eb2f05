package com.bravalin.insaitjoyball.zhutian.ui.screen

// 阵法相克关系，每次读取都会生成新的列表
internal val counterRelations: List<FormationCounter>
    get() = listOf(
        FormationCounter("ju_ling_zhen", "suo_ling_zhen", "锁灵阵", "聚灵阵聚气，锁灵阵锁气，互相克制", 0.8),
        FormationCounter("suo_ling_zhen", "ju_ling_zhen", "聚灵阵", "锁灵阵锁气，聚灵阵散气，互相克制", 0.8),

        FormationCounter("hu_shan_zhen", "wu_xing_zhen", "五行阵", "护山阵坚固，五行阵克破", 1.3),
        FormationCounter("wu_xing_zhen", "hu_shan_zhen", "护山阵", "五行阵克破，护山阵坚固", 0.7),

        FormationCounter("liang_yi_zhen", "jiu_gong_zhen", "九宫阵", "两仪阵阴阳调和，九宫阵变化莫测", 0.85),
        FormationCounter("jiu_gong_zhen", "liang_yi_zhen", "两仪阵", "九宫阵变化莫测，两仪阵阴阳调和", 1.2),

        FormationCounter("zhu_xian_zhen", "tian_gang_zhen", "天罡阵", "诛仙阵攻击凌厉，天罡阵防御坚固", 0.9),
        FormationCounter("tian_gang_zhen", "zhu_xian_zhen", "诛仙阵", "天罡阵防御坚固，诛仙阵攻击凌厉", 1.15),

        FormationCounter("bei_dou_zhen", "fu_mo_zhen", "伏魔阵", "北斗阵回复，伏魔阵克制妖魔", 0.75),
        FormationCounter("fu_mo_zhen", "bei_dou_zhen", "北斗阵", "伏魔阵克制妖魔，北斗阵回复", 1.25),

        FormationCounter("hun_yuan_zhen", "zao_hua_zhen", "造化阵", "混元阵归一，造化阵造化", 0.9),
        FormationCounter("zao_hua_zhen", "hun_yuan_zhen", "混元阵", "造化阵造化，混元阵归一", 1.1),
    )
