/*
 * Describes one level with its description, document, two status ints and related VerifyRelation
 * entries; every field is nullable and defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class GuidanceLevel(val level: Int? = null,
                         val levelDesc: String? = null,
                         val levelGuidedDocument: String? = null,                        //文档
                         val levelStatus: Int? = null,
                         val showLevelStatus: Int? = null,
                         val verifyRelationList: List<VerifyRelation>? = null,)
