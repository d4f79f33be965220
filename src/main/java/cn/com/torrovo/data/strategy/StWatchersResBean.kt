package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
class StWatchersResBean
