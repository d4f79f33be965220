/*
 * Middle link holding a nullable HomeObjData; as a plain class rather than a data class, its
 * equality is by reference.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep

@Keep
class HomeDataBean(val obj: HomeObjData?)
