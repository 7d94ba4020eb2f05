package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.bravalin.insaitjoyball.zhutian.ui.component.FeatureLockedScreen

/** Placeholder shown until the world tree feature is available; back pops the stack. */
@Composable
internal fun DaoyouNavWorldTreeRouteContent(navController: NavHostController) {
    // The message is a Unicode-escaped literal; edit it as escapes so the encoding stays intact.
    FeatureLockedScreen("\u4e16\u754c\u6811\u529f\u80fd\u5373\u5c06\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85\uff01") {
        // popBackStack returns false and does nothing if there is no entry to pop.
        navController.popBackStack()
    }
}
