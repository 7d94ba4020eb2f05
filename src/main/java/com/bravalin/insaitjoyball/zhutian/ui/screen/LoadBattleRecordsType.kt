/*
 * Gson TypeToken subclass keeping the List<BattleRecord> element type at runtime.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.google.gson.reflect.TypeToken

class LoadBattleRecordsType : TypeToken<List<BattleRecord>>()
