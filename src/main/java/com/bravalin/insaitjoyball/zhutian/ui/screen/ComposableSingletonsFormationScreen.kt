/*
 * Provides twenty-three shared composable lambdas for the formation screen. Each field wraps the
 * INSTANCE of one numbered singleton class through composableLambdaInstance, passing a fixed
 * integer key and false for tracked, and then casts the result to a three-argument function.
 * Kotlin builds every field once, when the object is first accessed, so all compositions reuse the
 * same instances instead of allocating new ones. ColumnScope fields fill column content slots and
 * LazyItemScope fields fill lazy-list items, and the Int argument carries the change flags the
 * runtime passes in. Field numbers do not match class numbers, so check each field's class before
 * you edit it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Keyed composable lambdas of the formation screen; their bodies live in the numbered singleton classes.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$FormationScreenKt` {
	/**
	 * The cast succeeds because the returned lambda object implements the function types. The
	 * UNCHECKED_CAST suppression on the object silences the generic-cast warning for every field.
	 * Passing false for tracked suits a block that never changes, since it always points to the
	 * same singleton INSTANCE.
	 */
	internal val lambda_1: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1137378147,
		false, `ComposableSingletons$FormationScreenKt$1`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

	/**
	 * lambda_2 wraps class $12, not $2, so the field-to-class mapping jumps here.
	 */
	internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-193098764,
		false, `ComposableSingletons$FormationScreenKt$12`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	/**
	 * lambda_3 wraps class $17 and is the second column-scoped field.
	 */
	internal val lambda_3: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-515344219,
		false, `ComposableSingletons$FormationScreenKt$17`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

	/**
	 * lambda_4 through lambda_9 wrap classes $18 through $23 in order, all as lazy-list item
	 * content.
	 */
	internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-691925539,
		false, `ComposableSingletons$FormationScreenKt$18`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-465814426,
		false, `ComposableSingletons$FormationScreenKt$19`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_6: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1085840103,
		false, `ComposableSingletons$FormationScreenKt$20`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_7: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-600588402,
		false, `ComposableSingletons$FormationScreenKt$21`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_8: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1657472664,
		false, `ComposableSingletons$FormationScreenKt$22`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_9: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-735935708,
		false, `ComposableSingletons$FormationScreenKt$23`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	/**
	 * lambda_10 through lambda_18 wrap classes $2 through $10 in order, which puts each class
	 * number eight below its field number.
	 */
	internal val lambda_10: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-968856755,
		false, `ComposableSingletons$FormationScreenKt$2`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_11: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1273981917,
		false, `ComposableSingletons$FormationScreenKt$3`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_12: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-2092423980,
		false, `ComposableSingletons$FormationScreenKt$4`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_13: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-620145387,
		false, `ComposableSingletons$FormationScreenKt$5`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_14: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(852133206,
		false, `ComposableSingletons$FormationScreenKt$6`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_15: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1970555497,
		false, `ComposableSingletons$FormationScreenKt$7`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_16: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(974001689,
		false, `ComposableSingletons$FormationScreenKt$8`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_17: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1848687014,
		false, `ComposableSingletons$FormationScreenKt$9`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_18: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1488470923,
		false, `ComposableSingletons$FormationScreenKt$10`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	/**
	 * lambda_19 wraps class $11 and is the third column-scoped field among the lazy-item ones.
	 */
	internal val lambda_19: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(812493982,
		false, `ComposableSingletons$FormationScreenKt$11`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

	/**
	 * lambda_20 and lambda_21 wrap classes $13 and $14.
	 */
	internal val lambda_20: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-350111130,
		false, `ComposableSingletons$FormationScreenKt$13`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	internal val lambda_21: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1576481214,
		false, `ComposableSingletons$FormationScreenKt$14`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

	/**
	 * lambda_22 wraps class $15 and is the last ColumnScope field.
	 */
	internal val lambda_22: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1966553861,
		false, `ComposableSingletons$FormationScreenKt$15`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

	/**
	 * lambda_23 wraps class $16 and is the last field. Every key here differs from the others, so
	 * give any added field its own distinct key.
	 */
	internal val lambda_23: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(959126211,
		false, `ComposableSingletons$FormationScreenKt$16`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
}
