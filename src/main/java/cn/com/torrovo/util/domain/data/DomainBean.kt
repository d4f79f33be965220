/*
 * Top-level domain-switching configuration: refresh interval, enable flag (false unless set),
 * media URLs, and two business domain lists.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
data class DomainBean (
    var refreshInterval: Long?, //域名刷新间隔
    var enable:Boolean = false, //是否启用域名切换功能
    var mediaUrls: List<String>? = null, //域名健康检查可用,作跳转资源域名地址
    var data :List<BizDomainBean>? = null,
    var resourceData: List<BizDomainBean>? = null
)
