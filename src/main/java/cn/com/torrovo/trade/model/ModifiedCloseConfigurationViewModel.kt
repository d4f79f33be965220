package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel

/**
 * Step one of the close configuration. Its choices live in CloseConfigState, which the screen
 * edits directly, so the model only carries the loading state of the base class.
 */
class ModifiedCloseConfigurationViewModel : BaseViewModel()
