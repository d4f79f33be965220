package cn.com.torrovo.widget.webview.preload

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView

/**
 * 可预先创建的 WebView：建在可替换的 Context 上，页面打开前就能由预加载池准备好
 */
@SuppressLint("ViewConstructor")
class PreloadWebView(context: Context) : WebView(MutableContextWrapper(context))
