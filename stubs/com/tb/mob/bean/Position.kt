// Stand-in for the vendor's TB ad SDK (com.tb.mob.bean): where an ad was shown.
package com.tb.mob.bean

class Position(val codeId: String)
