// Stand-in for the vendor's TB ad SDK (com.ads.admob.bean): which reward video was cached.
package com.ads.admob.bean

class RewardPosition(val codeId: String)
