/*
 * Translates game data between Kotlin values and the single text strings Room can keep in a
 * column. Lists and nested objects go through the shared JsonHelper.gson instance as JSON, while
 * enums are kept by their constant name. Each from-method writes and its to-partner reads, so the
 * two in a pair must stay symmetric. Reads never throw: any parse failure is swallowed and
 * replaced by an empty list, a default-constructed object or a fixed enum constant, so damaged
 * text loads as a default instead of failing the query.
 */
package com.bravalin.insaitjoyball.zhutian.data

import androidx.room.TypeConverter
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.CultivationProgress
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.EquippedItems
import com.bravalin.insaitjoyball.zhutian.data.model.GenderType
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken

/**
 * Holds no state, so one instance can serve every conversion, and each method works independently
 * of the others.
 */
class Converters {
    @TypeConverter fun fromStringList(value: List<String>): String =
        JsonHelper.gson.toJson(value)

    /**
     * The anonymous TypeToken subclass keeps the generic element type at runtime. Malformed text
     * such as "[1," is caught and yields an empty list, so an unreadable column and a truly empty
     * list look the same to callers.
     */
    @TypeConverter fun toStringList(value: String): List<String> =
        try { JsonHelper.gson.fromJson<List<String>>(value, object : TypeToken<List<String>>() {}.type) } catch (_: Exception) { emptyList() }

    @TypeConverter fun fromSpiritualRootList(value: List<SpiritualRoot>): String =
        JsonHelper.gson.toJson(value)

    /**
     * Without the TypeToken, Gson would fill the list with generic maps instead of SpiritualRoot
     * objects, and the error would only show up later when an element is used.
     */
    @TypeConverter fun toSpiritualRootList(value: String): List<SpiritualRoot> =
        try { JsonHelper.gson.fromJson<List<SpiritualRoot>>(value, object : TypeToken<List<SpiritualRoot>>() {}.type) } catch (_: Exception) { emptyList() }

    @TypeConverter fun fromPreHeavenFateList(value: List<PreHeavenFate>): String =
        JsonHelper.gson.toJson(value)

    @TypeConverter fun toPreHeavenFateList(value: String): List<PreHeavenFate> =
        try { JsonHelper.gson.fromJson<List<PreHeavenFate>>(value, object : TypeToken<List<PreHeavenFate>>() {}.type) } catch (_: Exception) { emptyList() }

    @TypeConverter fun fromSkillList(value: List<Skill>): String =
        JsonHelper.gson.toJson(value)

    /**
     * Any failure drops the whole list, not just the bad element, so one broken skill entry loses
     * every skill stored in that row.
     */
    @TypeConverter fun toSkillList(value: String): List<Skill> =
        try { JsonHelper.gson.fromJson<List<Skill>>(value, object : TypeToken<List<Skill>>() {}.type) } catch (_: Exception) { emptyList() }

    @TypeConverter fun fromEffectConfigList(value: List<EffectConfig>): String =
        JsonHelper.gson.toJson(value)

    @TypeConverter fun toEffectConfigList(value: String): List<EffectConfig> =
        try { JsonHelper.gson.fromJson<List<EffectConfig>>(value, object : TypeToken<List<EffectConfig>>() {}.type) } catch (_: Exception) { emptyList() }

    @TypeConverter fun fromElementTypeList(value: List<ElementType>): String =
        JsonHelper.gson.toJson(value)

    @TypeConverter fun toElementTypeList(value: String): List<ElementType> =
        try { JsonHelper.gson.fromJson<List<ElementType>>(value, object : TypeToken<List<ElementType>>() {}.type) } catch (_: Exception) { emptyList() }

    /**
     * Every field Gson can see on Attributes is written, so adding or renaming a field changes the
     * JSON stored for new rows.
     */
    @TypeConverter fun fromAttributes(value: Attributes): String =
        JsonHelper.gson.toJson(value)

    /**
     * The fallback calls Attributes() with no arguments, so that class must stay constructible
     * without arguments for this converter to compile.
     */
    @TypeConverter fun toAttributes(value: String): Attributes =
        try { JsonHelper.gson.fromJson(value, Attributes::class.java) } catch (_: Exception) { Attributes() }

    @TypeConverter fun fromCultivationProgress(value: CultivationProgress): String =
        JsonHelper.gson.toJson(value)

    /**
     * A failed read restarts from CultivationProgress(), so corrupted text shows up as default
     * progress, not as an error.
     */
    @TypeConverter fun toCultivationProgress(value: String): CultivationProgress =
        try { JsonHelper.gson.fromJson(value, CultivationProgress::class.java) } catch (_: Exception) { CultivationProgress() }

    @TypeConverter fun fromEquippedItems(value: EquippedItems): String =
        JsonHelper.gson.toJson(value)

    /**
     * Unreadable equipment text yields EquippedItems(), the same value a row gets when nothing
     * parseable was stored.
     */
    @TypeConverter fun toEquippedItems(value: String): EquippedItems =
        try { JsonHelper.gson.fromJson(value, EquippedItems::class.java) } catch (_: Exception) { EquippedItems() }

    // Enum converters
    @TypeConverter fun fromRealmType(value: RealmType): String = value.name
    /**
     * Names are matched exactly by valueOf: "LIAN_QI" returns RealmType.LIAN_QI, while "lian_qi"
     * or the name of a renamed constant throws and is read as LIAN_QI. Reordering constants is
     * harmless because ordinals are never stored.
     */
    @TypeConverter fun toRealmType(value: String): RealmType =
        try { RealmType.valueOf(value) } catch (_: Exception) { RealmType.LIAN_QI }

    @TypeConverter fun fromRealmStage(value: RealmStage): String = value.name
    /**
     * A misspelled or removed stage name reads back as EARLY.
     */
    @TypeConverter fun toRealmStage(value: String): RealmStage =
        try { RealmStage.valueOf(value) } catch (_: Exception) { RealmStage.EARLY }

    @TypeConverter fun fromElementType(value: ElementType): String = value.name
    @TypeConverter fun toElementType(value: String): ElementType =
        try { ElementType.valueOf(value) } catch (_: Exception) { ElementType.FIRE }

    @TypeConverter fun fromQuality(value: Quality): String = value.name
    /**
     * Unknown quality names fall back to COMMON.
     */
    @TypeConverter fun toQuality(value: String): Quality =
        try { Quality.valueOf(value) } catch (_: Exception) { Quality.COMMON }

    @TypeConverter fun fromGenderType(value: GenderType): String = value.name
    @TypeConverter fun toGenderType(value: String): GenderType =
        try { GenderType.valueOf(value) } catch (_: Exception) { GenderType.MALE }

    @TypeConverter fun fromSpiritualRootGrade(value: SpiritualRootGrade): String = value.name
    /**
     * Unknown grade names fall back to PSEUDO.
     */
    @TypeConverter fun toSpiritualRootGrade(value: String): SpiritualRootGrade =
        try { SpiritualRootGrade.valueOf(value) } catch (_: Exception) { SpiritualRootGrade.PSEUDO }

    @TypeConverter fun fromSkillGrade(value: SkillGrade): String = value.name
    /**
     * Unknown skill grades fall back to YELLOW_LOW.
     */
    @TypeConverter fun toSkillGrade(value: String): SkillGrade =
        try { SkillGrade.valueOf(value) } catch (_: Exception) { SkillGrade.YELLOW_LOW }

    @TypeConverter fun fromEquipmentSlot(value: EquipmentSlot): String = value.name
    /**
     * An unrecognised slot name is read as WEAPON.
     */
    @TypeConverter fun toEquipmentSlot(value: String): EquipmentSlot =
        try { EquipmentSlot.valueOf(value) } catch (_: Exception) { EquipmentSlot.WEAPON }

    @TypeConverter fun fromEffectType(value: EffectType): String = value.name
    /**
     * Unknown effect names fall back to NO_OP.
     */
    @TypeConverter fun toEffectType(value: String): EffectType =
        try { EffectType.valueOf(value) } catch (_: Exception) { EffectType.NO_OP }

    @TypeConverter fun fromEffectTrigger(value: EffectTrigger): String = value.name
    /**
     * An unrecognised trigger is read as ON_TURN_START.
     */
    @TypeConverter fun toEffectTrigger(value: String): EffectTrigger =
        try { EffectTrigger.valueOf(value) } catch (_: Exception) { EffectTrigger.ON_TURN_START }

    @TypeConverter fun fromItemCategory(value: ItemCategory): String = value.name
    /**
     * An unrecognised category is read as SKILL, so a renamed ItemCategory constant turns old rows
     * into skills.
     */
    @TypeConverter fun toItemCategory(value: String): ItemCategory =
        try { ItemCategory.valueOf(value) } catch (_: Exception) { ItemCategory.SKILL }
}
