/*
 * Supplies a Gson type token so lists of FormationFragment deserialize with their element type.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment
import com.google.gson.reflect.TypeToken

internal class FormationFragmentListType : TypeToken<List<FormationFragment>>()
