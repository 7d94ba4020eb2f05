/*
 * Holds two composable lambdas: an empty Box and a back-arrow icon tinted with the paper ink
 * color.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

/**
 * With no content and a bare Modifier, this Box draws nothing.
 */
internal val `lambda-1`: @Composable () -> Unit = { Box(modifier = Modifier) }

/**
 * The AutoMirrored arrow flips in right-to-left layouts, and the content description labels it for
 * screen readers.
 */
internal val `lambda-2`: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = InkColors.paper) }
